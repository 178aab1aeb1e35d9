package com.ixbevo.express.activities.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ixbevo.express.AndroidHost;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.activities.RootActivity;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.model.UserSession;
import com.ixbevo.express.view.ScrollTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MarketsTest {
    private AndroidHost host;
    private RootActivity root;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        ExpressApp.getInstance().saveLastRunVersion(1);
    }

    /** Launches to the root screen and picks the stock360 module with its tab in the drawer. */
    private RootActivity launch() {
        // Launches the app, then clicks the drawer's second module tab, which selects stock360,
        // and settles so that module's pages are built.
        root = (RootActivity) host.launch();
        ((LinearLayout) root.findViewById(R.id.menuLayout).findViewById(R.id.tabbar)).getChildAt(1).performClick();
        host.settle();
        return root;
    }

    private Fragment page() {
        // Uses the front activity instead of root, so it also reads the push screen or a recreated
        // root screen.
        ViewPager pager = host.front().findViewById(R.id.pager);
        return AndroidHost.page(pager, pager.getCurrentItem());
    }

    private WebView web(Fragment page) {
        return page.getView().findViewById(R.id.webView);
    }

    /** Sends a link from the page as the page would. */
    private Activity command(Fragment page, String url) {
        WebView webView = web(page);
        // Bypasses the web page and calls the client's URL hook directly, exactly as a link the
        // page loaded would trigger it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        return host.settle();
    }

    @Test
    public void stockFieldOpensTheQuote() {
        launch();
        EditText field = root.findViewById(R.id.stockField);
        // GO with the code 388 stores it under StockCodeField and switches to QuoteFragment,
        // titled as the quote page. The page is refreshed by loading the javascript call
        // Page.refresh().
        field.setText("388");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        host.settle();
        assertEquals("388", ExpressApp.getInstance().getPreferences().getString("StockCodeField", null));
        assertTrue(page() instanceof QuoteFragment);
        assertEquals("報價", ((android.widget.TextView) root.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals("javascript:Page.refresh()", shadowOf(web(page())).getLastLoadedUrl());
        field.onEditorAction(EditorInfo.IME_ACTION_GO);     // an empty code
        host.settle();
        assertEquals("", ExpressApp.getInstance().getPreferences().getString("StockCodeField", null));
    }

    @Test
    public void landscapeOnTheQuoteOpensTheChart() {
        launch();
        // With 00700 stored, turning to landscape opens ChartViewActivity. Its chart URL carries
        // the code and then a width, and turning back returns to RootActivity.
        ExpressApp.getInstance().getPreferences().edit().putString("StockCodeField", "00700").commit();
        Activity chart = host.rotate(true);
        assertTrue(chart instanceof ChartViewActivity);
        assertTrue(shadowOf((WebView) chart.findViewById(R.id.chartView)).getLastLoadedUrl()
                .startsWith("http://api.newsapp.example/market/chart.html?code=00700&width="));
        assertTrue(host.rotate(false) instanceof RootActivity);
    }

    @Test
    public void marketPagesLoadTheirAddressAndAnswerCommands() {
        launch();
        ViewPager pager = root.findViewById(R.id.pager);
        // Root page 0 holds its own tab pager, whose first tab is IndexFragment with the index
        // page's address. onRefresh reloads it through Page.refresh().
        pager.setCurrentItem(0);
        host.settle();
        ViewPager tabs = page().getView().findViewById(R.id.pager);
        Fragment index = AndroidHost.page(tabs, 0);
        assertTrue(index instanceof IndexFragment);
        assertEquals("http://api.newsapp.example/market/index.html", ((WebViewFragment) index).url.toString());
        ((WebViewFragment) index).onRefresh();
        assertEquals("javascript:Page.refresh()", shadowOf(web(index)).getLastLoadedUrl());

        ExpressApp.getInstance().getPreferences().edit().putString("StockCodeField", "00005").commit();
        // The props command answers by loading its callback with a JSON object that holds the
        // requested stored value. Here it gives symbol 00005.
        command(index, "cmd://props?get=symbol&callback=Page.show");
        assertEquals("javascript:Page.show({\"symbol\":\"00005\"})", shadowOf(web(index)).getLastLoadedUrl());
        // checkShouldShowTutorial calls Page.showtutorial() both before and after endRefreshing.
        // After this, the showtutorial preference holds 1.
        command(index, "cmd://checkShouldShowTutorial");
        assertEquals("javascript:Page.showtutorial()", shadowOf(web(index)).getLastLoadedUrl());
        command(index, "cmd://endRefreshing");
        command(index, "cmd://checkShouldShowTutorial");
        assertEquals("javascript:Page.showtutorial()", shadowOf(web(index)).getLastLoadedUrl());
        assertEquals(1, ExpressApp.getInstance().getPreferences().getInt("showtutorial", 0));

        // savePortfolioSortOrder stores its value in UserSession. extURL sends the given address
        // out of the app, and a mailto link leaves as ACTION_SEND.
        command(index, "cmd://savePortfolioSortOrder?sortOrder=change");
        assertEquals("change", UserSession.getPortfolioSortOrder());
        command(index, "cmd://extURL?exturl=http://api.newsapp.example/pages/web.html");
        assertEquals("http://api.newsapp.example/pages/web.html", host.external.get(host.external.size() - 1).getDataString());
        command(index, "mailto:service@newsapp.example");
        assertEquals(Intent.ACTION_SEND, host.external.get(host.external.size() - 1).getAction());
        // A tel link shows a dialog titled with the number. Its last item copies the number, and
        // clicking it places the number in the clipboard's first item.
        command(index, "tel:21234567");
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("21234567", shadowOf(dialog).getTitle().toString());
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals("複製到剪貼薄", items[items.length - 1].toString());
        shadowOf(dialog).clickOnItem(items.length - 1);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("21234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Navigating to quote/00700 switches to QuoteFragment and stores the code. From there the
        // portfolio section opens MarketPushActivity.
        command(index, "cmd://nav/section/quote/00700");
        assertTrue(page() instanceof QuoteFragment);
        assertEquals("00700", ExpressApp.getInstance().getPreferences().getString("StockCodeField", null));
        command(page(), "cmd://nav/section/portfolio");
        assertTrue(host.front() instanceof MarketPushActivity);
    }

    @Test
    public void pushScreenShowsItsPageAndLogsIn() {
        launch();
        // The portfolio section opens MarketPushActivity, which hosts its web page in the
        // market_push_fragment container, loaded with the portfolio address.
        root.onSectionClick(AppConfig.getDefault().getMenu().dfsForCode("portfolio"));
        Activity push = host.settle();
        assertTrue(push instanceof MarketPushActivity);
        Fragment portfolio = ((android.support.v4.app.FragmentActivity) push).getSupportFragmentManager().findFragmentById(R.id.market_push_fragment);
        assertEquals("http://api.newsapp.example/market/portfolio.html", ((WebViewFragment) portfolio).url.toString());
        // didLogin stores the token from its query in UserSession and finishes the push screen.
        command(portfolio, "cmd://didLogin?token=stand-in-token&login=reader&password=secret&savePassword=1&IsSubscriber=1");
        assertEquals("stand-in-token", UserSession.getToken());
        assertTrue(push.isFinishing());

        root.onSectionClick(AppConfig.getDefault().getMenu().dfsForCode("portfolio"));
        push = host.settle();
        portfolio = ((android.support.v4.app.FragmentActivity) push).getSupportFragmentManager().findFragmentById(R.id.market_push_fragment);
        // didLogout empties the stored token and leaves RootActivity in front.
        command(portfolio, "cmd://didLogout");
        assertEquals("", UserSession.getToken());
        push = host.front();
        assertTrue(push instanceof RootActivity);
    }

    @Test
    public void marqueeShowsTheTickerAndTogglesTheDropdown() {
        launch();
        ScrollTextView ticker = root.findViewById(R.id.market_marquee_text);
        // The ticker fills once the marquee feed has loaded, so the test waits before checking the
        // index line, the exchange rate and the update-time label.
        host.waitFor("the ticker", () -> ticker.getText().length() > 0);
        String text = ticker.getText().toString();
        assertTrue(text, text.contains("恒指 20,100 +200") && text.contains("美元兌港元 7.78") && text.contains("更新時間："));
        // The dropdown is a WebView that stays GONE until the caret is clicked. It then shows and
        // loads the index page, and the blank button hides it again.
        View dropdown = root.findViewById(R.id.market_marquee_dropdown);
        assertEquals(View.GONE, dropdown.getVisibility());
        root.findViewById(R.id.marquee_caret).performClick();
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        assertEquals("http://api.newsapp.example/market/index.html", shadowOf((WebView) dropdown).getLastLoadedUrl());
        root.findViewById(R.id.marquee_blank_button).performClick();
        assertEquals(View.GONE, dropdown.getVisibility());
    }

    @Test
    public void marqueeDownloadFailureIsShown() {
        host.waitFor("the server's config", AndroidHost::serverConfigIn);
        // Points the marquee feed at port 1 on the local host so the download fails, then
        // launches. The failure surfaces as the download-error toast.
        Map<String, Object> marquee = (Map<String, Object>) AppConfig.getDefault().getMenu().dfsForCode("stock360").getDetails().get("marquee");
        marquee.put("feed", "http://localhost:1/marquee.json");
        launch();
        host.waitFor("the failure's message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.app.getString(R.string.msg_download_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quoteFromAnotherAppEndsOnThatQuote() {
        launch();
        // The launcher intent with a STOCK extra is started while root is paused, imitating
        // another app asking for a quote. After resume, the code is stored and QuoteFragment is
        // shown.
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        ((ViewPager) root.findViewById(R.id.pager)).setCurrentItem(0);
        host.settle();
        host.controller(root).pause();
        host.start(new Intent(launcher).putExtra("STOCK", "00941"));
        host.controller(root).resume();
        host.settle();
        assertEquals("00941", ExpressApp.getInstance().getPreferences().getString("StockCodeField", null));
        assertTrue(page() instanceof QuoteFragment);

        // Two backs finish the root screen. A later STOCK intent then starts a new RootActivity,
        // which must also end on the quote for 00388.
        root.onBackPressed();
        root.onBackPressed();
        host.settle();
        assertTrue(host.start(new Intent(launcher).putExtra("STOCK", "00388")) instanceof RootActivity);
        root = (RootActivity) host.front();
        assertEquals("00388", ExpressApp.getInstance().getPreferences().getString("StockCodeField", null));
        assertTrue(page() instanceof QuoteFragment);
    }

    @Test
    public void appsEntryOpensTheStorePageOfAnAppNotInstalled() {
        launch();
        // Menu row 5 points at an app that is not installed here, so the app sends a market
        // details intent for its store page.
        host.tapMenu(5);
        assertEquals("market://details?id=com.example.newsapp.markets", host.external.get(host.external.size() - 1).getDataString());
    }

    @Test
    public void screenerReloadRebuildsOnlyThePortfolioPage() {
        launch();
        // Navigating to screener-portfolio opens the screener page at its tab 1.
        command(page(), "cmd://nav/section/screener-portfolio");
        ViewPager screens = page().getView().findViewById(R.id.pager);
        assertEquals(1, screens.getCurrentItem());
        Fragment search = AndroidHost.page(screens, 0);
        Fragment portfolio = AndroidHost.page(screens, 1);
        // reloadMyScreenerPortfolio must leave tab 0 as the same instance and put a new
        // ScreenerFragment at tab 1.
        command(portfolio, "cmd://reloadMyScreenerPortfolio");
        assertSame(search, AndroidHost.page(screens, 0));
        assertNotSame(portfolio, AndroidHost.page(screens, 1));
        assertTrue(AndroidHost.page(screens, 1) instanceof ScreenerFragment);
    }

    @Test
    public void noteLoadsItsPageAndItsMenuRowTakesItsHeight() {
        launch();
        // Menu row 4 opens NoteFragment on the note page's address.
        host.tapMenu(4);
        assertTrue(page() instanceof NoteFragment);
        assertEquals("http://api.newsapp.example/market/note.html", ((WebViewFragment) page()).url.toString());
        ExpandableListView menu = root.findViewById(R.id.menuListView);
        View row = menu.getExpandableListAdapter().getGroupView(4, false, null, menu);
        // The row's height is 60 dp converted to pixels with the screen density: 60 at a density
        // of 1.0, 120 at 2.0. The cast truncates any fraction.
        assertEquals((int) (60 * host.app.getResources().getDisplayMetrics().density), row.getLayoutParams().height);
    }

    @Test
    public void drawerDropsDisabledSectionsInBothListsAndShowsAConditionalOneOnce() {
        launch();
        host.waitFor("the server's config", AndroidHost::serverConfigIn);
        Section module = AppConfig.getDefault().getSelectedModule();
        // After the server's config is in, quote is marked with presentation disable and
        // market-note gets an if condition. Pausing and resuming the root screen rebuilds the
        // drawer from the edited module.
        module.dfsForCode("quote").getDetails().put("presentation", "disable");
        module.dfsForCode("market-note").getDetails().put("if", "no,android");
        host.controller(root).pause().resume();
        ExpandableListView menu = root.findViewById(R.id.menuListView);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            groups.add(((Section) menu.getExpandableListAdapter().getGroup(i)).getCode());
        }
        // The drawer groups leave out quote and list market-note exactly once. Menu row 2 then
        // opens the IPO section.
        assertEquals(List.of("market-pages", "screener", "ipo", "market-note", "stock-app", "settings2"), groups);
        host.tapMenu(2);
        assertEquals("新股", ((android.widget.TextView) root.findViewById(R.id.action_bar_title)).getText().toString());
    }

    @Test
    public void group2RowOpensItsFirstTab() {
        launch();
        // Navigating to ipo-calendar leaves the IPO page on tab 1. Tapping menu row 3 must bring
        // the same tab pager back to tab 0, which loads the IPO page's address.
        command(page(), "cmd://nav/section/ipo-calendar");
        ViewPager tabs = page().getView().findViewById(R.id.pager);
        assertEquals(1, tabs.getCurrentItem());
        host.tapMenu(3);
        assertEquals("新股", ((android.widget.TextView) root.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(0, tabs.getCurrentItem());
        assertEquals("http://api.newsapp.example/market/ipo.html", ((WebViewFragment) AndroidHost.page(tabs, 0)).url.toString());
    }
}
