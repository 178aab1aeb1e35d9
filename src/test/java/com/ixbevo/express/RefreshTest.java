/*
 * Robolectric tests of BackgroundService's refresh-all and what it stores. setUp registers a local
 * broadcast receiver that appends each status to statuses and keeps the broadcast's update count;
 * refresh starts the service and waits until status 4 arrives. ids reads one column from the
 * article content provider in the order its cursor gives. A full refresh broadcasts statuses 0 to
 * 4, while a failed feed download sends 0, 1 and 4. Other tests cover the alarm that starts a
 * refresh, the list orders, and the toast the root screen shows for new articles.
 */
package com.ixbevo.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixbevo.express.model.AppConfig;
import com.ixbevo.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    private AndroidHost host;
    /**
     * Filled by the receiver, whose delivery runs when the main looper is idled, which each
     * waitFor settle does.
     */
    private final List<Integer> statuses = new ArrayList<>();
    /**
     * Overwritten by every broadcast, so refresh reads the value of the latest one, after status 4
     * has come.
     */
    private String count;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        IntentFilter filter = new IntentFilter("com.ixbevo.express.BROADCAST");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("com.ixbevo.express.STATUS", -1));
                count = intent.getStringExtra("BGUpdateCount");
            }
        }, filter);
    }

    /** Runs "refresh all" and returns the count its status 4 carries. */
    static String refresh(AndroidHost host, List<Integer> statuses, RefreshTest test) throws Exception {
        statuses.clear();
        Intent intent = new Intent(host.app, BackgroundService.class).setAction("com.ixbevo.express.ACTION_REFRESH_ALL");
        host.startService(intent);
        host.waitFor("the refresh to complete", () -> statuses.contains(4));
        return test.count;
    }

    /**
     * Queries every column of the given path under the provider; the cursor is closed by the try
     * block, and each row's column value is added in cursor order.
     */
    private List<String> ids(String uri, String column) {
        List<String> ret = new ArrayList<>();
        try (Cursor c = host.app.getContentResolver().query(Uri.parse("content://com.ixbevo.express.articleprovider/" + uri), null, null, null, null)) {
            while (c.moveToNext()) {
                ret.add(c.getString(c.getColumnIndex(column)));
            }
        }
        return ret;
    }

    @Test
    public void refreshFillsTheListsAndCountsNewArticles() throws Exception {
        // The first refresh counts nine new articles; a second one counts zero and leaves the
        // image and list row counts as they were, so repeated refreshes add no duplicate rows.
        assertEquals("9", refresh(host, statuses, this));
        assertEquals(List.of(0, 1, 2, 3, 4), statuses);
        assertEquals(List.of("1001", "1002", "1003", "1004"), ids("articlelist/news/0/seq", "ARTICLE_ID"));
        assertEquals("http://api.newsapp.example/images/a-160.png", ids("articlelist/news/0/seq", "tURL").get(0));
        // Only the first row of the news list carries a flag.
        assertEquals(List.of("sticky", "", "", ""), ids("articlelist/news/0/seq", "FLAGS"));
        assertEquals(List.of("http://api.newsapp.example/images/a-640.png", "http://api.newsapp.example/images/b-640.png"),
                ids("articleImage/1001", "URL"));

        assertEquals("0", refresh(host, statuses, this));
        assertEquals(2, ids("articleImage/1001", "URL").size());
        assertEquals(4, ids("articlelist/news/0/seq", "ARTICLE_ID").size());
    }

    @Test
    public void failedDownloadStillCompletes() throws Exception {
        // Editing before the server's config is in would change the bundled config, which the
        // server's then replaces.
        host.waitFor("the server's config", AndroidHost::serverConfigIn);
        Map<String, Object> details = AppConfig.getDefault().getMenu().dfsForCode("news").getDetails();
        details.put("url", "http://api.newsapp.example/feeds/missing.json");
        assertEquals("0", refresh(host, statuses, this));
        // With the feed missing, statuses 2 and 3 never come, yet 4 still ends the refresh.
        assertEquals(List.of(0, 1, 4), statuses);
    }

    @Test
    public void alarmStartsTheRefresh() throws Exception {
        // setAlarm takes seconds: 600 becomes an interval of 600000 ms, ten minutes.
        new AlarmReceiver().setAlarm(host.app, 600);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(600000, alarm.interval);
        // Firing the alarm's intent and idling the looper only queues the service start; nothing
        // builds the service here.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host.app).getNextStartedService();
        assertNotNull(started);
        assertEquals("com.ixbevo.express.ACTION_REFRESH_ALL", started.getAction());
    }

    @Test
    public void listOrders() throws Exception {
        refresh(host, statuses, this);
        assertEquals(List.of("1101", "1002", "1102"), ids("articlelist/markets/0/seq", "ARTICLE_ID"));
        // The markets list's seq and chron orders hold the same three articles in different order.
        assertEquals(List.of("1002", "1101", "1102"), ids("articlelist/markets/0/chron", "ARTICLE_ID"));
        assertEquals(List.of("2000", "2001", "2002"), ids("articlelist/serieslist/0/seriesorder/2000", "ARTICLE_ID"));
        for (String id : new String[] {"1003", "1001"}) {
            ContentValues bookmark = new ContentValues();
            // nanoTime rises between updates, so 1003 gets the earlier bookmark date, and the
            // bookmarks list gives 1003 before 1001.
            bookmark.put("BOOKMARK_DATE", System.nanoTime());
            host.app.getContentResolver().update(Uri.parse("content://com.ixbevo.express.articleprovider/article"), bookmark, "ARTICLE_ID=?", new String[] {id});
        }
        assertEquals(List.of("1003", "1001"), ids("articlelist/bookmarks/0/bookmarks", "ARTICLE_ID"));
    }

    @Test
    public void rootScreenCountsTheNewArticlesOfARefresh() throws Exception {
        ExpressApp.getInstance().saveLastRunVersion(1);
        host.launch();
        host.waitFor("the server's config", AndroidHost::serverConfigIn);
        StandInServer.ROOTS.add(new File("src/test/resources/www"));
        // Points the news feed at a file with one more article, so the next refresh finds exactly
        // one new.
        AppConfig.getDefault().getMenu().dfsForCode("news").getDetails().put("url", "http://api.newsapp.example/feeds/news-more.json");
        int toasts = ShadowToast.shownToastCount();
        // Calling the receiver directly starts the refresh without an alarm; the root screen then
        // shows a toast with the new count.
        new AlarmReceiver().onReceive(host.app, new Intent());
        host.waitFor("the refresh's message", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("+1則新消息", ShadowToast.getTextOfLatestToast());
    }
}
