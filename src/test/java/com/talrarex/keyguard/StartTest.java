/*
 * Checks start-up: which services the application starts, in what order, and whether the keyguard
 * locks on its first and later starts.
 */
package com.talrarex.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talrarex.keyguard.common.utils.SystemPropertiesUtil;
import com.talrarex.keyguard.service.KeyguardService;

import org.junit.Test;

/** The start. */
public class StartTest extends KeyguardTestBase {

    @Test
    public void applicationBindsMiddlewareAndStartsKeyguardService() {
        // The middleware start is recorded before the KeyguardService start. Idling lets the bind
        // complete, so the application then holds MiddleWareStandIn.
        assertEquals(KeyguardApplication.MIDDLEWARE_SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(KeyguardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idle();
        assertSame(middleWare, KeyguardApplication.iMiddleWareAidlInterface);
    }

    @Test
    public void firstStartWithLockSettingLocksAndLaterStartsDoNot() {
        put("xbh_setting_screen_lock_status", "true");
        startKeyguard();
        assertTrue(locked());
        // Locking sets touch state 1 for source 2, and unlocking sets it back to 0. A second start
        // command, with start id 2, does not lock again.
        assertEquals(Integer.valueOf(1), middleWare.touchStates.get(2));

        lockView.unLock();
        service.onStartCommand(null, 0, 2);
        idle();
        assertFalse(locked());
        assertEquals(Integer.valueOf(0), middleWare.touchStates.get(2));
    }

    @Test
    public void agingVideoSkipsTheLock() {
        put("xbh_setting_screen_lock_status", "true");
        // With the aging-video property set to true, the lock is skipped even though the lock
        // setting is on.
        SystemPropertiesUtil.set("persist.sys.aging.video", "true");
        startKeyguard();
        assertFalse(locked());
    }
}
