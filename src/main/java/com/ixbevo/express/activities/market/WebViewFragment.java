/*
 * Shows a section's web page in a WebView inside a pull-to-refresh layout and links the page to
 * native code. After onCreateView builds the view, onActivityCreated reads the section code from
 * the arguments and looks the section up, and setSection then resolves its URL and loads it. This
 * order matters because reload does nothing while webView is null. The page calls native code
 * through custom URLs, which the WebView client passes to urlHandler and from there to
 * onUrlCommand or the mail and tel handlers, and through the "cpjs" bridge. Native code calls the
 * page by running JavaScript such as Page.refresh() and Page.onBroadcast, and the page can stop
 * the refresh spinner with the endRefreshing command.
 */
package com.ixbevo.express.activities.market;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.activities.CustomSwipeRefreshLayout;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Section;
import com.ixbevo.util.Log;
import com.ixbevo.util.ThreadUtil;
import com.ixbevo.util.UIUtil;
import com.ixbevo.util.network.OnlineAsset;
import com.ixbevo.util.network.OnlineAssetManager;
import com.ixbevo.widget.Refreshable;
import com.ixbevo.widget.webview.EJWebViewClient;
import com.ixbevo.widget.webview.url.CommandHandler;
import com.ixbevo.widget.webview.url.CompositeHandler;
import com.ixbevo.widget.webview.url.MailHandler;
import com.ixbevo.widget.webview.url.TelHandler;
import com.ixbevo.widget.webview.url.UrlHandler;

import java.io.File;

public class WebViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Refreshable {
    public static final String EventOnClickTabButton = "EventOnClickTabButton";

    protected Section section;

    /**
     * Handles URLs the base client leaves unhandled: the command handler forwards each command
     * name and URI to onUrlCommand, and mail and tel links go to their own handlers.
     */
    protected final UrlHandler urlHandler = new CompositeHandler(
            new CommandHandler() {
                @Override
                protected boolean onCommand(WebView webView, String cmd, Uri uri) {
                    return WebViewFragment.this.onUrlCommand(webView, cmd, uri);
                }
            },

            new MailHandler(),
            new TelHandler());

    /**
     * Only the section's code goes into the arguments; the Section itself is looked up again in
     * loadArguments from that code.
     */
    public static WebViewFragment create(Section section) {
        WebViewFragment ret = new WebViewFragment();
        ret.setArguments(section);

        return ret;
    }

    /**
     * Stops the refresh spinner through ThreadUtil.runOrPostOnMainThread; the null check covers
     * calls made before onCreateView has set the layout.
     */
    public void endRefreshing() {
        ThreadUtil.runOrPostOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    protected void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            String sectionCode = args.getString("sectionCode");

            Section section = null;
            try {
                // If dfsForCode throws or returns null (getDetailBool then throws), the catch
                // leaves section null and bRefresh at its previous value, and setSection(null)
                // below blanks the page.
                section = AppConfig.getDefault().getMenu().dfsForCode(sectionCode);
                bRefresh = section.getDetailBool("refresh", true);
            } catch (Exception e) {
                // nop
            }
            setSection(section);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadArguments();

        // Kept in memory so onUrlCommand can decide without reading preferences; 0 means the
        // tutorial has not been shown.
        showtutorial = ExpressApp.getInstance().getPreferences().getInt("showtutorial", 0);
    }

    protected ObservableWebView webView;
    protected Uri url;

    private CustomSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View ret = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (ObservableWebView) ret.findViewById(R.id.webView);
        UIUtil.initWebViewSettings(webView, false, false, false);

        // The custom client sends page URLs to the handlers; DOM storage and the database are
        // enabled so pages can keep local data.
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Before KitKat the database path has to be set explicitly; here it points to the app's
        // own databases directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }

