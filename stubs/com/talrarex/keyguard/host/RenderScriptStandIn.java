/*
 * Replaces the platform engine. Creating objects does nothing native, an allocation copies its
 * bitmap's pixels, and the blur writes averaged pixels back to the output allocation.
 */
package com.talrarex.keyguard.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the RenderScript engine, which Robolectric lacks: shadows of the calls that the
 * wallpaper blur makes. An allocation holds a copy of its bitmap's pixels, and the blur script
 * computes a box blur of its input's pixels with the radius it was given.
 */
public class RenderScriptStandIn {

    @Implements(RenderScript.class)
    public static class ShadowRenderScript {
        @Implementation
        protected static RenderScript create(Context context) {
            return ReflectionHelpers.callConstructor(RenderScript.class, ClassParameter.from(Context.class, context));
        }

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void destroy() {
        }

        @Implementation
        protected void helpDestroy() {
        }
    }

    @Implements(className = "android.renderscript.BaseObj")
    public static class ShadowBaseObj {
        @Implementation
        protected void __constructor__(long id, RenderScript rs) {
        }

        @Implementation
        protected void helpDestroy() {
        }
    }

    @Implements(Element.class)
    public static class ShadowElement extends ShadowBaseObj {
        @Implementation
        protected static Element U8_4(RenderScript rs) {
            return ReflectionHelpers.callConstructor(Element.class,
                    ClassParameter.from(long.class, 1L), ClassParameter.from(RenderScript.class, rs));
        }
    }

    @Implements(Allocation.class)
    public static class ShadowAllocation extends ShadowBaseObj {
        private int width;
        private int height;
        private int[] pixels;

        @Implementation
        protected void __constructor__(long id, RenderScript rs, Type type, int usage) {
        }

        @Implementation
        protected static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
            Allocation allocation = ReflectionHelpers.callConstructor(Allocation.class,
                    ClassParameter.from(long.class, 1L), ClassParameter.from(RenderScript.class, rs),
                    ClassParameter.from(Type.class, null), ClassParameter.from(int.class, Allocation.USAGE_SCRIPT));
            ShadowAllocation shadow = Shadow.extract(allocation);
            shadow.width = bitmap.getWidth();
            shadow.height = bitmap.getHeight();
            shadow.pixels = new int[shadow.width * shadow.height];
            bitmap.getPixels(shadow.pixels, 0, shadow.width, 0, 0, shadow.width, shadow.height);
            return allocation;
        }

        @Implementation
        protected void copyTo(Bitmap bitmap) {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    @Implements(Script.class)
    public static class ShadowScript extends ShadowBaseObj {
        @Implementation
        protected void __constructor__(long id, RenderScript rs) {
        }
    }

    @Implements(ScriptIntrinsicBlur.class)
    public static class ShadowScriptIntrinsicBlur extends ShadowScript {
        private float radius = 5f;
        private ShadowAllocation input;

        @Implementation
        protected static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
            return ReflectionHelpers.callConstructor(ScriptIntrinsicBlur.class,
                    ClassParameter.from(long.class, 1L), ClassParameter.from(RenderScript.class, rs));
        }

        @Implementation
        protected void setRadius(float radius) {
            // No range check here. The platform rejects a radius that is not above 0 or that is
            // above 25.
            this.radius = radius;
        }

        @Implementation
        protected void setInput(Allocation allocation) {
            input = Shadow.extract(allocation);
        }

        /**
         * A box blur in two passes, across then down, each channel averaged over the pixels within
         * the radius that lie inside the image.
         */
        @Implementation
        protected void forEach(Allocation allocation) {
            // The platform's intrinsic blur is Gaussian. This box average over a rounded radius
            // keeps the size but gives other pixel values.
            ShadowAllocation out = Shadow.extract(allocation);
            int r = Math.round(radius);
            int[] across = boxPass(input.pixels, input.height, input.width, r, 1, input.width);
            out.pixels = boxPass(across, input.width, input.height, r, input.width, 1);
        }

        private static int[] boxPass(int[] src, int lines, int length, int r, int step, int lineStep) {
            int[] dst = new int[src.length];
            for (int line = 0; line < lines; line++) {
                int start = line * lineStep;
                for (int i = 0; i < length; i++) {
                    long[] sum = new long[4];
                    int count = 0;
                    for (int j = Math.max(0, i - r); j <= Math.min(length - 1, i + r); j++, count++) {
                        int pixel = src[start + j * step];
                        for (int c = 0; c < 4; c++) {
                            sum[c] += (pixel >>> (c * 8)) & 0xff;
                        }
                    }
                    int value = 0;
                    for (int c = 0; c < 4; c++) {
                        value |= (int) (sum[c] / count) << (c * 8);
                    }
                    dst[start + i * step] = value;
                }
            }
            return dst;
        }
    }
}
