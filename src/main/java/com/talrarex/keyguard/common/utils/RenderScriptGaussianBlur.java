/*
 * Produces a blurred copy of the system wallpaper as a one-shot Observable. A lazily created,
 * process-wide instance holds the application context. The wallpaper file is decoded to a Bitmap,
 * and RenderScript's intrinsic blur writes the result into a new Bitmap. Nothing runs until
 * someone subscribes; the work then runs on the io scheduler and the result arrives on the main
 * thread.
 */
package com.talrarex.keyguard.common.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import io.reactivex.Observable;

import java.io.InputStream;

/**
 * Blurs the system wallpaper for the lock screen's background.
 */
public class RenderScriptGaussianBlur {
    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts; setRadius rejects anything above it.
     */
    private static final float BLUR_RADIUS = 25f;
    private static RenderScriptGaussianBlur instance;
    private Context mContext;

    private RenderScriptGaussianBlur(Context context) {
        // Keeping the application context lets the static instance outlive the calling activity
        // without holding on to it.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized, so two first calls on different threads cannot build two instances; later
     * calls ignore their context argument.
     */
    public static synchronized RenderScriptGaussianBlur getInstance(Context context) {
        if (instance == null) {
            instance = new RenderScriptGaussianBlur(context);
        }
        return instance;
    }

    /**
     * The blurred wallpaper, read and blurred on the io thread and delivered on the main thread;
     * with no wallpaper it emits nothing.
     */
    public Observable<Bitmap> getFullImageBitmap() {
        // Exceptions thrown while reading or blurring reach the subscriber's onError through
        // Observable.create.
        return Observable.<Bitmap>create(emitter -> {
            Bitmap wallpaper = readWallpaper();
            if (wallpaper != null) {
                emitter.onNext(blur(wallpaper));
            }
            emitter.onComplete();
        }).compose(RxSchedulersHelper.io_main());
    }

    private Bitmap readWallpaper() throws Exception {
        ParcelFileDescriptor pfd = WallpaperManager.getInstance(mContext).getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
        if (pfd == null) {
            return null;
        }
        // The AutoCloseInputStream closes the descriptor along with the stream, even when decoding
        // throws.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private Bitmap blur(Bitmap source) {
        // The intrinsic is created for U8_4 elements, so the input must be ARGB_8888; copying also
        // leaves the decoded source untouched.
        Bitmap input = source.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(mContext);
        Allocation inAllocation = Allocation.createFromBitmap(rs, input);
        Allocation outAllocation = Allocation.createFromBitmap(rs, output);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(BLUR_RADIUS);
        script.setInput(inAllocation);
        script.forEach(outAllocation);
        // forEach fills the output allocation, not the Bitmap; copyTo moves the pixels back into
        // output.
        outAllocation.copyTo(output);
        // A new RenderScript context is created for each blur, so it is destroyed here to free its
        // native resources.
        rs.destroy();
        return output;
    }
}