        swipeRefreshLayout = (CustomSwipeRefreshLayout) ret.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is only allowed while the page is scrolled to the top
                if (webView.getScrollY() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        // The page can reach this bridge as "cpjs". The bridge gets the refresh layout. Before
        // Jelly Bean MR1 a bridge exposes every public method through reflection, so it is added
        // only from there on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new IJavascriptHandler(swipeRefreshLayout), "cpjs");
        }
        return ret;
    }

    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListerner;

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();


        // After an ad was opened, the flag is cleared and this one resume skips both the refresh
        // setting and the page refresh.
        if (webViewClient.OpenAds) {
            webViewClient.OpenAds = false;
            return;
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setbRefresh(bRefresh);
        }

        // Each resume that gets this far asks the loaded page to refresh its data, but only when a
        // section was found.
        if (section != null) {
            webView.loadUrl("javascript:" + refreshDataCommand);
        }
    }

    /**
     * Run as JavaScript after a "javascript:" prefix; it is protected and not final, so subclasses
     * can replace it.
     */
    protected String refreshDataCommand = "Page.refresh()";
    /**
     * "%@" is the placeholder that sendBroadcast replaces with the payload.
     */
    protected String broadcastCommand = "Page.onBroadcast(%@)";
    protected final EJWebViewClient webViewClient = new EJWebViewClient() {
        @Override
        protected boolean handleUrl(WebView view, String url) {
            // The base client gets the first chance; only URLs it does not handle go to
            // urlHandler, with this fragment's activity as context.
            boolean handled = super.handleUrl(view, url);

            if (!handled) {
                handled = urlHandler.handle(WebViewFragment.this.getActivity(), view, url);
            }

            return handled;
        }

        @Override
        protected void onStatusChange(Status status) {
            super.onStatusChange(status);
        }
    };

    /**
     * Returns true for the three known command names, so the URL is consumed, and false for any
     * other command; "broadcast" is consumed with no further action.
     */
    protected boolean onUrlCommand(WebView webView, String cmd, Uri url) {
        boolean handled = false;

        Log.d("onurl endRefreshing");
        if ("endRefreshing".equals(cmd)) {
            endRefreshing();
            handled = true;
        } else if ("broadcast".equals(cmd)) {
            handled = true;
        } else if ("checkShouldShowTutorial".equals(cmd)) {
            // Shows the tutorial at most once: the flag is saved as 1 and also updated in memory,
            // so later requests and later launches skip it. Example: on a fresh install
            // showtutorial is 0, Page.showtutorial() runs, and the preference becomes 1.
            if (showtutorial == 0) {
                webView.loadUrl("javascript:Page.showtutorial()");
                SharedPreferences pref = ExpressApp.getInstance().getPreferences();
                pref.edit().putInt("showtutorial", 1).commit();
                showtutorial = 1;
            }
            handled = true;
        }

        return handled;
    }

    public void refresh() {
        if (webView != null ) {
        	webView.loadUrl("javascript:" + refreshDataCommand);
        }
    }

    public void reload() {
        if (webView != null ) {
        	// With no URL, empty HTML is loaded so the previous page does not stay visible.
        	if ( url == null ) {
        		webView.loadData("", "text/html;charset=UTF-8", "UTF-8");
        	} else {
        		webView.loadUrl(url.toString());
        	}
        }
    }

    /**
     * Keeps only the code (null for a null section) under "sectionCode", the key loadArguments
     * reads.
     */
    public void setArguments(Section section) {
        Bundle args = new Bundle();
        args.putString("sectionCode", section == null ? null : section.getCode());

        setArguments(args);
    }

    public void setSection(Section section) {
        this.section = section;

        Uri url = null;
        if (section != null) {
            // The "url" detail is read with getInheritedDetailString; a missing value leaves url
            // null.
            String urlStr = section.getInheritedDetailString("url");
            if (urlStr != null) {
                Uri uri = Uri.parse(urlStr);
                if (uri != null) {
                    if ("online-asset".equals(uri.getScheme())) {
                        String assetId = uri.getHost();
                        OnlineAsset asset = OnlineAssetManager.getDefault().getAssetById(assetId);
                        // If the asset or its file is missing, url stays null and the page is
                        // blanked.
                        if (asset != null) {


                            File file = asset.getContentFile(uri.getPath());
                            if (file != null) {
                                url = Uri.fromFile(file);
                            } else {
                                Log.d("asset file no exist: " + uri.getPath());
                            }
                        }
                    } else {
                        // Any other scheme, such as http, is loaded as given.
                        url = uri;
                    }
                }
            }
        }

        // Every call ends in setUrl, so the view reloads each time, even when the URL is null.
        setUrl(url);
    }

    public void setUrl(Uri url) {
        this.url = url;
        reload();
    }

    public void sendBroadcast(String data) {

        // data must be non-null and webView must exist. An empty string becomes "{}", so "" gives
        // Page.onBroadcast({}) and {"id":3} gives Page.onBroadcast({"id":3}); the payload is
        // inserted into the script unquoted.
        data = data.isEmpty() ? "{}" : data;

        String js = broadcastCommand.replace("%@", data);
        webView.loadUrl("javascript:" + js);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears the WebView down in this order: children are removed, history and cache (disk
        // files included) are cleared, then destroy runs, after which the view must not be used.
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    /**
     * Defaults to true; loadArguments overwrites it from the section's "refresh" detail and
     * onResume passes it to the refresh layout.
     */
    public boolean bRefresh = true;

    private Integer showtutorial = 0;
}
