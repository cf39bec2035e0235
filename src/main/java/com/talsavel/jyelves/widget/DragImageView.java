/*
 * Image that can be dragged around its DLayout parent after a press and dropped onto a center
 * view. dispatchTouchEvent runs first for each event: it drops every touch while the parent
 * reports multi-touch, and it arms a delayed runnable whose firing turns on drag mode with a
 * vibration, a shake and bring-to-front. onTouch, reached next through the touch listener, records
 * start and center bounds on down and moves and clamps the view while dragging. On up it reports a
 * drop inside the center and restores the start bounds. setCenter and setDragCenterListener must
 * both be called before touches arrive.
 */
package com.talsavel.jyelves.widget;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.abs.IDragCenterListener;
import com.talsavel.jyelves.util.MLog;

/**
 * Becomes draggable only after a long press. While dragged, it follows the finger inside the
 * screen and parent bounds. On release inside the center view, it reports its id; either way it
 * snaps back to where the drag began.
 */
public class DragImageView extends ImageView implements View.OnTouchListener {

    private int screenWidth;
    private int screenHeight;

    private IDragCenterListener mDragListener;


    /**
     * Bounds from the latest move; ACTION_UP tests these against the center, not the view's
     * current position.
     */
    private int left, top, right, bottom;
    /**
     * Bounds at touch down, restored on release.
     */
    private int initLeft, initTop, initRight, initBottom;

    /**
     * Center view's bounds in parent coordinates, captured at each touch down.
     */
    private int centerTop, centerLeft, centerRight, centerBottom;
    /**
     * Raw screen coordinates of the previous event, used to compute each move's delta.
     */
    private int lastX, lastY;

    private View centerView;
    private boolean isDrag = false;//表示是否正在拖动
    private final Context mContext;

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        // The usable height drops a fixed 50 pixels, so on a 1920-pixel-high screen the bottom
        // clamp is 1870.
        this.screenHeight = dm.heightPixels - 50;

        setOnTouchListener(this);
    }

    /**
     * Touch-down position in view coordinates, used only to detect movement beyond TOUCH_SLOP.
     */
    private int mLastMotionX;
    private int mLastMotionY;

    private boolean isReleased;
    private boolean isMoved;
    /**
     * Counts posted long-press runnables that have not yet run; only the run that brings it to
     * zero can start a drag, so with two pending the first only drops it to 1 and does nothing.
     */
    private int mCounter;

    private Runnable mLongPressRunnable = new Runnable() {
        public void run() {
            mCounter--;

            if (mCounter <= 0) {
                // This implementation should make ‘Touch’ event as a trigger
                // condition of ‘LongPress’ event.
                if (!isReleased && !isMoved) {
                    performLongPress();
                }
            }

        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The parent must be a DLayout or this cast throws; while it reports a second finger,
        // returning false rejects the event, so neither this bookkeeping nor onTouch sees it.
        if (((DLayout) getParent()).intercept()) {
            return false;
        }

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // Unlike DLayout this switches on the raw action, so secondary pointer actions match no
        // case.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                mCounter++;
                isReleased = false;
                isMoved = false;

                // The runnable fires 10 ms later, and by then the press must still be down and
                // within TOUCH_SLOP for drag mode to start.
                postDelayed(mLongPressRunnable, 10);
                break;

            case MotionEvent.ACTION_MOVE:

                if (!isMoved) {
                    // Movement is measured from the down point: with TOUCH_SLOP 20, a shift of 21
                    // pixels on either axis marks the press as moved.
                    if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
                            || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
                        isMoved = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                isReleased = true;
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    private void performLongPress() {
        MLog.e("FFF", "onLongPress");

        // The guard keeps a repeated trigger from vibrating again during one drag.
        if (!isDrag) {
            isDrag = true;
            performVibrator();
        }
    }

    private void performVibrator() {
        Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mVibrator.vibrate(new long[]{0, 200}, -1);  //执行震动，第一个参数指定震动模式，-1 表示只震动一次
        startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
        // bringToFront raises the icon above its siblings so it is not drawn under them while
        // dragged.
        bringToFront();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start and center bounds are taken on every down, even if no drag follows, so the
                // center view must be set by then.
                initLeft = v.getLeft();
                initTop = v.getTop();
                initRight = v.getRight();
                initBottom = v.getBottom();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                centerLeft = centerView.getLeft();
                centerTop = centerView.getTop();
                centerRight = centerView.getRight();
                centerBottom = centerView.getBottom();

                MLog.e("FFF", "CENTER-POSITION-->" + centerTop + " " + centerLeft + " " + centerRight + " " + centerBottom);

                break;

            case MotionEvent.ACTION_MOVE:

                // Until the long-press runnable enables drag, moves leave the view where it is.
                if (!isDrag)
                    break;

                // Raw coordinates are used because the view itself moves, which would shift
                // view-relative coordinates under the finger.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                left = v.getLeft() + dx;
                top = v.getTop() + dy;
                right = v.getRight() + dx;
                bottom = v.getBottom() + dy;

                // 设置不能出界
                if (left < 0) {
                    left = 0;
                    right = left + v.getWidth();
                }

                // Each clamp pins one edge and recomputes the other from the view's size, so the
                // size stays intact: with width 100 and right 1130 on a 1080-wide screen, right
                // becomes 1080 and left 980.
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - v.getWidth();
                }

                if (top < 0) {
                    top = 0;
                    bottom = top + v.getHeight();
                }

                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - v.getHeight();
                }

                // After the screen clamp, the bottom is also held to the parent's height, which
                // can be shorter than the screen.
                int parentBottom = ((DLayout) v.getParent()).getHeight();
                if (bottom > parentBottom) {
                    bottom = parentBottom;
                    top = bottom - v.getHeight();
                }

                // layout() places the view directly without changing its layout params, so a later
                // layout pass of the parent can put it back at its declared position.
                v.layout(left, top, right, bottom);

                // Moving the reference point after each move keeps every delta incremental.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                break;

            case MotionEvent.ACTION_UP:
                if (!isDrag)
                    break;

                //判断视图是否在中心区域之内
                if (left > centerLeft && top > centerTop && right < centerRight && bottom < centerBottom) {
                    MLog.e("FFF", "IS IN CENTER !!!");
                    // The drop counts only when all four edges lie strictly inside the center's
                    // bounds, so an icon flush with a center edge misses; mDragListener must be
                    // set or this call throws.
                    mDragListener.dragInCenter(getId());
                }

                // The start bounds are restored whether or not the drop hit the center.
                v.layout(initLeft, initTop, initRight, initBottom);
                isDrag = false;

                break;

        }

        // Returning ImageView's own onTouchEvent result keeps its normal press and click handling
        // running alongside the drag.
        return super.onTouchEvent(event);
    }

    /**
     * Pixel distance a press may move before it no longer counts as a long press.
     */
    private static final int TOUCH_SLOP = 20;

    public void setCenter(View center) {
        this.centerView = center;
    }

    public void setDragCenterListener(IDragCenterListener listener) {
        this.mDragListener = listener;
    }


}
