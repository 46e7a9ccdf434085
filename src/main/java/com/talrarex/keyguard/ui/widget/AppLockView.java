/*
 * Implements a numeric unlock pad of up to eight digits: taps on the on-screen keys and digit keys
 * from an external keyboard both feed parseActionType, which edits the digit list mList and then
 * calls updateUi. updateUi swaps the dot image for the current length and runs checkPassword after
 * every change, so the entry is compared with the stored value at each length, not only when full.
 * On a match the list is cleared, the keyboard disabled and an UNLOCK message posted to mHandler,
 * which calls the listener. At eight digits without a match the list is cleared and a
 * CLEAR_PASSWORD message plays a shake. Owners register an OnUnlockListener to receive onUnlock
 * and cancel.
 */
package com.talrarex.keyguard.ui.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrarex.keyguard.R;
import com.talrarex.keyguard.common.bean.KeyboardEnum;
import com.talrarex.keyguard.common.utils.EncryptUtil;

import java.util.ArrayList;

public class AppLockView extends FrameLayout implements View.OnClickListener, View.OnKeyListener {
    private Context mContext;
    private OnUnlockListener mOnUnlockListener;
    private View mView;
    private TextView mMsgTips;

    private LinearLayout mKeyboard;

    private View mPasswordLine; //密码长度纵轴
    private ImageView passwordLabel;
    /**
     * Entered digits in typing order, at most eight; each element is the value string of the
     * pressed key.
     */
    private ArrayList<String> mList = new ArrayList<>();

    /**
     * Message codes for mHandler: CLEAR_PASSWORD plays the wrong-entry shake and UNLOCK notifies
     * the listener.
     */
    private static final int CLEAR_PASSWORD = 0;
    private static final int UNLOCK = 1;

    public AppLockView(Context context) {
        this(context, null);
    }

    public AppLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e(getClass().getCanonicalName(), "onDetachedFromWindow: ----------   -----------");
        // Drops pending UNLOCK and CLEAR_PASSWORD messages, so neither the listener nor the shake
        // runs once the view has left the window.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UNLOCK:
                    if (mOnUnlockListener != null)
                        mOnUnlockListener.onUnlock();
                    break;

                case CLEAR_PASSWORD:
                    // Clears the dot image before shaking, so the rejected entry is no longer
                    // shown.
                    passwordLabel.setImageResource(android.R.color.transparent);
                    float x = mPasswordLine.getTranslationX();

