/*
 * Forwards every scroll position change to one optional listener after ScrollView has handled it.
 */
package com.ixbevo.express.util.ScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to an EJScrollViewListener.
 */
public class EJScrollView extends ScrollView {
    /**
     * Holds at most one listener; a new call replaces it and null stops the reports.
     */
    private EJScrollViewListener scrollViewListener;

    public EJScrollView(Context context) {
        super(context);
    }

    public EJScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(EJScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Passes both the current and the previous offsets, so the listener can work out the
        // direction and distance.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
