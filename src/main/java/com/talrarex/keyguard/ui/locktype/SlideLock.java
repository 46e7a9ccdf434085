/*
 * Slide-to-unlock view that inflates a layout holding a HorizontalSlideView into this
 * RelativeLayout and passes a lock listener on to it. All three constructors, used from code and
 * from XML, inflate the same layout and then look up the slide view.
 */
package com.talrarex.keyguard.ui.locktype;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrarex.keyguard.R;
import com.talrarex.keyguard.ui.widget.HorizontalSlideView;

public class SlideLock extends RelativeLayout {

    private View mView;

    private HorizontalSlideView slideLockView;

    public SlideLock(Context context) {
        super(context);
        // With this as the root, inflate attaches the layout and returns this, so mView is the
        // view itself.
        mView = LayoutInflater.from(context).inflate(R.layout.layout_screen_slide_lock, this);
        initView();
    }

    public SlideLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = LayoutInflater.from(context).inflate(R.layout.layout_screen_slide_lock, this);
        initView();
    }

    public SlideLock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mView = LayoutInflater.from(context).inflate(R.layout.layout_screen_slide_lock, this);
        initView();
    }

    private void initView() {
        // The layout must contain slide_lock_view, or slideLockView stays null and setLockListener
        // throws.
        slideLockView = mView.findViewById(R.id.slide_lock_view);
    }

    /**
     * Forwards the listener to the slide view inflated in the constructor.
     */
    public void setLockListener(HorizontalSlideView.OnLockListener lockListener) {
        slideLockView.setLockListener(lockListener);
    }
}
