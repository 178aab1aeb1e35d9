/*
 * Callback taking an EJScrollView with its new and previous scroll coordinates.
 */
package com.ixbevo.express.util.ScrollView;

public interface EJScrollViewListener {
    public void onScrollChanged(EJScrollView scrollView,
                                int x, int y,
                                int old_x, int old_y);
}
