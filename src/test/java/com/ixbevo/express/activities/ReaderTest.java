/*
 * Robolectric tests that open the article reader from the root screen's news list and check what
 * it does. They cover paging and read marking, the image pager, the font slider, bookmarks,
 * sharing and comments, share counts, stock-code links, an empty list, and the series screen. Each
 * test starts from setUp, which builds a fresh AndroidHost, saves a last-run version of 1 and
 * launches the app. The private helpers then read the reader's current pager page: its fragment
 * view, a text field, or the HTML loaded into its WebView. openSeries is public and static and
 * takes the host as an argument instead of using the field.
 */
package com.ixbevo.express.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixbevo.express.AndroidHost;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Built anew in setUp for each test, so no screen or stored state carries over from another
     * test.
     */
    private AndroidHost host;
    /**
     * Set by each test that opens the reader; page() and body() read from it, so they must not be
     * called before it is assigned.
     */
    private NewsDetailActivity reader;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        ExpressApp.getInstance().saveLastRunVersion(1);
        host.launch();
    }

    /** Taps the row at the given position of the root screen's first list. */
    private Activity tapRow(int position) {
        ListView list = host.pageList();
        // The row view is built fresh from the adapter and the position is passed as both position
        // and id. settle then returns whichever activity ends up in front, which for an article
        // row is the reader.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return host.settle();
    }

    private View page() {
        ViewPager pager = reader.findViewById(R.id.news_detail_pager);
        // Reads the fragment behind the pager's current item, so after a paging click the helpers
        // follow the new page without any other bookkeeping.
        return AndroidHost.page(pager, pager.getCurrentItem()).getView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String body() {
        // Returns the markup last handed to the page's WebView through loadData, not rendered
        // text, so checks on it match HTML such as anchor tags.
        return shadowOf((WebView) page().findViewById(R.id.news_detail_content)).getLastLoadData().data;
    }

    @Test
    public void articleOpensAtTheTappedRowAndPages() {
        // Row 1 is the second article. The pager spans all four list articles and opens at index
        // 1, not at 0.
        reader = (NewsDetailActivity) tapRow(1);
        ViewPager pager = reader.findViewById(R.id.news_detail_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("本港上月通脹回落", text(page(), R.id.news_detail_subject));
        assertTrue(body().contains("統計處今日公布"));
        // Reads the same news list back through the content provider; a positive READ_DATE on row
        // 1 shows that opening the article marked it read.
        try (Cursor c = host.app.getContentResolver().query(Uri.parse("content://com.ixbevo.express.articleprovider/articlelist/news/0/seq"), null, null, null, null)) {
            c.moveToPosition(1);
            assertTrue(c.getLong(c.getColumnIndex("READ_DATE")) > 0);
        }
        // Paging back from index 1 lands on index 0, the first page, where the previous button is
        // disabled and the image indicator is shown.
        reader.findViewById(R.id.news_detail_previous_button).performClick();
        host.settle();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(reader.findViewById(R.id.news_detail_previous_button).isEnabled());
        assertEquals(View.VISIBLE, page().findViewById(R.id.image_page_indicator).getVisibility());
    }

    @Test
    public void articleOpensWithoutABottomBanner() {
        // The config is edited only after the server's copy has arrived. The test then checks that
        // a missing articleBottomBanner entry under the ad details does not stop the reader from
        // opening.
        host.waitFor("the server's config", AndroidHost::serverConfigIn);
        ((java.util.Map<?, ?>) com.ixbevo.express.model.AppConfig.getDefault().getMenu().getDetails().get("ad")).remove("articleBottomBanner");
        reader = (NewsDetailActivity) tapRow(0);
        assertFalse(reader.isFinishing());
        assertEquals("港股收市升二百點", text(page(), R.id.news_detail_subject));
    }

    @Test
    public void imageOpensTheImagePager() {
        reader = (NewsDetailActivity) tapRow(0);
        // The image pager lives inside the article page. Instantiating item 1 yields the second
        // image's view, and clicking it opens ImageDetailActivity on that image.
        ViewPager images = page().findViewById(R.id.image_pager);
        ((View) images.getAdapter().instantiateItem(images, 1)).performClick();
        Activity detail = host.settle();
        assertTrue(detail instanceof ImageDetailActivity);
        // The detail screen shows the image's caption and a position counter of 2 out of 2. After
        // a landscape rotation, controller(detail).get() reads the recreated activity, which must
        // show the same texts.
        assertTrue(AndroidHost.texts(detail).containsAll(java.util.List.of("恒指走勢", "2/2")));
        host.rotate(true);
        assertTrue(AndroidHost.texts(host.controller(detail).get()).containsAll(java.util.List.of("恒指走勢", "2/2")));
    }

    @Test
    public void fontSliderChangesTheBodyAndIsRemembered() {
        reader = (NewsDetailActivity) tapRow(0);
        reader.findViewById(R.id.action_bar_font_btn).performClick();
        // The font button opens a PopupWindow, which Robolectric tracks on the application, and
        // the slider is found inside that popup's content view.
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        SeekBar slider = popup.getContentView().findViewById(R.id.font_size_seek_bar);
        // Moving four steps up from the starting position must give a WebView default font size of
        // 22. The same value must be stored under FontSize, so the size is remembered for later
        // articles.
        slider.setProgress(slider.getProgress() + 4);
        int size = ((WebView) page().findViewById(R.id.news_detail_content)).getSettings().getDefaultFontSize();
        assertEquals(size, ExpressApp.getInstance().getPreferences().getInt("FontSize", 0));
        assertEquals(22, size);
    }

    @Test
    public void bookmarkToggles() {
        // The reader for row 3 is recreated before any click, so the bookmark button is exercised
        // on a rebuilt activity.
        reader = (NewsDetailActivity) host.controller(tapRow(3)).recreate().get();
        reader.findViewById(R.id.action_bar_bookmark_btn).performClick();
        assertEquals("已加入到書籤", ShadowToast.getTextOfLatestToast());
        // After the first click the bookmarks list holds exactly one row, the fourth article. The
        // second click then removes it, as its toast confirms.
        try (Cursor c = host.app.getContentResolver().query(Uri.parse("content://com.ixbevo.express.articleprovider/articlelist/bookmarks/0/bookmarks"), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        reader.findViewById(R.id.action_bar_bookmark_btn).performClick();
        assertEquals("已從書籤中移除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndComments() {
        reader = (NewsDetailActivity) tapRow(0);
        reader.findViewById(R.id.news_detail_share_button).performClick();
        host.settle();
        // host.external records intents that leave the app. The latest one wraps the share intent
        // in EXTRA_INTENT, the way Intent.createChooser does, carrying the article's subject and
        // its share address.
        Intent share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("港股收市升二百點", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://api.newsapp.example/share/1001", share.getStringExtra(Intent.EXTRA_TEXT));

        // The comment button opens CommentActivity, whose WebView loads the article's comment
        // page. A rotation must keep that page loaded in the recreated activity.
        reader.findViewById(R.id.news_detail_comment_button).performClick();
        Activity comments = host.settle();
        assertTrue(comments instanceof CommentActivity);
        assertEquals("http://api.newsapp.example/comments/1001.html",
                shadowOf((WebView) comments.findViewById(R.id.commentView)).getLastLoadedUrl());
        host.rotate(true);
        assertEquals("http://api.newsapp.example/comments/1001.html",
                shadowOf((WebView) host.controller(comments).get().findViewById(R.id.commentView)).getLastLoadedUrl());
    }

    @Test
    public void shareCountsShowUnderTheArticle() {
        reader = (NewsDetailActivity) tapRow(0);
        // Robolectric answers the counts' query at once, before the page has its view; paging
        // away and back shows them from the reader's cache, as a later answer would.
        for (int button : new int[] {R.id.news_detail_next_button, R.id.news_detail_next_button,
                R.id.news_detail_previous_button, R.id.news_detail_previous_button}) {
            reader.findViewById(button).performClick();
            host.settle();
        }
        // Waits until the like count is filled before reading all three counts.
        host.waitFor("the share counts", () -> text(page(), R.id.fb_like_count).length() > 0);
        assertEquals("12", text(page(), R.id.fb_like_count));
        assertEquals("3", text(page(), R.id.fb_share_count));
        assertEquals("5", text(page(), R.id.fb_comment_count));
    }

    @Test
    public void stockCodesBecomeQuoteLinks() {
        reader = (NewsDetailActivity) tapRow(0);
        // Each stock code in the body is wrapped in a quotePopup link that carries the code, such
        // as 00700 and 00005.
        assertTrue(body().contains("騰訊(<a href='cmd://nav/section/quotePopup/00700'>00700</a>)"));
        assertTrue(body().contains("匯豐(<a href='cmd://nav/section/quotePopup/00005'>00005</a>)"));
        WebView content = page().findViewById(R.id.news_detail_content);
        // Calls the page's WebViewClient directly, as a tap on the link would. This opens
        // NewsStockDetailActivity and stores 00700 as the stock code.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "cmd://nav/section/quotePopup/00700");
        Activity quote = host.settle();
        assertTrue(quote instanceof NewsStockDetailActivity);
        assertEquals("00700", ExpressApp.getInstance().getPreferences().getString("StockCodeField", null));
        ((android.widget.EditText) quote.findViewById(R.id.stockField2)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        host.settle();
        assertEquals("", ExpressApp.getInstance().getPreferences().getString("StockCodeField", null));
    }

    @Test
    public void listWithoutRowsClosesAndAnArticleWithoutARowGetsABlankPage() {
        // Starts the reader on the bookmarks list, which has no rows in a fresh setup. The reader
        // shows a load-failure toast and closes.
        host.start(new Intent(host.app, NewsDetailActivity.class).putExtra("article_id", "1001")
                .putExtra("listurl", "content://com.ixbevo.express.articleprovider/articlelist/bookmarks/0/bookmarks"));
        assertEquals("未能載入文章", ShadowToast.getTextOfLatestToast());
        assertFalse(host.front() instanceof NewsDetailActivity);
        java.util.HashMap<String, String> missing = new java.util.HashMap<>();
        missing.put("ARTICLE_ID", "0");
        // An adapter over a single row whose ARTICLE_ID is 0, with null as its second argument,
        // still yields a page fragment for position 0.
        assertTrue(new com.ixbevo.express.adapter.NewsDetailPagerAdapter(host.front(), null,
                new java.util.ArrayList<>(java.util.List.of(missing))).getItem(0) != null);
    }

    @Test
    public void seriesScreenKeepsItsBarWhenTurned() {
        // The series screen's bar title must survive a rotation unchanged.
        Activity series = openSeries(host);
        String title = text(series.getWindow().getDecorView(), R.id.action_bar_title);
        host.rotate(true);
        assertEquals(title, text(host.controller(series).get().getWindow().getDecorView(), R.id.action_bar_title));
    }

    /** From the root screen, opens the series of the finance page's series tab. */
    public static Activity openSeries(AndroidHost host) {
        // Switches the root pager to page 1, then that page's own tab pager to tab 1, settling
        // after each switch so the fragments exist before they are read.
        ViewPager rootPager = host.front().findViewById(R.id.pager);
        rootPager.setCurrentItem(1);
        host.settle();
        ViewPager tabs = AndroidHost.page(rootPager, 1).getView().findViewById(R.id.pager);
        tabs.setCurrentItem(1);
        host.settle();
        // Waits for the tab's list to fill before tapping its first row, then waits for the series
        // screen's list to fill too, so callers get a populated screen.
        ListView list = host.filled(AndroidHost.page(tabs, 1).getView().findViewById(android.R.id.list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity series = host.settle();
        host.filled(series.findViewById(android.R.id.list));
        return series;
    }

    @Test
    public void seriesRowOpensItsPartsInOrder() {
        Activity series = openSeries(host);
        assertTrue(series instanceof SeriesListActivity);
        ListView parts = series.findViewById(android.R.id.list);
        java.util.List<String> titles = new java.util.ArrayList<>();
        int last = -1;
        // Rows without a title view are skipped. last keeps the index of the last titled row,
        // which is the final part of the series.
        for (int i = 0; i < parts.getAdapter().getCount(); i++) {
            TextView title = parts.getAdapter().getView(i, null, parts).findViewById(R.id.news_list_title);
            if (title != null) {
                titles.add(title.getText().toString());
                last = i;
            }
        }
        // The list shows the series header and then its parts in order.
        assertEquals(java.util.List.of("科技創業系列", "科技創業系列（一）：起步", "科技創業系列（二）：上市"), titles);
        // Tapping the last part opens the reader on that part's article.
        parts.performItemClick(parts.getAdapter().getView(last, null, parts), last, last);
        reader = (NewsDetailActivity) host.settle();
        assertEquals("科技創業系列（二）：上市", text(page(), R.id.news_detail_subject));
    }
}
