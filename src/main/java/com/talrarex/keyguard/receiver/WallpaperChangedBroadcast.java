/*
 * Forwards the custom wallpaper-changed broadcast to the WallPaperStatusView by calling
 * updateGaussianBlur, registering its receiver in the constructor and unregistering it in
 * destroyBroadCast.
 */
package com.talrarex.keyguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrarex.keyguard.ui.view.interfaces.WallPaperStatusView;

/**
 * 壁纸变更 广播接收器
 */
public class WallpaperChangedBroadcast {

    private Context mContext;
    private WallPaperStatusView mView;

    public WallpaperChangedBroadcast(Context context, WallPaperStatusView view) {
        mContext = context;
        mView = view;
        // Registration happens as the object is built, so every instance must later get one
        // destroyBroadCast call to release the receiver from the same Context.
        startBroadcast();
    }

    /**
     * 注册广播
     */
    private void startBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talrarex.action.wallpaper_changed");
        mContext.registerReceiver(receiver, intentFilter);
    }

    public void destroyBroadCast() {
        mContext.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Only a null action is rejected here; an empty action simply falls through to default
            // and is ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.talrarex.action.wallpaper_changed":
                    mView.updateGaussianBlur();
                    break;
                default:
                    break;
            }
        }
    };
}