                    //设置动画效果， 实现错位左右震动
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mPasswordLine, "translationX", -10, x, 10, x);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setRepeatCount(3);
                    animator.setDuration(100).start();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Maps each key view id to its KeyboardEnum constant; ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.keyboard_back:
                parseActionType(KeyboardEnum.cancel);
                break;
            case R.id.keyboard_del:
                parseActionType(KeyboardEnum.del);
                break;
            case R.id.keyboard_zero:
                parseActionType(KeyboardEnum.zero);
                break;
            case R.id.keyboard_one:
                parseActionType(KeyboardEnum.one);
                break;
            case R.id.keyboard_two:
                parseActionType(KeyboardEnum.two);
                break;
            case R.id.keyboard_three:
                parseActionType(KeyboardEnum.three);
                break;
            case R.id.keyboard_four:
                parseActionType(KeyboardEnum.four);
                break;
            case R.id.keyboard_five:
                parseActionType(KeyboardEnum.five);
                break;
            case R.id.keyboard_six:
                parseActionType(KeyboardEnum.six);
                break;
            case R.id.keyboard_seven:
                parseActionType(KeyboardEnum.seven);
                break;
            case R.id.keyboard_eight:
                parseActionType(KeyboardEnum.eight);
                break;
            case R.id.keyboard_nine:
                parseActionType(KeyboardEnum.nine);
                break;

        }
    }

    /**
     * Acts on the enum's type: add appends its value while fewer than eight digits are held,
     * delete removes the last digit, longClick empties the list and cancel only tells the
     * listener. Every change goes through updateUi, so the image and the password check stay in
     * step with mList.
     */
    private void parseActionType(KeyboardEnum ke) {
        switch (ke.getType()) {
            case add:
                // A ninth digit is dropped and updateUi is not called, so no extra check runs.
                if (mList.size() < 8) {
                    mList.add(ke.getValue());
                    updateUi();
                }
                break;
            case delete:
                if (mList.size() > 0) {
                    mList.remove(mList.size() - 1);
                }
                // Runs even when the list was already empty, which then only hides the error tip
                // again.
                updateUi();
                break;
            case longClick:
                mList.clear();
                updateUi();
                break;
            case cancel:
                if (mOnUnlockListener != null)
                    mOnUnlockListener.cancel();
                break;
        }
    }

    private void updateUi() {
        // Lengths 0 to 7 check without forcing a reset, so a shorter stored password unlocks as
        // soon as its last digit is typed; for example, if the setting holds the digest of 1234,
        // the fourth key unlocks. Length 8 passes true, so a wrong full entry is cleared and
        // shaken.
        switch (mList.size()) {
            case 0:
                passwordLabel.setImageResource(android.R.color.transparent);
                checkPassword(false);
                break;

            case 1:
                passwordLabel.setImageResource(R.mipmap.password_input_1);
                checkPassword(false);
                break;

            case 2:
                passwordLabel.setImageResource(R.mipmap.password_input_2);
                checkPassword(false);
                break;

            case 3:
                passwordLabel.setImageResource(R.mipmap.password_input_3);
                checkPassword(false);
                break;

            case 4:
                passwordLabel.setImageResource(R.mipmap.password_input_4);
                checkPassword(false);
                break;

            case 5:
                passwordLabel.setImageResource(R.mipmap.password_input_5);
                checkPassword(false);
                break;

            case 6:
                passwordLabel.setImageResource(R.mipmap.password_input_6);
                checkPassword(false);
                break;

            case 7:
                passwordLabel.setImageResource(R.mipmap.password_input_7);
                checkPassword(false);
                break;

            case 8:
                passwordLabel.setImageResource(R.mipmap.password_input_8);
                checkPassword(true);
                break;
            default:
                break;
        }
    }

    private void initView() {
        // Inflates with this FrameLayout as the parent, so the layout's views become children of
        // this view.
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_app_password_lock, this);
        passwordLabel = mView.findViewById(R.id.primary_pwd_iv);
        mMsgTips = mView.findViewById(R.id.msg_tips);
        mPasswordLine = mView.findViewById(R.id.password_line);
        mKeyboard = mView.findViewById(R.id.keyboard);
        // The keyboard container takes focus so that digit keys from an external keyboard reach
        // onKey.
        mKeyboard.requestFocus();
        mKeyboard.setOnKeyListener(this);
        mView.findViewById(R.id.keyboard_zero).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_one).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_two).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_three).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_four).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_five).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_six).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_seven).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_eight).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_nine).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_del).setOnClickListener(this);
        mView.findViewById(R.id.keyboard_back).setOnClickListener(this);
    }

    /**
     * Joins the digits into one string, passes it through EncryptUtil.stringMD5 and compares the
     * result with the system setting xbh_app_lock_password; an empty list is never compared.
     * isChecked marks a full eight-digit entry.
     */
    private void checkPassword(boolean isChecked) {
        // Any earlier error tip is hidden again on each new keystroke.
        mMsgTips.setVisibility(GONE);

        StringBuilder sb = new StringBuilder();
        String password;

        for (int i=0; i< mList.size(); i++) {
            sb.append(mList.get(i));
        }
        if (sb.length() > 0) {
            password = EncryptUtil.stringMD5(sb.toString());

            // Calling equals on the computed digest means a missing setting simply gives no match.
            if (password.equals(Settings.System.getString(mContext.getContentResolver(), "xbh_app_lock_password"))) {
                //解锁
                mList.clear();
                // Disables every key after a match so that no further input changes mList before
                // the listener reacts; nothing in this class enables them again.
                setEnableStatus(mKeyboard, false);
                passwordLabel.setImageResource(android.R.color.transparent);
                mHandler.sendEmptyMessage(UNLOCK);
                return;
            }
        }

        // Reached only when there was no match; at eight digits the entry is reset and the tip is
        // shown.
        if (isChecked) {  //键位输入密码达到上线
            mList.clear();
            mMsgTips.setVisibility(VISIBLE);
            mHandler.sendEmptyMessage(CLEAR_PASSWORD);
        }
    }

    /**
     * 遍历改变容器的属性
     */
    public void setEnableStatus(ViewGroup viewGroup, boolean isEnable) {
        // Recurses into nested groups so that keys inside row layouts are switched too; leaf views
        // are set directly.
        viewGroup.setEnabled(isEnable);

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                setEnableStatus((ViewGroup) v, isEnable);
            } else {
                v.setEnabled(isEnable);
            }
        }
    }

    /**
     * 支持外接键盘操作
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only key-up events count, so a held key adds one digit; only the ten digit keys are
        // handled, with no delete or cancel.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode){
                case KeyEvent.KEYCODE_0:
                    parseActionType(KeyboardEnum.zero);
                    break;
                case KeyEvent.KEYCODE_1:
                    parseActionType(KeyboardEnum.one);
                    break;
                case KeyEvent.KEYCODE_2:
                    parseActionType(KeyboardEnum.two);
                    break;
                case KeyEvent.KEYCODE_3:
                    parseActionType(KeyboardEnum.three);
                    break;
                case KeyEvent.KEYCODE_4:
                    parseActionType(KeyboardEnum.four);
                    break;
                case KeyEvent.KEYCODE_5:
                    parseActionType(KeyboardEnum.five);
                    break;
                case KeyEvent.KEYCODE_6:
                    parseActionType(KeyboardEnum.six);
                    break;
                case KeyEvent.KEYCODE_7:
                    parseActionType(KeyboardEnum.seven);
                    break;
                case KeyEvent.KEYCODE_8:
                    parseActionType(KeyboardEnum.eight);
                    break;
                case KeyEvent.KEYCODE_9:
                    parseActionType(KeyboardEnum.nine);
                    break;
            }
        }
        // Returns false so the event still goes on to default handling.
        return false;
    }

    /**
     * 当解锁成功后通知调用者
     */
    public void setOnUnlockListener(OnUnlockListener l) {
        this.mOnUnlockListener = l;
    }

    /**
     * onUnlock arrives after a match, through mHandler; cancel arrives from the cancel action of
     * the back key.
     */
    public interface OnUnlockListener {
        void onUnlock();
        void cancel();
    }
}
