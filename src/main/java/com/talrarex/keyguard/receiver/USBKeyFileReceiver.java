/*
 * Locks, unlocks or releases the child lock when a USB volume carrying a matching key file is
 * mounted or unmounted. Each media broadcast first checks for the child-lock key file and, only
 * when udisk_unlock_status is true, for the screen-lock key file. Both checks run the same
 * pipeline: list mounted volumes by reflection, pick the first volume holding the named file,
 * compare the file's whole content with the expected key string, and act on the Boolean in an Rx
 * subscriber that then disposes its own subscription. A matching screen-lock key toggles the view
 * between locked and unlocked.
 */
package com.talrarex.keyguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.talrarex.keyguard.common.utils.RxSchedulersHelper;
import com.talrarex.keyguard.common.utils.SysKeyEventUtil;
import com.talrarex.keyguard.common.utils.SystemPropertiesUtil;
import com.talrarex.keyguard.ui.view.interfaces.StatusView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * U盘解锁广播
 */
public class USBKeyFileReceiver {

    private static final String TAG = USBKeyFileReceiver.class.getSimpleName();
    private static final String USB_LOCK_KEY_FILE_NAME = "/usb_key";
    private static final String USB_CHILD_LOCK_KEY_FILE_NAME = "/usb_child_key";
    // 密钥文件应有的内容
    private static final String COMMON_KEY = "U2FsdGVkX19eyanxj43a24KpK3kZmzB9";
    private static final String CHILDLOCK_KEY = "U2FsdGVkX18v36IHH2OloQYdlbG+Y18YkDs9R1ACvSE=";
    /**
     * Settings.System key whose text must read true for the screen-lock key file to be checked at
     * all.
     */
    private static final String KEY_UDISK_UNLOCK_STATUS = "udisk_unlock_status";
    /**
     * Kept only so the subscriber can dispose it after handling its single result; each new check
     * overwrites the previous handle.
     */
    private Disposable childLockSubscribe;
    private Disposable unlockKeySubscribe;

    private Context mContext;
    private StatusView mView;

    public USBKeyFileReceiver(Context context, StatusView view) {
        mContext = context;
        mView = view;
        startBroadcast();
    }

