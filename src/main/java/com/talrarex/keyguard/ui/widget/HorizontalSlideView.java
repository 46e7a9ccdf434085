/*
 * Draws a draggable lock icon that the user slides down the view's height to unlock, with a
 * background strip drawn below it. mLocationY, the icon's top edge, is set by touch events and by
 * the reset animation, and read by onDraw and the hit test. A drag must start on the icon. Passing
 * the bottom limit during a move calls onOpenLockSuccess and snaps the icon back to the top, while
 * releasing early animates it back over 300 ms.
 */
package com.talrarex.keyguard.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrarex.keyguard.R;

public class HorizontalSlideView extends View {

    private static final String TAG = "HorizontalSlideView";
    private Paint mPaint;
    private OnLockListener mLockListener;
    /**
     * 锁背景的bitmap
     */
    private Bitmap mLockBgBitmap;

    /**
     * 锁的bitmap
     */
    private Bitmap mLockedBitmap;
    /**
     * 解锁的bitmap
     */
    private Bitmap mUnLockBitmap;

    /**
     * Bitmap的高度
     */
    private float mLockDrawableHeight;

    /**
     * 滑动的的坐标
     */
    private float mLocationY;

    /**
     * 是否可拖动
     */
    private boolean mIsDraggable = false;
    /**
     * Lets a move go 5 px past the unlock limit; without this margin, resetLocationY would clamp
     * exactly to the limit and the strict greater-than test in ACTION_MOVE could never pass.
     */
    private int unlockOvershootPx = 5;

    private int mLockedDrawableId;

    private int mUnLockDrawableId;

    private int mLockDrawableBgId;

    public HorizontalSlideView(Context context) {
        this(context, null);
    }

