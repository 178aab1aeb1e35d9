/*
 * Robolectric tests that put widgets in a fresh activity, drive them with synthetic touch events
 * or direct calls, and idle the main looper so posted work runs before each assertion. They cover
 * pager swiping, the indicator following the pager, image views that keep only their last URL's
 * image, and the refresh layout claiming a downward pull.
 */
package com.ixbevo.express.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixbevo.express.activities.CustomSwipeRefreshLayout;
import com.ixbevo.express.util.ImageLoader.SmartImageView;
import com.ixbevo.express.util.UI.CirclePageIndicator;
import com.ixbevo.express.util.ViewPager.NestedViewPager;
import com.ixbevo.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity; setup() runs it
     * through create, start and resume, so content views set on it get attached.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends a down, ten evenly spaced moves 10 ms apart and an up, then idles; from x 300 to 10
     * the moves fall at 271, 242 and so on down to 10.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NestedViewPager pager() {
        NestedViewPager pager = new NestedViewPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        // Idling runs the layout pass, so the pager has a size before any drag reaches it.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    @Test
    public void unswipeablePagerIgnoresDragsButMovesByCode() {
        NestedViewPager pager = pager();
        drag(pager, 300, 100, 10, 100);
        assertEquals(1, pager.getCurrentItem());

        pager.setSwipeable(false);
        // With swiping off, the same drag must leave the pager on page 1, while setCurrentItem
        // still moves it.
        drag(pager, 300, 100, 10, 100);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void indicatorFollowsThePager() {
        NestedViewPager pager = pager();
        CirclePageIndicator indicator = new CirclePageIndicator(activity, null);
        indicator.setViewPager(pager);
        pager.setCurrentItem(2);
        assertEquals(2, indicator.getCurrentPage());
    }

    @Test
    public void imageViewShowsOnlyItsLatestImage() throws Exception {
        StandInServer.start();
        SmartImageView view = new SmartImageView(activity, null);
        view.setImageUrl("http://api.newsapp.example/images/a-640.png");
        // The second URL replaces the first, and the width check of 16 below expects this image
        // rather than a late copy of the first.
        view.setImageUrl("http://api.newsapp.example/images/b-160.png");
        SmartImageView recycled = new SmartImageView(activity);
        recycled.setImageUrl("http://api.newsapp.example/images/c-640.png");
        // Clearing the drawable after a load has started acts like a recycled view being reset;
        // the test expects that load never to set it.
        recycled.setImageDrawable(null);
        // Polls for up to about 3 s, idling each time so results posted back to the main thread
        // get applied.
        for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further wait gives any stale load time to land, so an overwrite would show in the
        // checks below.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertNull(recycled.getDrawable());
    }

    /** Whether the layout takes a pull down from its top as its own gesture. */
    private boolean takesPull(boolean allowed) {
        CustomSwipeRefreshLayout layout = new CustomSwipeRefreshLayout(activity, null);
        layout.addView(new LinearLayout(activity));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        layout.setbRefresh(allowed);
        long t = SystemClock.uptimeMillis();
        layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The down at y 10 and a move to y 300 make a 290 px pull down; the layout's intercept
        // answer for the move is the result.
        return layout.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
    }

    @Test
    public void pullRefreshesOnlyWhileAllowed() {
        assertFalse(takesPull(false));
        assertTrue(takesPull(true));
    }
}
