/*
 * Numeric keypad lock view that collects up to eight digits and asks a listener whether they form
 * the password. Digits come from on-screen clicks in onClick, or from hardware 0–9 keys routed
 * through dispatchKeyEvent and onKey. Both paths feed parseActionType, which edits mList and calls
 * updateUi. updateUi draws a dot image for the current length and calls checkPassword, which joins
 * the digits and queries OnCheckPasswordListener after every change. A miss counts as an error
 * only once the entry reaches the stored length or eight digits, and three errors within two
 * minutes disable the keys for sixty seconds.
 */
package com.talrarex.keyguard.ui.locktype;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.provider.Settings;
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
import com.talrarex.keyguard.ui.view.interfaces.IRefreshStrView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NumberLock extends FrameLayout implements View.OnClickListener, View.OnKeyListener, IRefreshStrView {

    private Context mContext;

    /**
     * Shows one of eight dot images for the current entry length, and is transparent when the
     * entry is empty.
     */
    private ImageView passwordLabel;
    /**
     * The line that the error animation shakes.
     */
    private View mPasswordLine;
    private TextView mMsgTips;
    /**
     * Container of key rows. It takes focus, owns the key listener, and setKeyboardEnable walks
     * its rows.
     */
    private LinearLayout mKeyboard;
    private TextView keyboardZero;
    private TextView keyboardOne;
    private TextView keyboardTwo;
    private TextView keyboardThree;
    private TextView keyboardFour;
    private TextView keyboardFive;
    private TextView keyboardSix;
    private TextView keyboardSeven;
    private TextView keyboardEight;
    private TextView keyboardNine;
    private TextView mKeyboardDel;
    private TextView mKeyboardBack;

    /**
     * Stored password length, read from xbh_screen_lock_password_length. It stays 0 when that
     * setting is missing, and updateUi then treats four digits as full length.
     */
    private int pwdLength = 0;
    /**
     * Digits entered so far, one string per key, capped at eight by parseActionType.
     */
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * Timestamps in milliseconds of recent counted errors, at most three; doErrorCount compares
     * the first with the last.
     */
    private ArrayList<Long> mErrorCount = new ArrayList<>(3);
    private OnCheckPasswordListener mOnCheckPasswordListener;

    public NumberLock(Context context) {
        super(context);
        mContext = context;
        // A missing setting throws SettingNotFoundException, which is only logged.
        try {
            pwdLength = Settings.System.getInt(mContext.getContentResolver(), "xbh_screen_lock_password_length");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_screen_password_lock, this);

        passwordLabel = v.findViewById(R.id.primary_pwd_iv);
        mMsgTips = v.findViewById(R.id.msg_tips);
        mPasswordLine = v.findViewById(R.id.password_line);
        mKeyboard = v.findViewById(R.id.keyboard);
        // Focus on the keyboard lets its OnKeyListener see hardware keys.
        mKeyboard.requestFocus();
        mKeyboard.setOnKeyListener(this);
        keyboardZero = v.findViewById(R.id.keyboard_zero);
        keyboardZero.setOnClickListener(this);
        keyboardOne = v.findViewById(R.id.keyboard_one);
        keyboardOne.setOnClickListener(this);
        keyboardTwo = v.findViewById(R.id.keyboard_two);
        keyboardTwo.setOnClickListener(this);
        keyboardThree = v.findViewById(R.id.keyboard_three);
        keyboardThree.setOnClickListener(this);
        keyboardFour = v.findViewById(R.id.keyboard_four);
        keyboardFour.setOnClickListener(this);
        keyboardFive = v.findViewById(R.id.keyboard_five);
        keyboardFive.setOnClickListener(this);
        keyboardSix = v.findViewById(R.id.keyboard_six);
        keyboardSix.setOnClickListener(this);
        keyboardSeven = v.findViewById(R.id.keyboard_seven);
        keyboardSeven.setOnClickListener(this);
        keyboardEight = v.findViewById(R.id.keyboard_eight);
        keyboardEight.setOnClickListener(this);
        keyboardNine = v.findViewById(R.id.keyboard_nine);
        keyboardNine.setOnClickListener(this);
        mKeyboardDel = v.findViewById(R.id.keyboard_del);
        mKeyboardDel.setOnClickListener(this);
        mKeyboardBack = v.findViewById(R.id.keyboard_back);
        mKeyboardBack.setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key event reaching this view is offered to onKey before normal dispatch, so
        // hardware digits work wherever focus sits inside it. onKey returns false, so dispatch to
        // the children still happens.
        onKey(mKeyboard, event.getKeyCode(), event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Maps each on-screen key to its KeyboardEnum. The back key maps to cancel, not to a
        // digit.
        switch (v.getId()) {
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
            case R.id.keyboard_del:
                parseActionType(KeyboardEnum.del);
                break;
            case R.id.keyboard_back:
                parseActionType(KeyboardEnum.cancel);
                break;
        }
    }

    /**
     * add appends only while fewer than eight digits are held; a ninth digit is dropped without a
     * redraw or a check. delete removes the last digit if there is one and redraws even when the
     * entry is empty, which sends an empty string to the listener. cancel clears the entry, hides
     * the tip and tells the listener.
     */
    private void parseActionType(KeyboardEnum type) {
        switch (type.getType()) {
            case add:
                if (mList.size() < 8) {
                    mList.add(type.getValue());
                    updateUi();
                }
                break;
            case delete:
                if (mList.size() > 0) {
                    mList.remove(mList.size() - 1);
                }
                updateUi();
                break;
            case longClick:
                mList.clear();
                updateUi();
                break;
            case cancel:
                mList.clear();
                mMsgTips.setVisibility(GONE);
                if (mOnCheckPasswordListener != null) {
                    mOnCheckPasswordListener.onCancelPasswordLock();
                }
                break;
        }
    }

    private void updateUi() {
        Log.d("NumberLock", "原始密码长度：" + pwdLength);
        // The flag passed to checkPassword says whether a miss counts as an error: never for one
        // to three digits, for four to seven digits only once the count reaches pwdLength, and
        // always at eight. Example with pwdLength 6: at 4 digits 6 < 5 is false, and at 5 digits 6
        // < 6 is false, so misses stay silent. At 6 digits 6 < 7 is true, so a miss clears the
        // entry and counts. The listener is still asked at every length.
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
                checkPassword(pwdLength < 5);
                break;
            case 5:
                passwordLabel.setImageResource(R.mipmap.password_input_5);
                checkPassword(pwdLength < 6);
                break;
            case 6:
                passwordLabel.setImageResource(R.mipmap.password_input_6);
                checkPassword(pwdLength < 7);
                break;
            case 7:
                passwordLabel.setImageResource(R.mipmap.password_input_7);
                checkPassword(pwdLength < 8);
                break;
            case 8:
                passwordLabel.setImageResource(R.mipmap.password_input_8);
                checkPassword(true);
                break;
        }
    }

    private void checkPassword(boolean errorTips) {
        // Hiding the tip first removes an earlier error message as soon as the user types again.
        mMsgTips.setVisibility(GONE);
        StringBuilder inputPwd = new StringBuilder();
        for (int i = 0; i < mList.size(); i++) {
            inputPwd.append(mList.get(i));
        }
        if (mOnCheckPasswordListener != null) {
            // A match clears the digits and the dot image before success is reported.
            if (mOnCheckPasswordListener.onCheckPassword(inputPwd.toString())) {
                mList.clear();
                passwordLabel.setImageResource(android.R.color.transparent);
                if (mOnCheckPasswordListener != null) {
                    mOnCheckPasswordListener.onCheckSuccess();
                }
            } else {
                if (errorTips) {
                    mList.clear();
                    mMsgTips.setVisibility(VISIBLE);
                    mMsgTips.setText(R.string.screen_lock_password_error);
                    passwordLabel.setImageResource(android.R.color.transparent);
                    // Shakes the password line through -10, its current offset, 10 and its current
                    // offset again. Each run lasts 100 ms, and three repeats give four runs, about
                    // 400 ms.
                    float curTranslateX = mPasswordLine.getTranslationX();
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mPasswordLine, "translationX", -10, curTranslateX, 10, curTranslateX);
                    objectAnimator.setInterpolator(new LinearInterpolator());
                    objectAnimator.setRepeatCount(3);
                    objectAnimator.setDuration(100).start();
                    // Only misses that clear the entry reach the error counter.
                    doErrorCount();
                }
            }
        }
    }

    /**
     * Adds a stamp for each counted error. On the third stamp, a span under 120000 ms from the
     * oldest to the newest disables the keys for a countdown. Errors at 0, 40 and 100 s span 100 s
     * and lock; errors at 0, 70 and 130 s span 130 s and do not. In both cases only the oldest
     * stamp is then dropped, so two remain and the next error is measured from the older of those
     * two.
     */
    private void doErrorCount() {
        mErrorCount.add(System.currentTimeMillis());
        if (mErrorCount.size() == 3) {
            if (mErrorCount.get(mErrorCount.size() - 1) - mErrorCount.get(0) < 120000) {
                mMsgTips.setVisibility(VISIBLE);
                setKeyboardEnable(false);
                // interval emits 0 to 60 one second apart, the first after one second, so the tip
                // counts down from 60 to 0, and the keys come back at completion about 61 s later.
                // interval ticks off the main thread, so observeOn moves each step to the main
                // thread before views change. subscribe() starts the chain, and the do-operators
                // do the view work.
                Flowable.interval(1, TimeUnit.SECONDS)
                        .take(61)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(elapsedSeconds -> {
                            mMsgTips.setText(String.format(mContext.getString(R.string.screen_lock_error_too_many), (60 - elapsedSeconds)));
                        })
                        .doOnComplete(() -> {
                            mMsgTips.setVisibility(GONE);
                            setKeyboardEnable(true);
                        })
                        .doOnError(throwable -> {
                            mMsgTips.setVisibility(GONE);
                            setKeyboardEnable(true);
                            throwable.printStackTrace();
                        })
                        .subscribe();
            }
            mErrorCount.remove(0);
        }
    }

    private void setKeyboardEnable(boolean enable) {
        // Walks two levels. Each direct child of mKeyboard must be a ViewGroup row, since it is
        // cast without a check, and every TextView in a row is toggled. Views nested deeper are
        // not reached. Disabled keys also block hardware digits, because onKey checks
        // keyboardZero.
        for (int i = 0; i < mKeyboard.getChildCount(); i++) {
            ViewGroup linearLayout = (ViewGroup) mKeyboard.getChildAt(i);
            if (linearLayout != null && linearLayout.getChildCount() > 0) {
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    View textView = linearLayout.getChildAt(j);
                    if (textView instanceof TextView) {
                        textView.setEnabled(enable);
                    }
                }
            }
        }
    }

    public void setOnCheckPasswordListener(OnCheckPasswordListener onCheckPasswordListener) {
        mOnCheckPasswordListener = onCheckPasswordListener;
    }

    @Override
    public void updateViewStr() {
        // Only the two word labels are reloaded from resources. The digit keys and the tip stay as
        // they are.
        mKeyboardBack.setText(mContext.getString(R.string.keyboard_back));
        mKeyboardDel.setText(mContext.getString(R.string.keyboard_del));
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only ACTION_UP counts, so holding a key enters one digit. Only 0–9 are handled; delete
        // and back are reachable by click only. While the lockout has the keys disabled, hardware
        // digits are ignored too.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyboardZero.isEnabled()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    keyboardZero.requestFocus();
                    parseActionType(KeyboardEnum.zero);
                    break;
                case KeyEvent.KEYCODE_1:
                    keyboardOne.requestFocus();
                    parseActionType(KeyboardEnum.one);
                    break;
                case KeyEvent.KEYCODE_2:
                    keyboardTwo.requestFocus();
                    parseActionType(KeyboardEnum.two);
                    break;
                case KeyEvent.KEYCODE_3:
                    keyboardThree.requestFocus();
                    parseActionType(KeyboardEnum.three);
                    break;
                case KeyEvent.KEYCODE_4:
                    keyboardFour.requestFocus();
                    parseActionType(KeyboardEnum.four);
                    break;
                case KeyEvent.KEYCODE_5:
                    keyboardFive.requestFocus();
                    parseActionType(KeyboardEnum.five);
                    break;
                case KeyEvent.KEYCODE_6:
                    keyboardSix.requestFocus();
                    parseActionType(KeyboardEnum.six);
                    break;
                case KeyEvent.KEYCODE_7:
                    keyboardSeven.requestFocus();
                    parseActionType(KeyboardEnum.seven);
                    break;
                case KeyEvent.KEYCODE_8:
                    keyboardEight.requestFocus();
                    parseActionType(KeyboardEnum.eight);
                    break;
                case KeyEvent.KEYCODE_9:
                    keyboardNine.requestFocus();
                    parseActionType(KeyboardEnum.nine);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * onCheckPassword is asked with the whole entry after each change, including an empty string,
     * and returns whether it matches. onCheckSuccess follows a true answer, and
     * onCancelPasswordLock follows the back key.
     */
    public interface OnCheckPasswordListener {
        boolean onCheckPassword(String password);

        void onCheckSuccess();

        void onCancelPasswordLock();
    }
}
