/*
 * Builds a full-screen lock screen view that is added straight to the WindowManager as a keyguard
 * dialog window, with a clock, a date and a blurred wallpaper behind it. A ViewPager holds the
 * unlock pages. Page 0 is always a slide lock, and an optional page 1 is a password or gesture
 * lock chosen from the Settings.System value "xbh_setting_screen_lock_type". That page is rebuilt
 * every time lockScreenNow runs, so settings changes take effect on the next lock. unLock removes
 * the view from the window, whether it is reached from a lock page or from one of two remote key
 * sequences caught in dispatchKeyEvent. The broadcast helpers built in initReceiver call back into
 * the StatusView and WallPaperStatusView methods to relock and to refresh the time and the
 * wallpaper.
 */
package com.talrarex.keyguard.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrarex.keyguard.R;
import com.talrarex.keyguard.common.utils.DateUtils;
import com.talrarex.keyguard.common.utils.EncryptUtil;
import com.talrarex.keyguard.common.utils.GitUtils;
import com.talrarex.keyguard.common.utils.GlobalCustomTimeUtil;
import com.talrarex.keyguard.common.utils.RenderScriptGaussianBlur;
import com.talrarex.keyguard.common.utils.RxSchedulersHelper;
import com.talrarex.keyguard.common.utils.TouchUtil;
import com.talrarex.keyguard.receiver.PowerSettingBroadcast;
import com.talrarex.keyguard.receiver.TimeStatusBroadcast;
import com.talrarex.keyguard.receiver.WallpaperChangedBroadcast;
import com.talrarex.keyguard.ui.adapter.ViewPagerAdapter;
import com.talrarex.keyguard.ui.keyenum.UnlockKeyEnum;
import com.talrarex.keyguard.ui.keyenum.UnlockRemoteEnum;
import com.talrarex.keyguard.ui.locktype.GestureLock;
import com.talrarex.keyguard.ui.locktype.NumberLock;
import com.talrarex.keyguard.ui.locktype.SlideLock;
import com.talrarex.keyguard.ui.view.interfaces.IRefreshStrView;
import com.talrarex.keyguard.ui.view.interfaces.StatusView;
import com.talrarex.keyguard.ui.view.interfaces.WallPaperStatusView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 整体锁屏页面
 */
public class ScreenKeyguardView extends LinearLayout implements StatusView, WallPaperStatusView {
    private static final String TAG = ScreenKeyguardView.class.getSimpleName();
    public static final String FINGER_STOP_SERVICE = "com.talrarex.fingerprint.StopService";

    /**
     * Points at the current second page so lockScreenNow can refresh its text; it is only ever
     * reassigned, never cleared, when the second page is dropped.
     */
    private IRefreshStrView iRefreshStrView;
    private ViewPager mUnlockTypeVp; //解锁页
    private TextView mBigTimeTv; //大时间
    private TextView mLeftDateTv; //小日期左
    private TextView mRightWeekTv; //小日期右边
    private ImageView mScreenLockBg; //壁纸图片
    private ViewPagerAdapter lockTypeAdapter;
    /**
     * Index 0 is always the slide lock; there is at most one further page, because
     * updateSecondLockType removes index 1 before adding a new one.
     */
    List<View> mLockTypePages = new ArrayList<>(); //所有的锁屏页
    public Context mContext;
    private TextView tv_toast;
    private LinearLayout lin_toast;
    public WindowManager.LayoutParams params;
    public WindowManager mWindowManager;
    private TimeStatusBroadcast mTimeStatusBroadcast;
    private WallpaperChangedBroadcast mWallpaperChangedBroadcast;
    /**
     * Set true when the view is added to the window and false in unLock; lockScreenNow checks it
     * so that addView runs only once per lock.
     */
    private boolean isLocked;
    private Disposable subscribe;
    private PowerSettingBroadcast powerSettingBroadcast;

