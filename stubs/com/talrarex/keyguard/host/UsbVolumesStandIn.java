/*
 * Lists one public volume per named folder, where a device lists its real volumes.
 */
package com.talrarex.keyguard.host;

import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's USB volumes: StorageManager.getVolumes() is a hidden API that the
 * device answers and Robolectric doesn't. It answers one mounted public volume, with a file-system
 * UUID and a path, for each folder that the run names.
 */
@Implements(StorageManager.class)
public class UsbVolumesStandIn extends ShadowStorageManager {
    private static final List<String> folders = new ArrayList<>();

    public static void setFolders(String... paths) {
        folders.clear();
        folders.addAll(List.of(paths));
    }

    @Implementation
    protected List<VolumeInfo> getVolumes() {
        List<VolumeInfo> volumes = new ArrayList<>();
        for (int i = 0; i < folders.size(); i++) {
            VolumeInfo volume = new VolumeInfo("public:8," + i, VolumeInfo.TYPE_PUBLIC, null, null);
            volume.fsUuid = String.format("%04X-%04X", i, folders.get(i).hashCode() & 0xffff);
            volume.path = folders.get(i);
            volumes.add(volume);
        }
        return volumes;
    }

    @Resetter
    public static void reset() {
        ShadowStorageManager.reset();
        folders.clear();
    }
}