    public HorizontalSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the icon ids from XML attributes and falls back to the built-in mipmaps when they
        // are unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSlideView,
                defStyleAttr, 0);

        mLockedDrawableId = typedArray.getResourceId(R.styleable.HorizontalSlideView_lockedIcon,
                R.mipmap.screen_locked_icon);
        mUnLockDrawableId = typedArray.getResourceId(R.styleable.HorizontalSlideView_unlockIcon,
                R.mipmap.screen_unlock_icon);

        mLockDrawableBgId = typedArray.getResourceId(R.styleable.HorizontalSlideView_lockBackground,
                R.mipmap.screen_lock_icon_slide_bg);
        typedArray.recycle();

        if (mLockedDrawableId == -1) {
            throw new RuntimeException("未设置滑动解锁图片");
        }
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true); //抗锯齿
        mPaint.setFilterBitmap(true); //对位图进行滤波处理

        mLockedBitmap = BitmapFactory.decodeResource(context.getResources(), mLockedDrawableId);
        mUnLockBitmap = BitmapFactory.decodeResource(context.getResources(), mUnLockDrawableId);
        mLockBgBitmap = BitmapFactory.decodeResource(context.getResources(), mLockDrawableBgId);

        // The locked icon's height sets all the drag geometry; the hit test also uses it as the
        // width, so the icon is treated as square.
        mLockDrawableHeight = mLockedBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //初始化高度
        if (mLocationY <= 0) {
            // A position of 0 or less, including the start and every snap back to the top, is
            // drawn as 1.
            mLocationY = 1;
        }

        // Crops the background from mLocationY down to its bottom and draws that piece from the
        // icon's vertical centre, so the visible trail shortens as the icon descends.
        Bitmap bitmapMask = Bitmap.createBitmap(mLockBgBitmap, 0, (int) mLocationY,
                mLockBgBitmap.getWidth(), mLockBgBitmap.getHeight() - (int) mLocationY);

        canvas.drawBitmap(bitmapMask, 0, (int) mLocationY + mLockDrawableHeight / 2, mPaint);

        //开锁的最大高度为以后固定的高度-锁的高
        float unLockSuccessY = getHeight() - mLockDrawableHeight;

        //绘制锁图标
        if (mLocationY < 0) {
            canvas.drawBitmap(mLockedBitmap, 0, 0, mPaint);
        } else if (mLocationY >= unLockSuccessY) {
            // At or past the limit the unlock icon is drawn pinned at the limit, so the 5 px
            // overshoot never shows.
            canvas.drawBitmap(mUnLockBitmap, 0, unLockSuccessY, mPaint);
        } else {
            canvas.drawBitmap(mLockedBitmap, 0, mLocationY , mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //判断是否点击在滑动图标上,
                float startX = event.getX(); //获取点击的坐标
                float startY = event.getY();

                // The hit test uses the icon's current position, so a drag can start only where
                // the icon is drawn.
                if (isTouchLock(startX, startY)) {
                    // Centres the icon on the finger; a touch at y 60 with an 80 px icon puts the
                    // top at 20.
                    mLocationY = startY - mLockDrawableHeight / 2; //重新定位锁的位置，相当于以中心位点
                    mIsDraggable = true;
                    invalidate();
                } else {
                    mIsDraggable = false;
                }
                // Returns true on every down so this view keeps receiving the move and up events
                // of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDraggable) return true; //不可滑动直接跳出
                // Example: with a view 400 px high and an 80 px icon, the limit is 320 and moves
                // are clamped to 325; a finger at y 400 gives 360, which is clamped to 325, is
                // past 320 and unlocks.
                float unLockHeight = getHeight() - mLockDrawableHeight;
                resetLocationY(event.getY(), unlockOvershootPx + unLockHeight);
                invalidate();

                if (mLocationY > unLockHeight) { //解锁成功
                    // Stops dragging before notifying, so later moves of the same gesture are
                    // ignored and the up event skips the reset animation.
                    mIsDraggable = false; //停止滑动
                    if (mLockListener != null) {
                        mLockListener.onOpenLockSuccess();
                    }
                    mLocationY = 0;
                    invalidate();
                }

                return true;
            case MotionEvent.ACTION_UP:
                if (!mIsDraggable) return true;
                // Only a drag that did not unlock is animated back.
                resetLock();
                break;
        }
        // The up event after a reset, and all other actions, fall through to View's default
        // handling.
        return super.onTouchEvent(event);
    }

    private void resetLock() {
        // Animates from wherever the icon was released up to the top, redrawing on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mLocationY, 0);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLocationY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * 根据当前滑动的坐标修改锁的位置，
     * 但是不能让锁滑出当前View的范围
     *
     * @param moveY //当前滑动坐标
     */
    private void resetLocationY(float moveY, float baseHeight) {
        //当前坐标-锁高的一半
        mLocationY = moveY - mLockDrawableHeight / 2;

        //如果为负则设置为0
        if (mLocationY < 0) {
            // Clamped to the range 0 to baseHeight; a finger at y 10 with an 80 px icon gives -30,
            // which becomes 0.
            mLocationY = 0;
        } else if (mLocationY >= baseHeight) {
            //如果超出边界
            mLocationY = baseHeight;
        }
    }

    /**
     * 判断点击位置是否在滑动图标上
     */
    private boolean isTouchLock(float x, float y) {
        //圆心坐标
        float centerY = mLocationY + mLockDrawableHeight / 2;
        // Centre and radius both come from the icon height; for an 80 px icon with its top at 1,
        // the circle is centred at (40, 41) with radius 40, so a touch at (40, 60) is 19 px away
        // and counts as a hit.
        float centerX = mLockDrawableHeight / 2;

        //点击位置x坐标和圆心的x坐标的距离
        float distanceX = x - centerX;
        //点击位置y坐标和圆心的y坐标的距离
        float distanceY = y - centerY;
        //按照勾股定理计算点击位置与圆心的直线距离
        float distanceSquared = distanceX * distanceX + distanceY * distanceY;
        //判断点击位置是否在圆内
        return distanceSquared < (mLockDrawableHeight / 2 * mLockDrawableHeight / 2);
    }


    /**
     * Called once per successful drag, from onTouchEvent during ACTION_MOVE, before the icon snaps
     * back.
     */
    public interface OnLockListener {
        void onOpenLockSuccess();
    }

    public void setLockListener(OnLockListener lockListener) {
        mLockListener = lockListener;
    }
}
