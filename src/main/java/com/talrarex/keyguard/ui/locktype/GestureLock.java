/*
 * Gesture-pattern lock screen: a pattern view, a tip line and a cancel button, inflated from a
 * layout into this frame. The expected pattern is set through setMatchStr and checked by
 * GestureLockViewGroup, which reports drawing progress and results through GestureEventListener. A
 * match updates the tip, resets the pattern and calls onMatched. A miss shows an error and goes to
 * doErrorCount, which disables the pattern for a sixty-second countdown after three misses within
 * two minutes. A single GestureLockListener receives both the cancel and the match callbacks.
 */
package com.talrarex.keyguard.ui.locktype;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrarex.keyguard.R;
import com.talrarex.keyguard.ui.view.gesturelock.GestureLockViewGroup;
import com.talrarex.keyguard.ui.view.gesturelock.listener.GestureEventListener;
import com.talrarex.keyguard.ui.view.interfaces.IRefreshStrView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GestureLock extends FrameLayout implements IRefreshStrView {
    private static final String TAG = "GestureLock";

    private Context mContext;

    private GestureLockViewGroup mGestureLockViewGroup;

    private TextView tvTips;

    private TextView btnCancel;

    /**
     * Despite its setter's name, this listener is told about a match as well as a cancel. It may
     * be null, and each call checks for that.
     */
    private GestureLockListener mGestureLockListener;

    /**
     * Timestamps in milliseconds of recent misses, never more than three at a time.
     */
    private ArrayList<Long> mErrorCount = new ArrayList<>(3);

    public GestureLock(Context context) {
        super(context);
        mContext = context;
        initView();
        initGesture();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_gesture_lock, this);
    }

    /**
     * The views must be found before initAction and gestureEventListener attach listeners to them.
     */
    private void initGesture() {
        tvTips = findViewById(R.id.tv_tips);
        btnCancel = findViewById(R.id.btn_cancel);
        mGestureLockViewGroup = findViewById(R.id.gesture_lock);
        initAction();
        gestureEventListener();

    }

    private void initAction() {
        btnCancel.setOnClickListener(v -> {
            if (mGestureLockListener != null) {
                mGestureLockListener.onCancel();
            }
        });
    }

    public void setMatchStr(String matchStr) {
        mGestureLockViewGroup.setPassword(matchStr);
    }

    private void gestureEventListener() {
        mGestureLockViewGroup.setGestureEventListener(new GestureEventListener() {
            @Override
            public void onConnecting() {
                tvTips.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tvTips.setText(R.string.gesture_lock_finger_up_tip);
            }

            @Override
            public void onGestureEvent(boolean matched) {
                if (matched) {
                    tvTips.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    tvTips.setText(R.string.gesture_lock_unlocked);
                    mGestureLockViewGroup.resetView();
                    if (mGestureLockListener != null) {
                        mGestureLockListener.onMatched();
                    }
                } else {
                    tvTips.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    tvTips.setText(R.string.gesture_lock_gesture_error);
                    doErrorCount();
                }
            }
        });
    }

    /**
     * Adds a stamp for each miss. On the third stamp, a span under 120000 ms from the oldest to
     * the newest starts a lockout, and the list is emptied when the lockout ends. Otherwise the
     * oldest stamp is dropped and the window slides. Example: misses at 0, 50 and 130 s span 130
     * s, so the 0 s stamp goes. A fourth miss at 150 s then spans 100 s from the 50 s stamp and
     * locks.
     */
    private void doErrorCount() {
        mErrorCount.add(System.currentTimeMillis());
        if (mErrorCount.size() == 3) {
            if (mErrorCount.get(mErrorCount.size() - 1) - mErrorCount.get(0) < 120000) {
                tvTips.setVisibility(VISIBLE);
                mGestureLockViewGroup.setEnabled(false);
                // interval emits 0 to 60 one second apart, the first after one second, so the tip
                // counts down from 60 to 0. Completion, about 61 s after the lockout starts,
                // restores the tips, clears the stamps and re-enables the pattern. observeOn moves
                // the ticks to the main thread before any view is touched.
                Flowable.interval(1, TimeUnit.SECONDS)
                        .take(61)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(elapsedSeconds -> {
                            tvTips.setText(String.format(mContext.getString(R.string.screen_lock_error_too_many), (60 - elapsedSeconds)));
                        }, throwable -> {
                            resetStatus();
                            mErrorCount.clear();
                            mGestureLockViewGroup.setEnabled(true);
                            throwable.printStackTrace();
                        }, () -> {
                            resetStatus();
                            mErrorCount.clear();
                            mGestureLockViewGroup.setEnabled(true);
                        });
            } else {
                mErrorCount.remove(0);
            }
        }
        // The drawn pattern is cleared after every miss, including during a lockout.
        mGestureLockViewGroup.resetView();
    }

    public void setOnCancelClickListener(GestureLockListener gestureLockListener) {
        mGestureLockListener = gestureLockListener;
    }

    @Override
    public void updateViewStr() {
        tvTips.setText(R.string.gesture_lock_tips);
        tvTips.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        btnCancel.setText(R.string.btn_cancel);
    }

    /**
     * Restores the default tip text, its white colour and the cancel label, then clears the
     * pattern.
     */
    public void resetStatus() {
        updateViewStr();
        mGestureLockViewGroup.resetView();
    }

    public interface GestureLockListener {
        void onCancel();

        void onMatched();
    }

}
