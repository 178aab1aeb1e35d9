/*
 * Draws one dot per adapter page of the attached ViewPager, filling the current page's dot with a
 * second paint. It registers itself as a page change listener on the pager, tracks the selected
 * page in onPageSelected, and forwards every page event to an optional outer listener set through
 * setOnPageChangeListener.
 */
package com.ixbevo.express.util.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of its ViewPager, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(0xFFB0BEC5);
        currentPaint.setColor(0xFFC62828);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 0 with no pager or no adapter, so nothing is drawn before setViewPager.
     */
    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // Height 40 gives radius 10: dots 20 wide with centers 40 apart. With 3 pages the row
        // spans (3*2-1)*20 = 100, so on a width of 300 the first center is (300-100)/2+10 = 110,
        // then 150 and 190.
        float radius = getHeight() / 4f;
        float left = (getWidth() - (count * 2 - 1) * radius * 2) / 2 + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * radius * 4, getHeight() / 2f, radius, i == currentPage ? currentPaint : pagePaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        setViewPager(view, view.getCurrentItem());
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        viewPager = view;
        // addOnPageChangeListener keeps the pager's other listeners in place.
        view.addOnPageChangeListener(this);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires setViewPager first, as viewPager is dereferenced here; currentPage is set
        // directly too, since the pager fires no onPageSelected when the item is already current.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only redraws; getCount reads the adapter's count afresh on each draw.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Page events are only forwarded; the dots do not move during a drag.
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
