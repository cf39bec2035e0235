/*
 * Tracks whether a second finger is on the layout without ever stealing events itself, since
 * onInterceptTouchEvent only records state and returns RelativeLayout's own answer. The flag turns
 * on at a secondary pointer down and off at a secondary pointer up, the final up or a cancel, and
 * children such as DragImageView read it through intercept() to drop touches during multi-touch.
 */
package com.talsavel.jyelves.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DLayout extends RelativeLayout {

    private boolean intercept;

    public DLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Masking strips the pointer index bits, so secondary pointer actions match their
        // constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                intercept = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                intercept = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                intercept = false;
                break;

        }

        return super.onInterceptTouchEvent(event);
    }

    public boolean intercept(){
        return intercept;
    }
}
