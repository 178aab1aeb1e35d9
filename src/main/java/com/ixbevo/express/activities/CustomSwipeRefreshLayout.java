/*
 * Lets a screen switch pull-to-refresh on and off by gating touch interception; when off, touches
 * go to the children and no refresh gesture starts.
 */
package com.ixbevo.express.activities;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SwipeRefreshLayout whose pull to refresh works only while setbRefresh(true).
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean bRefresh = true;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setbRefresh(boolean bRefresh) {
        this.bRefresh = bRefresh;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits: with bRefresh false the parent's interception logic never runs.
        return bRefresh && super.onInterceptTouchEvent(ev);
    }
}
