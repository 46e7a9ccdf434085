/*
 * Contract for a lock-screen view: lock state, showing a view per error code, lock countdown, and
 * date and time refresh.
 */
package com.talrarex.keyguard.ui.view.interfaces;

public interface StatusView {

    //显示对应的锁屏界面
    void showView(int errorCode);

    //是否锁屏，true：锁屏
    boolean isLocked();

    /*
     * 锁屏
     */
    void lockScreen();

    void unLock();

    void startLockCountDown();

    void updateDateAndWeek();

    void updateTime();
}
