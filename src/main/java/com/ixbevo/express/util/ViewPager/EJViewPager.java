package com.ixbevo.express.util.ViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of an article's images, inside the pager of articles.
 */
public class EJViewPager extends ViewPager {
    public EJViewPager(Context context) {
        super(context);
    }

    public EJViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
