/*
 * Keeps a StatusView's clock and date current. The constructor registers one receiver for the
 * minute tick and for time, time zone and date changes, and every such broadcast redraws both the
 * time and the date. destroyBroadCast must be called once when the view goes away.
 */
package com.talrarex.keyguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrarex.keyguard.ui.view.interfaces.StatusView;

/**
 * 时间变更 广播接收器
 */
public class TimeStatusBroadcast {

    private Context mContext;
    private StatusView mView;

    public TimeStatusBroadcast(Context context, StatusView view) {
        mContext = context;
        mView = view;
        // Runs in the constructor, yet receiver is already set, because field initialisers run
        // before the constructor body.
        startBroadcast();
    }

    /**
     * 注册广播
     */
    private void startBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, as
        // here.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        mContext.registerReceiver(receiver, intentFilter);
    }

    public void destroyBroadCast() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // second call fails.
        mContext.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            mView.updateTime();
            mView.updateDateAndWeek();
        }
    };
}
