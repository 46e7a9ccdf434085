/*
 * Turns a finger trace over nine cells into a gesture string and checks it against a stored
 * password. onMeasure and onLayout make the board square and centre each cell in its third of the
 * board. onTouchEvent collects cells in the order they are touched, changes their modes and
 * extends a path through their centres. On lift-up it compares the joined numbers with the
 * password, stores the result in the static flag and tells the listener. dispatchDraw paints the
 * path over the cells, plus a loose segment from the last cell to the finger.
 */
package com.talrarex.keyguard.ui.view.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.talrarex.keyguard.ui.view.gesturelock.listener.GestureEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势九宫格: a 3x3 board of GestureLockView cells, numbered 1-9 row by row. A drawn gesture is the
 * numbers of the cells it passes, in order, joined.
 */
public class GestureLockViewGroup extends ViewGroup {
    private static final int COUNT = 3;
    private static final int LINE_COLOR = 0xff70e2d3;
    private static final int LINE_WIDTH = 6;

    /**
     * Whether the last gesture matched; the cells read it when they draw.
     */
    public static boolean isCorrect;

    private GestureLockView[] mGestureLockViews = new GestureLockView[COUNT * COUNT];
    /**
     * Holds cell numbers 1-9, not array indexes, in the order touched; the contains check keeps a
     * cell from being chosen twice.
     */
    private List<Integer> mChoose = new ArrayList<>();
    /**
     * The check needs at least one chosen cell, and the joined numbers are never empty, so no
     * gesture matches until setPassword is called.
     */
    private String mPassword = "";
    private GestureEventListener mGestureEventListener;
    private Paint mPaint;
    private Path mPath = new Path();
    /**
     * Centre of the last chosen cell, where the loose segment starts; mTargetX and mTargetY are
     * its other end, at the finger while drawing and back on this centre after lift-up.
     */
    private float mLastX;
    private float mLastY;
    private float mTargetX;
    private float mTargetY;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(LINE_WIDTH);
        mPaint.setColor(LINE_COLOR);
        setWillNotDraw(false);
        for (int i = 0; i < mGestureLockViews.length; i++) {
            // Cells are created here in index order 0-8, the same order that onLayout places and
            // getCellIndexAt searches.
            mGestureLockViews[i] = new GestureLockView(context);
            addView(mGestureLockViews[i]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller offered size becomes the side, so the board is square: a 300 by 400 offer
        // measures 300 by 300.
        int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int cellSpec = MeasureSpec.makeMeasureSpec(cellSide(side), MeasureSpec.EXACTLY);
        for (GestureLockView view : mGestureLockViews) {
            view.measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(side, side);
    }

    /**
     * Each cell takes two thirds of its square of the board, centred in it.
     */
    private int cellSide(int side) {
        // The division order matters: side 300 gives 300/3*2/3 = 66, and side 310 gives 103*2/3 =
        // 68.
        return side / COUNT * 2 / 3;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed from the layout bounds; with side 300, square is 100, cell is 66 and margin
        // is (100-66)/2 = 17, so the centre cell, index 4, spans 117 to 183 both ways.
        int side = Math.min(r - l, b - t);
        int square = side / COUNT;
        int cell = cellSide(side);
        int margin = (square - cell) / 2;
        // Index i goes to column i % 3 and row i / 3, which is what makes the cell numbers run 1-9
        // row by row.
        for (int i = 0; i < mGestureLockViews.length; i++) {
            int left = i % COUNT * square + margin;
            int top = i / COUNT * square + margin;
            mGestureLockViews[i].layout(left, top, left + cell, top + cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled board still consumes the touch, so nothing behind it reacts, and its state
        // stays unchanged.
        if (!isEnabled()) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always starts from a cleared board, even while the previous result
                // is still showing.
                resetView();
                // fall through: the first touch may already be on a cell
            case MotionEvent.ACTION_MOVE:
                int index = getCellIndexAt(x, y);
                // Only a cell under the current touch point is added; a cell skipped between two
                // move samples is not filled in, and a revisited cell is ignored.
                if (index != -1 && !mChoose.contains(index + 1)) {
                    GestureLockView cell = mGestureLockViews[index];
                    mChoose.add(index + 1);
                    // The mode change marks the cell as selected; the first cell starts the path,
                    // and each later one adds a straight segment between centres.
                    cell.setMode(GestureLockView.Mode.STATUS_FINGER_ON);
                    float centerX = (cell.getLeft() + cell.getRight()) / 2f;
                    float centerY = (cell.getTop() + cell.getBottom()) / 2f;
                    if (mChoose.size() == 1) {
                        mPath.moveTo(centerX, centerY);
                        if (mGestureEventListener != null) {
                            // Fires once per gesture, on its first cell.
                            mGestureEventListener.onConnecting();
                        }
                    } else {
                        mPath.lineTo(centerX, centerY);
                    }
                    mLastX = centerX;
                    mLastY = centerY;
                }
                // The loose end follows the finger on every move, even over gaps between cells.
                mTargetX = x;
                mTargetY = y;
                break;
            case MotionEvent.ACTION_UP:
                // A lift-up with no cell touched is not a gesture: there is no check and no
                // listener call.
                if (mChoose.isEmpty()) {
                    break;
                }
                // The order must match exactly: cells 1, 2, 3, 5 give "1235", and the reverse
                // trace gives "5321".
                isCorrect = mPassword.equals(getChosenString());
                // isCorrect is set before this, so the cells find the result when they redraw in
                // their up state.
                for (int number : mChoose) {
                    mGestureLockViews[number - 1].setMode(GestureLockView.Mode.STATUS_FINGER_UP);
                }
                // Pulling the loose end back onto the last centre gives the segment zero length,
                // leaving only the path.
                mTargetX = mLastX;
                mTargetY = mLastY;
                if (mGestureEventListener != null) {
                    // Called after the board shows its final state.
                    mGestureEventListener.onGestureEvent(isCorrect);
                }
                break;
        }
        // Every handled event, including ignored moves, requests a redraw.
        invalidate();
        // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP events that
        // follow.
        return true;
    }

    private String getChosenString() {
        StringBuilder builder = new StringBuilder();
        for (int number : mChoose) {
            builder.append(number);
        }
        return builder.toString();
    }

    private int getCellIndexAt(float x, float y) {
        for (int i = 0; i < mGestureLockViews.length; i++) {
            GestureLockView cell = mGestureLockViews[i];
            // Tests the point against the laid-out bounds, which are in this view's coordinates
            // like the event's x and y; the margins between cells hit nothing.
            if (x >= cell.getLeft() && x < cell.getRight() && y >= cell.getTop() && y < cell.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // super draws the cells first, so the line goes on top of them.
        super.dispatchDraw(canvas);
        // Nothing is drawn before the first cell; the loose segment is drawn on its own because
        // the path ends at a centre, not at the finger.
        if (!mChoose.isEmpty()) {
            canvas.drawPath(mPath, mPaint);
            canvas.drawLine(mLastX, mLastY, mTargetX, mTargetY, mPaint);
        }
    }

    /**
     * Clears the selection and the line.
     */
    public void resetView() {
        // Clears only the trace and the cell modes; the password and isCorrect stay as they are.
        mChoose.clear();
        mPath.reset();
        for (GestureLockView view : mGestureLockViews) {
            view.setMode(GestureLockView.Mode.STATUS_NO_FINGER);
        }
        invalidate();
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setGestureEventListener(GestureEventListener gestureEventListener) {
        mGestureEventListener = gestureEventListener;
    }
}