    /**
     * The pages, time and blur are built at once, so the lock type setting is read at construction
     * and read again on each lockScreenNow.
     */
    public ScreenKeyguardView(Context context) {
        super(context);
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initView();
        initData();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.activity_screen_lock, this);
        mUnlockTypeVp = view.findViewById(R.id.unlock_type_vp);
        mScreenLockBg = view.findViewById(R.id.screen_lock_bg);
        mBigTimeTv = view.findViewById(R.id.big_time_tv);
        mLeftDateTv = view.findViewById(R.id.left_date_tv);
        mRightWeekTv = view.findViewById(R.id.right_week_tv);
        tv_toast = view.findViewById(R.id.tv_toast);
        lin_toast = view.findViewById(R.id.lin_toast);
    }

    private void initData() {
        initLockType();
        // The adapter wraps the same list that updateSecondLockType changes, which is why
        // lockScreenNow calls notifyDataSetChanged afterwards.
        lockTypeAdapter = new ViewPagerAdapter(mLockTypePages);
        mUnlockTypeVp.setAdapter(lockTypeAdapter);
        updateTime();
        updateDateAndWeek();
        updateGaussianBlur();
    }

    //添加默认解锁类型控制锁屏页面
    private void initLockType() {
        SlideLock slideLock = new SlideLock(mContext);
        // Runs when the slide finishes; with a second page present it moves to page 1, otherwise
        // it unlocks straight away.
        slideLock.setLockListener(() -> {
            String screenLock = Settings.System.getString(mContext.getContentResolver(), "xbh_setting_screen_lock_type");
            // No second page (no lock type, or a gesture type with no gesture set): unlock.
            if (TextUtils.isEmpty(screenLock) || mLockTypePages.size() < 2) {
                unLock();
            } else {
                setLockType(1);
            }
        });
        mLockTypePages.add(slideLock);
        updateSecondLockType();
    }

    /**
     * Dropping the old page first keeps the list at two pages or fewer across repeated calls. An
     * empty or unknown setting leaves only the slide page.
     */
    private void updateSecondLockType() {
        if (2 == mLockTypePages.size()) {
            mLockTypePages.remove(mLockTypePages.size() - 1);
        }
        String setting = Settings.System.getString(mContext.getContentResolver(), "xbh_setting_screen_lock_type");
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        switch (setting) {
            case "PASSWORD_LOCK": //密码解锁
                NumberLock mPasswordLock = new NumberLock(mContext);
                mPasswordLock.setOnCheckPasswordListener(new NumberLock.OnCheckPasswordListener() {
                    @Override
                    public boolean onCheckPassword(String pwd) {
                        // The input's MD5 string is compared with the stored
                        // "xbh_screen_lock_password" value; empty input is rejected even though
                        // its hash has already been computed.
                        String md5Pwd = EncryptUtil.stringMD5(pwd);  //对字符进行MD5加密
                        if (pwd.length() > 0) {
                            return md5Pwd.equals(Settings.System.getString(mContext.getContentResolver(), "xbh_screen_lock_password"));
                        }
                        return false;
                    }

                    @Override
                    public void onCheckSuccess() {
                        unLock();
                    }

                    @Override
                    public void onCancelPasswordLock() {
                        setLockType(0);
                    }
                });
                mLockTypePages.add(mPasswordLock);
                iRefreshStrView = mPasswordLock;
                break;
            case "GESTURE_LOCK": //手势解锁
                GestureLock gestureLock = new GestureLock(mContext);
                String mGesPwd = Settings.System.getString(mContext.getContentResolver(), "xbh_gesture_lock_password");
                // With no stored gesture the new GestureLock is discarded and no page is added, so
                // the slide listener sees one page and unlocks directly.
                if (TextUtils.isEmpty(mGesPwd)) {
                    return;
                }
                gestureLock.setMatchStr(mGesPwd);
                gestureLock.setOnCancelClickListener(new GestureLock.GestureLockListener() {

                    @Override
                    public void onCancel() { //重置
                        gestureLock.resetStatus();
                        setLockType(0);
                    }

                    @Override
                    public void onMatched() {
                        unLock();
                    }
                });
                mLockTypePages.add(gestureLock);
                iRefreshStrView = gestureLock;
                break;
        }
    }

    /**
     * 设置锁屏页默认要显示的页面
     * @param type 0为滑动页面 1为第二种锁屏方式（密码或者手势，需要动态添加）
     */
    public void setLockType(int type) {
        // Only 0 and 1 are handled; any other value leaves the pager where it is.
        switch (type) {
            case 0:
                mUnlockTypeVp.setCurrentItem(0);
                break;
            case 1:
                mUnlockTypeVp.setCurrentItem(1);
                break;
        }
    }

    /**
     * 锁屏方法，将自定义锁屏页面贴到系统第一层
     */
    public void lockScreenNow() {
        // Runs even when already locked, so each call picks up the current lock type setting.
        updateSecondLockType();
        lockTypeAdapter.notifyDataSetChanged();
        GitUtils.showApkInfo(mContext);
        if (!isLocked) {
            isLocked = true;
            params = new WindowManager.LayoutParams();

            params.x = 0;
            params.y = 0;
            //总是出现在应用程序窗口之上
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            // TYPE_KEYGUARD_DIALOG places the view in a keyguard-level window.
            params.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
            //设置图片格式，效果为背景透明
            params.format = PixelFormat.RGBA_8888;
            //设置Window flag
            params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // Clears the FLAG_NOT_FOCUSABLE set just above, leaving FLAG_FULLSCREEN and
            // FLAG_NOT_TOUCH_MODAL. The window can therefore take focus, which lets
            // dispatchKeyEvent receive keys.
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            setLayoutParams(params);
            mWindowManager.addView(this, params);
        }
        updateTime();
        updateDateAndWeek();
        updateViewStr();
    }

    /**
     * 存储按键信息
     */
    private long mTempTime = 0;
    private StringBuilder mTempBuilder = new StringBuilder();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Sequences are matched on key up only. Every key down and key up is consumed here, so
        // super sees only other actions.
        if (event.getAction() == KeyEvent.ACTION_UP) {

            if (mTempTime != 0 && mTempBuilder != null) {
                // A gap of more than 1000 ms clears the sequence; the late key is not appended,
                // though it can start a new sequence below.
                if (System.currentTimeMillis() - mTempTime > 1000) {
                    mTempTime = 0;
                    mTempBuilder.delete(0, mTempBuilder.toString().length());
                } else {
                    // Each key within one second of the last is appended. For example, VOL_DOWN
                    // then UP, DOWN, LEFT, RIGHT and VOL_UP give a string equal to the remote
                    // pattern, which unlocks.
                    mTempBuilder.append(event.getKeyCode());
                    mTempTime = System.currentTimeMillis();
                    String currentKeyValueStr = mTempBuilder.toString();

                    String VOL_DOWN_UP_DOWN_LEFT_RIGHT_VOL_UP_VALUE = "" +
                            UnlockRemoteEnum.VOL_DOWN.getValue() + UnlockRemoteEnum.UP.getValue() + UnlockRemoteEnum.DOWN.getValue() +
                            UnlockRemoteEnum.LEFT.getValue() + UnlockRemoteEnum.RIGHT.getValue() + UnlockRemoteEnum.VOL_UP.getValue();
                    String CH_DOWN_UP_MENU_DOWN_UP_VALUE = "" +
                            UnlockKeyEnum.CH_DOWN.getValue() + UnlockKeyEnum.CH_UP.getValue() + UnlockKeyEnum.MENU.getValue() +
                            UnlockKeyEnum.CH_DOWN.getValue() + UnlockKeyEnum.CH_UP.getValue();

                    if (VOL_DOWN_UP_DOWN_LEFT_RIGHT_VOL_UP_VALUE.equals(currentKeyValueStr) ||
                            CH_DOWN_UP_MENU_DOWN_UP_VALUE.equals(currentKeyValueStr)) {
                        //解键盘锁
                        unLock();
                        return true;
                    }
                }
            }
            // VOL_DOWN always restarts the sequence, even right after being appended, so it can
            // only open a sequence, as the remote pattern needs.
            if (event.getKeyCode() == UnlockRemoteEnum.VOL_DOWN.getValue()) {
                mTempTime = System.currentTimeMillis();
                mTempBuilder.delete(0, mTempBuilder.toString().length());
                mTempBuilder.append(UnlockRemoteEnum.VOL_DOWN.getValue());
            } else if (event.getKeyCode() == UnlockKeyEnum.CH_DOWN.getValue()) {
                String currentKeyValueStr = mTempBuilder.toString();
                String CHDOWN = "" +
                        UnlockKeyEnum.CH_DOWN.getValue() + UnlockKeyEnum.CH_UP.getValue() +
                        UnlockKeyEnum.MENU.getValue() + UnlockKeyEnum.CH_DOWN.getValue();

                // CH_DOWN is also the fourth key of the CH pattern. When the builder already reads
                // CH_DOWN, CH_UP, MENU, CH_DOWN, the sequence is kept; any other CH_DOWN restarts
                // it.
                if (!CHDOWN.equals(currentKeyValueStr)) {
                    mTempTime = System.currentTimeMillis();
                    mTempBuilder.delete(0, mTempBuilder.toString().length());
                    mTempBuilder.append(UnlockKeyEnum.CH_DOWN.getValue());
                }
            }
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {

            return true;
        }

        return super.dispatchKeyEvent(event);
    }


    private void updateViewStr() { //刷新手势或者密码界面
        if (iRefreshStrView != null) {
            iRefreshStrView.updateViewStr();
        }
    }

    @Override
    public void unLock() {
        // The flag is cleared before removal. Removal happens only while attached, so a second
        // call only clears the flag again.
        isLocked = false;
        if (null == mWindowManager) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }

        if (this.isAttachedToWindow()) {
            mWindowManager.removeViewImmediate(this);
        }
    }

    /**
     * return whether locked .
     * @return the isLocked if the view locked return true else return false
     */
    @Override
    public boolean isLocked() {
        return isLocked;
    }

    //toast 透明度控制
    public void setViewAlpha() {
        // Fades the toast panel from opaque to clear over 4 s and then hides it; setViewDisplay
        // makes it visible again for the next message.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(lin_toast, "alpha", 1, 0);
        alpha.setDuration(4000);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lin_toast.setVisibility(GONE);
            }
        });
        alpha.start();
    }

    public void setViewDisplay(String str) {
        lin_toast.setVisibility(VISIBLE);
        tv_toast.setText(str);
    }

    /**
     * 输入 指纹错误码，控制显示面板信息
     * @param errorCode 错误码
     */
    @Override
    public void showView(int errorCode) {
        // Only codes 0, -1, -3 and -4 show a message; any other code leaves the panel unchanged.
        switch (errorCode) {
            default:
                break;
            case 0: //通讯失败
                setViewDisplay("通讯失败！");
                setViewAlpha();
                break;
            case -1: //查询失败（无id）
                setViewDisplay("指纹不匹配！");
                setViewAlpha();
                break;
            case -3: //特征生成失败
                setViewDisplay("生成特征失败！");
                setViewAlpha();
                break;
            case -4: //尝试去锁屏出错
                setViewDisplay("设备无法打开，请联系供应商！");
                setViewAlpha();
                break;
        }
    }

    /**
     * 刷新时间
     */
    @Override
    public void updateTime() { //设置大时间
        // The 24-hour format is plain text. The 12-hour format becomes one span string: the whole
        // string is white, the time part uses size y210 and the " AM/PM" suffix uses y50. For
        // example, "10:30" plus " PM" gets spans 0–5 and 5–8.
        if (DateUtils.getTimeType()) { //判断设置中的时间类型是否为24小时制
            mBigTimeTv.setText(DateUtils.getTime24(mContext));
        } else {
            SpannableStringBuilder mBuilder = new SpannableStringBuilder();
            ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.white));
            String mTimeData = DateUtils.getTime12(mContext);
            String mTimeSecondData = " " + DateUtils.getTimeAmPm(mContext);
            mBuilder.append(mTimeData).append(mTimeSecondData);
            mBuilder.setSpan(mForegroundColorSpan, 0, mBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.y210), false), 0, mTimeData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.y50), false), mBuilder.length() - mTimeSecondData.length(), mBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBigTimeTv.setText(mBuilder);
        }
    }

    /**
     * 刷新日期和星期
     */
    @Override
    public void updateDateAndWeek() {
        mRightWeekTv.setText(DateUtils.getWeekDay(mContext));
        if (DateUtils.getDateType()) {
            mLeftDateTv.setText(DateUtils.getDateYYYY(mContext));
        } else {
            mLeftDateTv.setText(DateUtils.getDateMM(mContext));
        }
    }

    @Override
    public void lockScreen() {
        lockScreenNow();
        // lockScreenNow may have left page 1 showing from an earlier lock, so this always returns
        // to the slide page.
        setLockType(0); //即使密码和手势已经输入，在现在添加的滑动界面中依然显示滑动页面
    }

    /**
     * 是否开始锁屏倒计时
     */
    @Override
    public void startLockCountDown() {
        // The status is stored as text, and Boolean.valueOf treats anything but "true" (ignoring
        // case) as off. A missing config defaults to "LOCK_AFTER_5S", which GlobalCustomTimeUtil
        // turns into seconds. The timer subscription is not kept, so every call schedules its own
        // lockScreen.
        String setting = Settings.System.getString(mContext.getContentResolver(), "xbh_setting_screen_lock_status");
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        if (Boolean.valueOf(setting)) {
            String type = Settings.System.getString(mContext.getContentResolver(), "xbh_setting_screen_lock_config");
            if (TextUtils.isEmpty(type)) {
                type = "LOCK_AFTER_5S";
            }
            long delay = GlobalCustomTimeUtil.getAutoLockTime(type);
            Flowable.timer(delay, TimeUnit.SECONDS).
                    observeOn(AndroidSchedulers.mainThread()).
                    doOnNext(tick -> {
                        Log.d(TAG, "Flowable startLockCountDown accept ");
                        lockScreen();
                    }).subscribe();
        }
    }

    /**
     * Must run before destroyReceiver, which calls into these three fields without a null check.
     */
    public void initReceiver() {
        mTimeStatusBroadcast = new TimeStatusBroadcast(mContext, this);
        mWallpaperChangedBroadcast = new WallpaperChangedBroadcast(mContext, this);
        powerSettingBroadcast = new PowerSettingBroadcast(mContext, this);
    }

    public void destroyReceiver() {
        mTimeStatusBroadcast.destroyBroadCast();
        mWallpaperChangedBroadcast.destroyBroadCast();
        powerSettingBroadcast.destroyBroadCast();
    }

    @Override
    public void updateGaussianBlur() {
        // Sets the blurred full-screen wallpaper bitmap as the background image, then disposes the
        // subscription stored in the field.
        subscribe = RenderScriptGaussianBlur.getInstance(mContext).getFullImageBitmap().doOnNext(bitmap -> {
            mScreenLockBg.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
            RxSchedulersHelper.rxDispose(subscribe);
        }).subscribe();
    }

    @Override
    public void onAttachedToWindow() {
        // Source touch stays disabled for as long as this view is attached and is restored on
        // detach, the same pairing AppKeyguardActivity uses.
        super.onAttachedToWindow();
        TouchUtil.disableSourceTouch();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TouchUtil.restoreSourceTouch();
    }

}
