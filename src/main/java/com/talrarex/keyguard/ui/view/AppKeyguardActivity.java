/*
 * Shows an AppLockView in a floating activity over another app, and closes it on success, on
 * cancel or on request. A successful unlock calls UnlockUtils.doUnlock on a background thread and
 * then ends the process. Cancel, a touch outside the window, or an ACTION_CLOSE_ACTIVITY broadcast
 * all go through finish. finish sends an exit broadcast chosen by the "param_package_name" value
 * in the "param_bundle" extra. Source touch is disabled while the window is attached and restored
 * on detach, and every key press is consumed.
 */
package com.talrarex.keyguard.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.talrarex.keyguard.R;
import com.talrarex.keyguard.common.utils.TouchUtil;
import com.talrarex.keyguard.common.utils.UnlockUtils;
import com.talrarex.keyguard.common.utils.WindowUtils;
import com.talrarex.keyguard.ui.widget.AppLockView;

/**
 * Access Control Activity
 *
 */
public class AppKeyguardActivity extends Activity {

    private static final String TAG = "AppKeyguardActivity";

    private static final int CENTER_X_LOCATION = 1412;
    private static final int CENTER_Y_LOCATION = 344;

    private Context mContext;

    /**
     * Activity Close Action
     */
    public static final String ACTION_CLOSE_ACTIVITY = "com.talrarex.action.close_activity";

    private Bundle bundleExtra;

    // Custom receiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ACTION_CLOSE_ACTIVITY.equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE is delivered only because onCreate sets FLAG_WATCH_OUTSIDE_TOUCH;
        // returning true consumes every touch that reaches the activity.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read once here; finish reads the package name from it, and doUnlock receives the whole
        // bundle.
        bundleExtra = getIntent().getBundleExtra("param_bundle");

        // Lets touches outside this window pass to the windows behind it.
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        getWindow().setFlags(flags, flags);

        // receive touch events outside the window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.activity_app_lock);


        WindowUtils.setFloatWindowParam(this, (int) getResources().getDimension(R.dimen.x960),
                (int) getResources().getDimension(R.dimen.y1572));

        AppLockView appLockView = findViewById(R.id.app_lock_view);
        appLockView.setOnUnlockListener(new AppLockView.OnUnlockListener() {

            @Override
            public void onUnlock() {
                // doUnlock runs off the main thread, then System.exit(0) ends the process, so
                // finish is not called on this path and no exit broadcast is sent.
                new Thread(() -> {
                    UnlockUtils.doUnlock(mContext, bundleExtra);
                    System.exit(0);
                }).start();

            }

            @Override
            public void cancel() {
                finish();
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLOSE_ACTIVITY);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void finish() {
        // The package name picks the broadcast: the file manager gets ACTION_FILE_MANAGER_EXIT,
        // the settings app gets ACTION_SYSTEM_SETTING_EXIT, and any other name or null sends
        // nothing.
        String packageName= bundleExtra.getString("param_package_name");
        if(packageName!=null){
            switch (packageName){
                case "com.talrarex.filemanager":
                    sendBroadcast(new Intent(ACTION_FILE_MANAGER_EXIT));
                    break;
                case "com.talrarex.jyjsetting":
                    sendBroadcast(new Intent(ACTION_SYSTEM_SETTING_EXIT));
                    break;
                default:
                    break;
            }
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Empty override that does not call super, so no instance state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TouchUtil.disableSourceTouch();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TouchUtil.restoreSourceTouch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key down, including Back, so keys cannot close the activity.
        return true;
    }

    public static final String ACTION_FILE_MANAGER_EXIT = "com.talrarex.action.file_manager_exit";
    public static final String ACTION_SYSTEM_SETTING_EXIT = "com.talrarex.action.system_setting_exit";

}
