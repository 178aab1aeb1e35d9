/*
 * Robolectric tests of the root screen, the app's launch activity. They cover the drawer and
 * module tabs, menu sections of each type, tabbed group pages, the news list, the display mode,
 * leaving with back, loss of connection, recreation, row recycling and the settings screens. setUp
 * launches the app with a last-run version of 1 and keeps the resulting RootActivity. The helpers
 * read that activity's pager, bar title and drawer tabs. Several tests reach screens through
 * host.tapMenu and read the activity that ends up in front, or the intents recorded in
 * host.external.
 */
package com.ixbevo.express.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbevo.express.AndroidHost;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.adapter.NewsListAdapter;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.util.ImageLoader.SmartImageView;
import com.ixbevo.widget.SectionTabbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RootScreenTest {
    private AndroidHost host;
    private RootActivity root;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        ExpressApp.getInstance().saveLastRunVersion(1);
        root = (RootActivity) host.launch();
    }

    private ViewPager rootPager() {
        return root.findViewById(R.id.pager);
    }

    private String title() {
        return ((TextView) root.findViewById(R.id.action_bar_title)).getText().toString();
    }

    /** The view of the root pager's current page. */
    private View page() {
        // The fragment is taken from the pager's current index, so the helper follows any menu tap
        // that changes pages.
        return AndroidHost.page(rootPager(), rootPager().getCurrentItem()).getView();
    }

    private LinearLayout moduleTabs() {
        return root.findViewById(R.id.menuLayout).findViewById(R.id.tabbar);
    }

    /**
     * Rows without a news_list_title view add nothing, so the result can be shorter than the
     * adapter's count.
     */
    private static List<String> rowTitles(ListView list) {
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.news_list_title);
            if (title != null) ret.add(title.getText().toString());
        }
        return ret;
    }

    @Test
    public void drawerButtonsOpenItAndModuleTabsSwitchModule() {
        DrawerLayout drawer = root.findViewById(R.id.drawerLayout);
        View menu = root.findViewById(R.id.menuLayout);
        // The first click opens the drawer and the second closes it; host.frames lets the drawer
        // animation run between clicks. Once closed, the drawer ends up LOCK_MODE_LOCKED_CLOSED.
        root.findViewById(R.id.action_bar_ic_drawer_btn).performClick();
        host.frames();
        assertTrue(drawer.isDrawerOpen(menu));
        root.findViewById(R.id.action_bar_ic_drawer_btn).performClick();
        host.frames();
        assertFalse(drawer.isDrawerVisible(menu));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(menu));

        // The drawer has two module tabs. Picking the second one selects stock360 both in the live
        // config and in the preference under EJSelectedModuleKey, shows that module's view, and
        // gives the root pager six pages.
        LinearLayout tabs = moduleTabs();
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        host.settle();
        assertEquals("stock360", AppConfig.getDefault().getSelectedModule().getCode());
        assertEquals("stock360", ExpressApp.getInstance().getPreferences().getString("EJSelectedModuleKey", null));
        assertEquals(View.VISIBLE, root.findViewById(R.id.module_stock360).getVisibility());
        assertEquals(6, rootPager().getAdapter().getCount());
    }

    @Test
    public void sectionsOpenByType() {
        // Menu row 2 is the bookmarks section at pager index 2, which shows an empty-state message
        // until an article is bookmarked.
        host.tapMenu(2);
        assertEquals(2, rootPager().getCurrentItem());
        assertEquals("書籤", title());
        host.waitFor("the bookmarks' message", () -> page().findViewById(R.id.news_list_msg).getVisibility() == View.VISIBLE);
        assertEquals("尚未加入書簽", ((TextView) page().findViewById(R.id.news_list_msg)).getText().toString());
        ContentValues bookmark = new ContentValues();
        bookmark.put("BOOKMARK_DATE", System.nanoTime());
        // Stamps article 1001 with a bookmark date through the provider. updateFragment(true) then
        // makes the page reload, so the message gives way to a row.
        host.app.getContentResolver().update(Uri.parse("content://com.ixbevo.express.articleprovider/article"), bookmark, "ARTICLE_ID=?", new String[] {"1001"});
        root.updateFragment(true);
        host.waitFor("the bookmark's row", () -> page().findViewById(R.id.news_list_msg).getVisibility() == View.GONE);

        // Row 3 opens the in-app browser with the page address in its url extra. Row 4 sends an
        // ACTION_VIEW intent out of the app for the same address, and row 5 opens SettingActivity.
        assertTrue(host.tapMenu(3) instanceof BrowserActivity);
        assertEquals("http://api.newsapp.example/pages/web.html", host.front().getIntent().getStringExtra("url"));
        host.front().onBackPressed();
        host.settle();

        host.tapMenu(4);
        Intent external = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://api.newsapp.example/pages/web.html", external.getDataString());

        assertTrue(host.tapMenu(5) instanceof SettingActivity);
    }

    @Test
    public void tabsOfAGroupPageChangePages() {
        host.tapMenu(1);                 // the group expands
        host.tapMenu(3);                 // its second child: the series tab
        assertEquals(1, rootPager().getCurrentItem());
        // The group page holds its own tab pager and tabbar, and the tapped child opens it at tab
        // 1.
        ViewPager tabPager = page().findViewById(R.id.pager);
        SectionTabbar tabbar = page().findViewById(R.id.tabbar);
        assertEquals(1, tabPager.getCurrentItem());
        ViewGroup tabButtons = tabbar.findViewById(R.id.tabsContainer);
        assertEquals("市場", ((TextView) tabButtons.getChildAt(0)).getText().toString());
        // Clicking the first tab button moves both the tab pager and the tabbar's position back to
        // 0.
        tabButtons.getChildAt(0).performClick();
        host.settle();
        assertEquals(0, tabPager.getCurrentItem());
        assertEquals(0, tabbar.getPosition());
    }

    @Test
    public void newsListShowsRowsAndOpensArticlesAndSeries() {
        ListView list = host.pageList();
        // The news list shows the four articles in order, and its first row also carries an
        // abstract.
        assertEquals(List.of("港股收市升二百點", "本港上月通脹回落", "新年煙花照常舉行", "天文台預測明日轉涼"), rowTitles(list));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("恒指收市升二百點，成交額增加。", ((TextView) first.findViewById(R.id.news_list_abs)).getText().toString());
        SmartImageView thumbnail = first.findViewById(R.id.news_list_thumbnail);
        // The thumbnail loads asynchronously, so the test waits for a drawable instead of checking
        // at once.
        host.waitFor("the thumbnail", () -> thumbnail.getDrawable() != null);

        // Tapping the first row opens NewsDetailActivity for article 1001.
        list.performItemClick(first, 0, 0);
        Activity detail = host.settle();
        assertTrue(detail instanceof NewsDetailActivity);
        assertEquals("1001", detail.getIntent().getStringExtra("article_id"));
    }

    @Test
    public void displayModeButtonSwitchesListsAndIsRemembered() {
        // The mode flips between 0 and 1 as 1 - mode, so a mode of 0 becomes 1. The new value is
        // stored under DisplayMode.
        int mode = AppConfig.getDefault().getDisplayMode();
        root.findViewById(R.id.action_bar_display_mode_btn).performClick();
        host.settle();
        assertEquals(1 - mode, AppConfig.getDefault().getDisplayMode());
        assertEquals(1 - mode, ExpressApp.getInstance().getPreferences().getInt("DisplayMode", -1));
        ListView list = host.pageList();
        View row = list.getAdapter().getView(1, null, list);
        // Worked case: starting from mode 0, the new mode 1 hides the abstract (GONE). Starting
        // from mode 1, the new mode 0 shows it.
        assertEquals(mode == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.news_list_abs).getVisibility());
    }

    @Test
    public void backTwiceLeaves() {
        // The first back only shows the exit hint. Only a second back finishes the root screen.
        root.onBackPressed();
        assertEquals("再次按返回鍵退出", ShadowToast.getTextOfLatestToast());
        assertFalse(root.isFinishing());
        root.onBackPressed();
        assertTrue(root.isFinishing());
    }

    /** Drops the network and tells the app, as Android does. */
    private void loseConnection() {
        // Clearing the active network and then broadcasting CONNECTIVITY_ACTION is what lets the
        // app's receivers see the loss; settle runs them.
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
    }

    @Test
    public void lostConnectionLeavesASectionWithoutOfflineSettingOpen() {
        // Waits for the server's config before removing offlineAccess from the news section. After
        // the connection drops, the offscreen cover must stay hidden on that section.
        host.waitFor("the server's config", AndroidHost::serverConfigIn);
        AppConfig.getDefault().getMenu().dfsForCode("news").getDetails().remove("offlineAccess");
        loseConnection();
        assertEquals(View.GONE, root.findViewById(R.id.offscreenLayout).getVisibility());
    }

    @Test
    public void recreatedRootSetsUpItsBarAgainAndTakesAQuoteFromAnotherApp() {
        String title = title();
        // Stored before recreation, these preferences make the rebuilt root screen open a quote
        // screen, while the rebuilt screen keeps the same bar title.
        ExpressApp.getInstance().getPreferences().edit().putString("QuoteFromExternal", "1").putString("StockCodeField", "5").commit();
        RootActivity again = (RootActivity) host.controller(root).recreate().get();
        assertEquals(title, ((TextView) again.findViewById(R.id.action_bar_title)).getText().toString());
        assertTrue(host.settle() instanceof NewsStockDetailActivity);
    }

    @Test
    public void recycledRowShowsItsThumbnail() {
        ListView list = host.pageList();
        ListAdapter rows = list.getAdapter();
        // Articles 1003 and 1004 share a layout; 1003 has no image and 1004 has.
        int without = -1;
        int with = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            // The adapter's items are cursors positioned on their rows, so the article id is read
            // from the ARTICLE_ID column. A null item is skipped.
            Cursor row = (Cursor) rows.getItem(i);
            String id = row == null ? null : row.getString(row.getColumnIndex("ARTICLE_ID"));
            if ("1003".equals(id)) without = i;
            if ("1004".equals(id)) with = i;
        }
        // Both rows must share a view type, because only then may a view bound to one row be
        // reused for the other.
        assertEquals(rows.getItemViewType(without), rows.getItemViewType(with));
        // Bound to 1003, which has no image, the thumbnail is INVISIBLE. Rebinding the same view
        // to 1004 must make it VISIBLE with a positive width.
        View recycled = rows.getView(without, null, list);
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.news_list_thumbnail).getVisibility());
        rows.getView(with, recycled, list);
        SmartImageView image = recycled.findViewById(R.id.news_list_thumbnail);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(image.getLayoutParams().width > 0);
        // Builds a separate NewsListAdapter over a freshly queried cursor and checks that it
        // reports rows. The cursor is closed here because the test owns it.
        Cursor cursor = host.app.getContentResolver().query(Uri.parse("content://com.ixbevo.express.articleprovider/articlelist/news/0/seq"), null, null, null, null);
        assertTrue(new NewsListAdapter(root, cursor).getCount() > 0);
        cursor.close();
    }

    @Test
    public void lostConnectionCoversAnOnlineOnlySection() {
        // The second module tab is stock360. Its section is uncovered while online, and once the
        // connection drops the offscreen cover appears over it.
        moduleTabs().getChildAt(1).performClick();
        host.settle();
        assertEquals(View.GONE, root.findViewById(R.id.offscreenLayout).getVisibility());
        loseConnection();
        assertEquals(View.VISIBLE, root.findViewById(R.id.offscreenLayout).getVisibility());
    }

    @Test
    public void settingsShowTheVersionAboutAndTutorial() {
        // Settings shows version 1.0. The about screen shows the about text, and after returning
        // with back, the tutorial button opens TutorialActivity.
        Activity settings = host.tapMenu(5);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version_name)).getText().toString());
        settings.findViewById(R.id.aboutus_button).performClick();
        Activity about = host.settle();
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(AndroidHost.texts(about).contains(about.getString(R.string.about_text)));
        about.onBackPressed();
        host.settle();
        settings.findViewById(R.id.tutorial_button).performClick();
        assertTrue(host.settle() instanceof TutorialActivity);
    }
}
