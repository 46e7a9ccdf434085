/*
 * Callbacks for setting a gesture password: a validity check after the first input, then success
 * or failure.
 */
package com.talrarex.keyguard.ui.view.gesturelock.listener;

/**
 * 手势密码设置监听接口
 */

public interface GesturePasswordSettingListener {

    /**
     * 第一次输入完毕，想外部确认密码合法性
     * @param password 密码
     * @return true 合法    false 不合法，拒绝
     */
    boolean onFirstInputComplete(int password);

    void onSuccess(String pwd);

    void onFail();

}
