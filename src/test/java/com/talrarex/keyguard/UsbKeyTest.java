/*
 * Checks USB key files. UsbVolumesStandIn reports a temporary folder as a volume, and a
 * media-mounted broadcast for that folder makes the receiver read the key file in it.
 */
package com.talrarex.keyguard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.talrarex.keyguard.common.utils.SystemPropertiesUtil;
import com.talrarex.keyguard.host.KeyInjectionStandIn;
import com.talrarex.keyguard.host.UsbVolumesStandIn;
import com.talrarex.keyguard.receiver.USBKeyFileReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The USB key files. */
public class UsbKeyTest extends KeyguardTestBase {
    @Rule
    public TemporaryFolder usb = new TemporaryFolder();

    @Before
    public void start() {
        startKeyguard();
        UsbVolumesStandIn.setFolders(usb.getRoot().getPath());
    }

    private void keyFile(String name, String keyField) throws Exception {
        // The key text is read from the receiver's own static field by reflection and written as
        // UTF-8, so the test never spells it out.
        String key = ReflectionHelpers.getStaticField(USBKeyFileReceiver.class, keyField);
        Files.write(new File(usb.getRoot(), name).toPath(), key.getBytes(StandardCharsets.UTF_8));
    }

    private void mount() {
        send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb.getRoot())));
    }

    @Test
    public void unlockKeyTogglesTheLockWhenUsbUnlockIsOn() throws Exception {
        // The setting is written after the start and still applies, so it is read on each mount.
        // Each mount with the common key flips the lock: first unlock, then lock.
        put("udisk_unlock_status", "true");
        keyFile("usb_key", "COMMON_KEY");
        send(LOCK);
        mount();
        assertFalse(locked());
        mount();
        assertTrue(locked());
    }

    @Test
    public void otherKeyContentOrUsbUnlockOffChangesNothing() throws Exception {
        put("udisk_unlock_status", "true");
        // Neither the child-lock key under the unlock file name nor the common key with USB unlock
        // off changes the unlocked state.
        keyFile("usb_key", "CHILDLOCK_KEY");
        mount();
        assertFalse(locked());
        put("udisk_unlock_status", "false");
        keyFile("usb_key", "COMMON_KEY");
        mount();
        assertFalse(locked());
    }

    @Test
    public void childLockKeySendsTheLockKeyWhenChildLockIsOn() throws Exception {
        SystemPropertiesUtil.set("persist.product.childLock", "true");
        keyFile("usb_child_key", "CHILDLOCK_KEY");
        mount();
        // Polls up to 100 times at 20 ms, about two seconds, for the injected key rather than
        // idling the looper.
        for (int i = 0; i < 100 && KeyInjectionStandIn.injectedKeyCodes.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(KeyInjectionStandIn.injectedKeyCodes.contains(2023));
    }
}
