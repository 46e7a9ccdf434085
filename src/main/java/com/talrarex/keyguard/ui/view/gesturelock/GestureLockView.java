/*
 * Draws one cell of a gesture-lock grid as a circle whose look depends on a three-state mode.
 * onMeasure fixes the centre and radius from the smaller side of the view. setMode stores a new
 * state and requests a redraw, so onDraw always paints the mode set most recently.
 */
package com.talrarex.keyguard.ui.view.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 单个手势九宫格
 */

public class GestureLockView extends View {
    /**
     * Starts idle, so the first draw shows only the outline until setMode is called.
     */
    private Mode mCurrentStatus = Mode.STATUS_NO_FINGER; // 当前状态
    private final static int M_COLOR_NO_FINGER = 0xff70e2d3; // 未手指触摸或者未抬起为初始设置,（中间小圆点及宫格的边框颜色）
    private final static int M_COLOR_FINGER_ON = 0xff70e2d3; // 手指触摸之后的颜色，包括正确和错误 （中间小圆点及宫格的边框颜色）
    private static final int M_COLOR_FINGER_UP_ERROR = 0xff70e2d3; // 手指抬起之后的颜色 -- 错误（中间小圆点及宫格的边框颜色）
    private static final int M_COLOR_FINGER_UP_CORRECT = 0xff70e2d3;

    private static final int STROKE_WIDTH = 2; // 画线线宽（个位）
    private static final float INNER_CIRCLE_RADIUS = 12F; // 中间小圆的半径
    private static final int COLOR_NORMAL_BG = android.R.color.transparent; // 背景

    private final int mColorSelectedBg = Color.parseColor("#282828"); // 手指触摸后或抬起后宫格的背景颜色

    private int mCenterX; // 圆心坐标
    private int mCenterY;
    private int mRadius; // 圆半径
    /**
     * One paint is reused for every shape, so each step sets style and colour before drawing; a
     * stroke width set in the finger branch stays on it afterwards.
     */
    private Paint mPaint; // 画笔

    public GestureLockView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 在重写方法里指定View的大小,也就是我们在布局文件里配置的自定义的View的宽和高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the spec sizes are read, not the measured dimensions chosen by the parent.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 圆的X、Y坐标
        width = width < height ? width : height;
        // The smaller side is used so the circle fits the square, e.g. 100 by 120 gives centre
        // (50, 50) and radius 49.
        mCenterY = mCenterX = width / 2;
        // 圆半径
        mRadius = width / 2;
        // Keeps the outline one pixel inside the edge of the square.
        mRadius--;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (mCurrentStatus) {
            case STATUS_NO_FINGER:
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(M_COLOR_NO_FINGER);
                // 画圆圈
                canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
                // The fill uses radius minus STROKE_WIDTH / 2, which is one pixel with the integer
                // division here.
                mPaint.setStyle(Paint.Style.FILL);
                // 设置圆心背景颜色
                mPaint.setColor(getContext().getColor(COLOR_NORMAL_BG));
                // 画圆
                canvas.drawCircle(mCenterX, mCenterY, mRadius - STROKE_WIDTH / 2, mPaint);
                break;

            case STATUS_FINGER_ON:
            case STATUS_FINGER_UP:
                // Touched and lifted states share one drawing path.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mColorSelectedBg);
                canvas.drawCircle(mCenterX, mCenterY, mRadius - STROKE_WIDTH / 2, mPaint);
                // 画中间的圆
                mPaint.setColor(M_COLOR_FINGER_ON);
                // The dot keeps a fixed 12 pixel radius whatever the cell size.
                canvas.drawCircle(mCenterX, mCenterY, INNER_CIRCLE_RADIUS, mPaint);
                // 画外面的大圆及边框
                if (GestureLockViewGroup.isCorrect) {
                    mPaint.setColor(M_COLOR_FINGER_ON);
                } else {
                    mPaint.setColor(M_COLOR_FINGER_ON);
                }
                mPaint.setStyle(Paint.Style.STROKE);
                // 线宽
                mPaint.setStrokeWidth(STROKE_WIDTH);
                canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
                break;
        }
    }

    public void setMode(Mode mode) {
        this.mCurrentStatus = mode;
        // Schedules onDraw so the new mode shows on the next frame.
        invalidate();
    }

    enum Mode {
        STATUS_NO_FINGER, STATUS_FINGER_ON, STATUS_FINGER_UP;
    }

}
