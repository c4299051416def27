/*
 * Makes taps on the pager itself reach its OnClickListener: every touch the pager handles is fed
 * to a GestureDetector, whose single-tap callback calls performClick.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager whose OnClickListener fires on a tap that no page took, where a plain ViewPager
 * swallows it.
 */
public class ClickableViewPager extends ViewPager {
    private GestureDetector mTapDetector;

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector only watches the stream and its result is dropped. super still gets every
        // event, so swiping between pages works as before.
        mTapDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