    /**
     * 注册广播
     */
    private void startBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount intents carry a file: URI as data, and an IntentFilter without a data scheme
        // matches only intents without data, so this scheme is required for the filter to match.
        intentFilter.addDataScheme("file");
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
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case Intent.ACTION_MEDIA_MOUNTED:
                case Intent.ACTION_MEDIA_UNMOUNTED:
                    // Runs on both mount and unmount; the child-lock check is unconditional, while
                    // the screen-lock check depends on the setting as read at this moment.
                    checkChildLockKeyFile();
                    if (getUDiskUnLockStatus()) {
                        checkUnlockKeyFile();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 验证 usb 童锁秘钥
     */
    private synchronized void checkChildLockKeyFile() {
        // File search and comparison run inside fromCallable, with threading set by
        // RxSchedulersHelper.io_main; the Boolean reaches the subscriber below.
        childLockSubscribe = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return parseFile(findKeyFile(USB_CHILD_LOCK_KEY_FILE_NAME), CHILDLOCK_KEY);
            }
        })
                .compose(RxSchedulersHelper.io_main())
                .subscribe(isCorrectKey -> {
                    Log.d(TAG, "checkChildLockKeyFile: isCorrectKey " + isCorrectKey);
                    if (isCorrectKey) {
                        // A correct child key acts only when the persist.product.childLock
                        // property reads true; it then sends SysKeyEventUtil.KEYCODE_LOCK and
                        // leaves the screen lock state untouched.
                        if (Boolean.valueOf(SystemPropertiesUtil.get("persist.product.childLock", "false"))) {
                            Log.d(TAG, "checkChildLockKeyFile: find child key, unlock child lock.");
                            SysKeyEventUtil.sendKeyEvent(SysKeyEventUtil.KEYCODE_LOCK);
                        }
                    }
                    RxSchedulersHelper.rxDispose(childLockSubscribe);
                });
    }

    /**
     * 获取 UDisk 解锁状态
     *
     * @return value
     */
    public boolean getUDiskUnLockStatus() {
        String status = Settings.System.getString(mContext.getContentResolver(), KEY_UDISK_UNLOCK_STATUS);
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        // Boolean.valueOf returns true only for "true" in any letter case, so other text keeps
        // U-disk unlocking off.
        return Boolean.valueOf(status);
    }

    /**
     * 验证 usb 锁屏秘钥
     */
    private void checkUnlockKeyFile() {
        unlockKeySubscribe = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return parseFile(findKeyFile(USB_LOCK_KEY_FILE_NAME), COMMON_KEY);
            }
        })
                .compose(RxSchedulersHelper.io_main())
                .subscribe(isCorrectKey -> {
                    Log.d(TAG, "checkUnlockKeyFile: isCorrectKey " + isCorrectKey);
                    if (isCorrectKey) {
                        // The same key file both locks and unlocks: a locked view is unlocked and
                        // any other state is locked, so each matching mount or unmount event flips
                        // the state once.
                        if (mView.isLocked()) {
                            mView.unLock();
                        } else {
                            mView.lockScreen();
                        }
                    }
                    RxSchedulersHelper.rxDispose(unlockKeySubscribe);
                });
    }

    /**
     * 解析文件
     *
     * @param keyFile 需解析的密钥文件
     * @param checkKey 用于比对的密钥
     * @return 是否验证成功
     */
    private boolean parseFile(File keyFile, String checkKey) {
        // A file that does not exist yields false without any read.
        if (keyFile.exists()) {
            // The buffer is sized from the file length and the entire decoded content must equal
            // checkKey exactly, so a key followed by a newline fails.
            byte[] buffer = new byte[(int) keyFile.length()];
            try (FileInputStream fin = new FileInputStream(keyFile)) {
                fin.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                return checkKey.equals(new String(buffer, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                System.err.println("The OS does not support " + "UTF-8");
                return false;
            }
        }
        return false;
    }

    /**
     * 查找文件
     *
     * @return File
     */
    private File findKeyFile(String fileName) {
        List<String> paths = getUsbDevice();
        try {
            // A 50 ms pause separates listing the volumes from probing them; an interrupt is only
            // logged and the probe goes on.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Volumes are probed in the order getUsbDevice returned them and the first existing volume
        // path plus fileName wins, for example a volume path followed by /usb_key.
        for (String path : paths) {
            File file = new File(path + fileName);
            Log.d(TAG, "findKeyFile: " + file.getAbsolutePath());
            if (file != null) {
                if (file.exists()) {
                    return file;
                }
            }
        }
        // When no volume holds the file, a File named none is returned instead of null, so
        // parseFile can call exists() without a null check.
        return new File("none");
    }

    /**
     * 获取连接的usb设备
     *
     * @return 返回usb设备路径
     */
    private List<String> getUsbDevice() {
        List<String> usbMountPoints = new ArrayList<>();
        StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            // 调用getVolumes方法
            Class<?> storageManagerClass = Class.forName("android.os.storage.StorageManager");
            Method getVolumes = storageManagerClass.getMethod("getVolumes");
            List<?> volumeInfos = (List<?>) getVolumes.invoke(sm);

            Class<?> volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
            Method getFsUuid = volumeInfoClass.getMethod("getFsUuid");
            Field pathField = volumeInfoClass.getDeclaredField("path");

            if (volumeInfos != null) {
                for (Object volumeInfo : volumeInfos) {
                    String uuid = (String) getFsUuid.invoke(volumeInfo);
                    // Volumes with a null filesystem UUID are skipped; only those with one
                    // contribute their path.
                    if (uuid == null) {
                        continue;
                    }
                    String path = (String) pathField.get(volumeInfo);
                    usbMountPoints.add(path);
                    Log.d(TAG, "getUsbDevice: --u-path-" + path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usbMountPoints;
    }
}
