/*
 * Picks the KeyguardService start out of the recorded starts, then builds, creates and starts that
 * service. Its test prints the window's texts and writes a PNG of it.
 */
package com.talrarex.keyguard.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talrarex.keyguard.R;
import com.talrarex.keyguard.service.KeyguardService;
import com.talrarex.keyguard.ui.view.ScreenKeyguardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric, its host, which does only the host's part. Robolectric
 * creates the application from the manifest (its bind is answered by the middleware stand-in),
 * then the service that the application started is created and started as Android would, with
 * the lock setting on. It prints what the lock screen window shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyguardHost {

    /**
     * The host's part: creates and starts the KeyguardService that the application started, as
     * Android would. The middleware bind is recorded among the started services first.
     */
    public static KeyguardService startKeyguardService(Application app) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(KeyguardService.class.getName()));
        return Robolectric.buildService(KeyguardService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperStandIn.setWallpaper(Bitmap.createBitmap(new int[]{0xff3060a0, 0xffa06030, 0xff30a060, 0xffffffff}, 2, 2, Bitmap.Config.ARGB_8888));
        Settings.System.putString(app.getContentResolver(), "xbh_setting_screen_lock_status", "true");
        KeyguardService service = startKeyguardService(app);
        shadowOf(Looper.getMainLooper()).idle();

        ScreenKeyguardView window = ReflectionHelpers.getField(service, "mKeyguardView");
        ViewPager pages = window.findViewById(R.id.unlock_type_vp);
        System.out.println("locked window shown: " + window.isAttachedToWindow());
        System.out.println("time: " + ((TextView) window.findViewById(R.id.big_time_tv)).getText());
        System.out.println("date: " + ((TextView) window.findViewById(R.id.left_date_tv)).getText());
        System.out.println("weekday: " + ((TextView) window.findViewById(R.id.right_week_tv)).getText());
        System.out.println("unlock page: " + pages.getCurrentItem() + " of " + pages.getAdapter().getCount());

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/lock-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("lock screen picture: " + png.getAbsolutePath());
    }
}
