/*
 * Shadow state is static; the resetter clears it between tests.
 */
package com.talrarex.keyguard.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's system wallpaper: Robolectric 4.18.1's own WallpaperManager shadow
 * fails to load on SDK 35. The run sets the wallpaper; getWallpaperFile answers it as a PNG file,
 * or null when none is set.
 */
@Implements(WallpaperManager.class)
public class WallpaperStandIn {
    private static Bitmap wallpaper;

    public static void setWallpaper(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    /**
     * This stub ignores which and answers with the same image for every flag, unlike the platform,
     * which keeps system and lock wallpapers separate.
     */
    @Implementation
    protected ParcelFileDescriptor getWallpaperFile(int which) throws IOException {
        if (wallpaper == null) {
            return null;
        }
        File file = File.createTempFile("wallpaper", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            wallpaper.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
