/*
 * A ViewPager whose page swiping can be switched off: while swipeLocked is true it neither handles
 * nor intercepts touches and reports that it cannot scroll horizontally.
 */
package com.app.LiveGPSTracker.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {
    /**
     * False by default, so swiping works until setSwipeLocked(true) is called.
     */
    private boolean swipeLocked;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null)
            return false;

        // An IndexOutOfBoundsException from the base handling is printed and the event is treated
        // as unhandled.
        try {
            if (this.swipeLocked)
                return false;
            else
                return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from the base interception is printed and the touch is left
        // to the children.
        try {
            if (this.swipeLocked)
                return false;
            else
                return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean canScrollHorizontally(int d) {
        // Reporting no horizontal scroll while locked lets parents and nested views treat the
        // pager as fixed.
        return (!swipeLocked && super.canScrollHorizontally(d));
    }

    public boolean getSwipeLocked (){
        return swipeLocked;
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked=swipeLocked;
    }
}
