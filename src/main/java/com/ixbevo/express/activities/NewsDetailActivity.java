/*
 * Shows a swipeable pager of articles whose rows are read from the content provider URI passed in
 * the intent, starting on the row whose id matches the passed article id. Every page selection
 * marks that row read in the provider, sends an analytics event, and refreshes the bookmark icon
 * and the previous/next buttons. All action bar and bottom bar buttons act on Newslist at the
 * current_fragment index, so that list and index are the state shared by every handler. Ad
 * settings from the app config create a bottom banner and full-page banner views keyed by
 * position. An orientation notification opens the chart screen when a quote popup is visible, and
 * reading statistics are sent on back.
 */
package com.ixbevo.express.activities;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixbevo.ad.dfp.AdvUtils;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.activities.market.ChartViewActivity;
import com.ixbevo.express.adapter.NewsDetailPagerAdapter;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.FQL.FBStat;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.model.Theme;
import com.ixbevo.express.util.EJAdListener;
import com.ixbevo.express.util.UI.UIUtil;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.NotificationCenter;
import com.ixbevo.util.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as an orientation-change observer: it is registered in onCreate and onResume and removed in
 * onPause and onDestroy.
 */
public class NewsDetailActivity extends FragmentActivity implements NotificationCenter.NotificationObserver {

    /**
     * The same name is used to register, to remove and to match incoming notifications in
     * observeNotification.
     */
    private static final String Notification_DeviceOrientation_DidChange = "com.ixbevo.express.device.orientation.didChange";

    /**
     * Starts as the intent's article id, then readArticle overwrites it on every page selection;
     * bookmarkArticle updates the provider row with this id.
     */
    private String current_article;
    private String listurl;
    private String article_type;
    /**
     * Index into Newslist of the selected page; every button handler reads Newslist at this index.
     */
    private int current_fragment;
    /**
     * Stays 0 when no row matches the intent's article id; if several rows match, the last one
     * wins because the loop keeps overwriting it.
     */
    private int firstLoadFragment = 0;
    /**
     * Ad views keyed by their configured "position"; a later banner with the same position
     * replaces an earlier one.
     */
    private HashMap<Integer, PublisherAdView> fullPageBanner = new HashMap<Integer, PublisherAdView>();
    /**
     * Highest page index ever selected; onBackPressed reports it relative to the start page, e.g.
     * start at 3, swipe to 6 and back to 4 gives 6 - 3 = 3.
     */
    private int furthestPagesTravelled = 0;
    private PublisherAdView bottomAdView;
    /**
     * Number of rows read from the cursor, so it equals Newslist's size after onCreate.
     */
    private int noOfFragment = 0;
    /**
     * Incremented once per onPageSelected call.
     */
    private int totalPagesFlipped = 0;
    private Section quotePopupSection;

    /**
     * One map per cursor row holding ARTICLE_ID, BOOKMARK_DATE, SUBJECT, SHARE_URL and COMMENT_URL
     * as strings; bookmarkArticle edits BOOKMARK_DATE in place.
     */
    private ArrayList<HashMap<String, String>> Newslist;
    private ViewPager viewPager;
    private ImageButton actionBarBookmarkBtn;
    private ImageButton actionBarFontSizeBtn;
    private ImageButton actionBarBackBtn;
    private ImageView actionbarIcon2;
    private EditText editText2;
    private RelativeLayout ActionBarLayout;

    LinearLayout mainLayout;
    Tracker tracker;

    private FragmentManager fm;
    private ExpressApp expressApp;

    /**
     * Per-article stats keyed by article id, emptied in onDestroy.
     */
    private HashMap<String, FBStat> FBStatList;
    /**
     * Returns null for an article that was never stored.
     */
    public FBStat getFBStat(String article) {
        return FBStatList.get(article);
    }
    public void setFBStat(String article, FBStat fbstat) {
        FBStatList.put(article, fbstat);
    }

    /**
     * The stats map is created at construction, so the getter and setter work before onCreate
     * runs.
     */
    public NewsDetailActivity(){
        super();
        FBStatList = new HashMap<String, FBStat>();
        fm = getSupportFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Weak registration; onResume registers again after the first resume.
        NotificationCenter.getDefaultNotificationCenter().addWeakObserver(Notification_DeviceOrientation_DidChange, this);

        expressApp = ExpressApp.getInstance();
        setupActionBar();
        tracker = expressApp.getGATracker();

        Intent sender = getIntent();
        // getExtras() must be non-null here, otherwise this line throws; the intent is expected to
        // carry "article_id" and "listurl".
        current_article = sender.getExtras().getString("article_id");
        listurl = sender.getExtras().getString("listurl");
        article_type = sender.getExtras().getString("listurl");

        mainLayout = (LinearLayout)findViewById(R.id.mainLayout);

        // Read the article list from the content provider
        Uri ContentUri = Uri.parse(listurl);
        // No projection, selection or sort order is given, so every row comes back in the
        // provider's order, and that order becomes the page order.
        Cursor NewsListCursor = getContentResolver().query(ContentUri, null, null, null, null);
        Newslist = new ArrayList<HashMap<String, String>>();

        // An empty result shows a toast, closes the cursor and finishes before any view setup, so
        // the code below never runs with an empty Newslist.
        if(!NewsListCursor.moveToFirst())
        {
            Toast.makeText(NewsDetailActivity.this, "未能載入文章", Toast.LENGTH_LONG).show();
            NewsListCursor.close();
            finish();
            return;
        }
        else
        {
            while(!NewsListCursor.isAfterLast())
            {
                HashMap<String, String> m = new HashMap<String, String>();
                String art_id = NewsListCursor.getString(NewsListCursor.getColumnIndex("ARTICLE_ID"));

                m.put("ARTICLE_ID", art_id);
                m.put("BOOKMARK_DATE", NewsListCursor.getString(NewsListCursor.getColumnIndex("BOOKMARK_DATE")));
                m.put("SUBJECT", NewsListCursor.getString(NewsListCursor.getColumnIndex("SUBJECT")));
                m.put("SHARE_URL", NewsListCursor.getString(NewsListCursor.getColumnIndex("SHARE_URL")));
                m.put("COMMENT_URL", NewsListCursor.getString(NewsListCursor.getColumnIndex("COMMENT_URL")));

                Newslist.add(m);

                // Case-insensitive match against the intent's id; noOfFragment still holds this
                // row's index because it is incremented afterwards.
                if(art_id.equalsIgnoreCase(current_article))
                {
                    firstLoadFragment = noOfFragment;
                }

                noOfFragment++;
                NewsListCursor.moveToNext();
            }

        }
        NewsListCursor.close();

        viewPager = (ViewPager) findViewById(R.id.news_detail_pager);

        PagerAdapter pagerAdapter =
            new NewsDetailPagerAdapter (NewsDetailActivity.this, getSupportFragmentManager(), Newslist);
        viewPager.setAdapter(pagerAdapter);

        // current_fragment must be set before the helpers run, since readArticle,
        // updateBookmarkIcon and updateBottomMenuBar all read Newslist at that index.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {

                current_fragment = position;
                furthestPagesTravelled = Math.max(furthestPagesTravelled, current_fragment);

                readArticle();
                updateBookmarkIcon();
                updateBottomMenuBar();
                // Shows the bottom bar again on every page change, because setMenuBarVisibility is
                // public and can hide it.
                setMenuBarVisibility(View.VISIBLE);

                totalPagesFlipped++;
            }
        });

        addButtonListener();

        // The starting page is prepared by hand with the same steps as the listener, but without
        // counting a flip.
        current_fragment = firstLoadFragment;
        readArticle();
        updateBookmarkIcon();
        updateBottomMenuBar();

        // The listener is already attached here, so a move from page 0 to the start page also goes
        // through onPageSelected.
        viewPager.setCurrentItem(firstLoadFragment);

        AppConfig cfg = AppConfig.getDefault();
        // Any missing link in config, menu or the "ad" map leaves adSetting null, and then no ads
        // are created.
        Section menu = (cfg == null) ? null : cfg.getMenu();

        // Load Ads setting
        Map<String, Object> adSetting = (menu == null) ? null : MapUtil.getMap(menu.getDetails(), "ad", null);

        if (adSetting != null) {
            // Bottom banner
            Map<String, Object> articleBottomBanner = MapUtil.getMap(adSetting, "articleBottomBanner", null);

            if (articleBottomBanner != null) {
                // Bottom banner ad
                bottomAdView = new PublisherAdView(NewsDetailActivity.this);

                // The unit id may be null when the key is absent; it is passed on as is.
                String adUnitId = MapUtil.getString(articleBottomBanner, "adUnitID", null);
                bottomAdView.setAdUnitId(adUnitId);

                List<Object> sizes = MapUtil.getList(articleBottomBanner, "sizes", null);

                // Sizes are applied only when a non-empty list is configured.
                if (sizes != null && sizes.size() > 0) {
                    AdSize[] bottomAdSize = AdvUtils.adSizesFromStrings(sizes);
                    bottomAdView.setAdSizes(bottomAdSize);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout inbanner = (RelativeLayout) findViewById(R.id.inBanner);

                // The banner is placed in the inBanner container before loading, and the listener
                // also receives that container.
                inbanner.addView(bottomAdView, layoutParams);

                bottomAdView.loadAd(new PublisherAdRequest.Builder().build());
                bottomAdView.setAdListener(new EJAdListener(NewsDetailActivity.this, bottomAdView, inbanner));
            }

            // Full page ads
            List<Object> fullPageBanners = MapUtil.getList(adSetting, "fullPageBanners", null);

            if (fullPageBanners != null) {
                // A PublisherAdView is constructed for every element, but only Map elements get
                // configured and stored.
                for (int i =0; i < fullPageBanners.size(); i++) {
                    PublisherAdView publisherAdView = new PublisherAdView(NewsDetailActivity.this);

                    Object bannerObj = fullPageBanners.get(i);

                    if (bannerObj instanceof Map) {
                        Map<String, Object> banner = (Map<String, Object>) bannerObj;

                        String adUnitId = MapUtil.getString(banner, "adUnitID", null);

                        publisherAdView.setAdUnitId(adUnitId);

                        List<Object> sizes = MapUtil.getList(banner, "sizes", null);

                        // Unlike the bottom banner, the sizes list is converted without a null
                        // check, and the resulting array is checked instead.
                        AdSize[] adSizes = AdvUtils.adSizesFromStrings(sizes);

                        if (adSizes != null && adSizes.length > 0) {
                            publisherAdView.setAdSizes(adSizes);
                        }

                        // Banners without a "position" key are stored under 0.
                        int position = MapUtil.getInt(banner, "position", 0);

                        fullPageBanner.put(position, publisherAdView);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        FBStatList.clear();
        // Only the bottom banner is destroyed here.
        if (bottomAdView != null) bottomAdView.destroy();
        super.onDestroy();
        NotificationCenter.getDefaultNotificationCenter().removeObserver(this, Notification_DeviceOrientation_DidChange);
    }

    @Override
    public void onPause() {
        // Pause ad
        if (bottomAdView != null) bottomAdView.pause();

        super.onPause();
        // While paused, orientation notifications are not observed; onResume registers again.
        NotificationCenter.getDefaultNotificationCenter().removeObserver(this, Notification_DeviceOrientation_DidChange);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences pref = ExpressApp.getInstance().getPreferences();

        String status;
        String code;

        // "QuoteFromExternal" set to "1" asks this screen to show a quote for the stored
        // "StockCodeField" code, which defaults to "1".
        status = pref.getString("QuoteFromExternal", "0");
        code = pref.getString("StockCodeField", "1");

        // The flag is reset to "0" before showing, so the quote opens only once; because this is
        // an else-if chain, the bottom ad is not resumed on that pass, and a restart happens only
        // when there is no bottom ad and the memory state is false.
        if (status.equals("1")) {
            pref.edit().putString("QuoteFromExternal", "0").commit();
            showStock(code, "QuoteExternal");
        } else if (bottomAdView != null) {
            // Resume ad
            bottomAdView.resume();
        } else if (!ExpressApp.getInstance().getMemoryState()) {
            // The app's state was lost, so the whole app is relaunched.
            restartApp();
        }

        // Pairs with the removal in onPause.
        NotificationCenter.getDefaultNotificationCenter().addWeakObserver(Notification_DeviceOrientation_DidChange, this);
    }

    // Article bookmark
    private void bookmarkArticle() {
        ContentValues contentValues = new ContentValues();

        // A value above 0 means bookmarked: "1700000000" clears to 0, while null or "0" sets the
        // current time in seconds. A non-numeric value makes parseDouble throw.
        String bookmark = Newslist.get(current_fragment).get("BOOKMARK_DATE");

        if (bookmark != null && Double.parseDouble(bookmark) > 0) {
            contentValues.put("BOOKMARK_DATE", 0);
            // Locally the value becomes "0" or "1" rather than a timestamp; "1" still passes the >
            // 0 test in updateBookmarkIcon.
            Newslist.get(current_fragment).put("BOOKMARK_DATE", "0");
        } else {
            contentValues.put("BOOKMARK_DATE", System.currentTimeMillis() / 1000);

            Newslist.get(current_fragment).put("BOOKMARK_DATE", "1");
        }

        Uri ContentUri = Uri.parse("content://com.ixbevo.express.articleprovider/article");

        // Matches on current_article, which readArticle set to this page's id.
        int rowsUpdated = getContentResolver().update(ContentUri, contentValues, "ARTICLE_ID=?",
            new String[]{current_article});

        // The toast appears only when a row changed, but the local map and the icon are updated
        // either way.
        if (rowsUpdated > 0) {
            if (Newslist.get(current_fragment).get("BOOKMARK_DATE").equalsIgnoreCase("0")) {
                Toast.makeText(this, "已從書籤中移除", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "已加入到書籤", Toast.LENGTH_SHORT).show();
            }
        }

        updateBookmarkIcon();
    }

    // Mark the current article as read and track the view
    private void readArticle() {
        // Keeps current_article in step with the selected row before the provider update and the
        // analytics label use it.
        current_article = Newslist.get(current_fragment).get("ARTICLE_ID");

        ContentValues contentValues = new ContentValues();

        // The read time is stored in seconds since the epoch, the same unit bookmarkArticle uses.
        contentValues.put("READ_DATE", System.currentTimeMillis() / 1000);

        Uri ContentUri = Uri.parse("content://com.ixbevo.express.articleprovider/article");

        getContentResolver().update(ContentUri, contentValues, "ARTICLE_ID=?", new String[]{current_article});

        // The event label joins the id and subject with '|', e.g. "123|Headline".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Article")
                .setAction("View")
                .setLabel(current_article + '|' + Newslist.get(current_fragment).get("SUBJECT"))
                .build());
    }

    // Font size panel
    private void displayFontSizePanel(View menuItem) {
        PopupWindow pw = new PopupWindow(NewsDetailActivity.this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupFontSizePanel = inflater.inflate(R.layout.popup_font_size_panel, null);

        SeekBar font_size_seek_bar = (SeekBar) popupFontSizePanel.findViewById(R.id.font_size_seek_bar);

        AppConfig cfg = AppConfig.getDefault();
        Theme theme = (cfg == null) ? Theme.DefaultTheme : cfg.getTheme();

        // The seek bar is zero-based, so it holds offsets from the minimum, e.g. min 12, max 24,
        // default 16 gives max 12 and progress 4.
        font_size_seek_bar.setMax(theme.getReaderMaxFont() - theme.getReaderMinFont());
        font_size_seek_bar.setProgress(theme.getReaderDefaultFont() - theme.getReaderMinFont());

        font_size_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppConfig cfg = AppConfig.getDefault();
                Theme theme = (cfg == null) ? Theme.DefaultTheme : cfg.getTheme();

                // Converts back from the offset, e.g. progress 4 + 12 = 16, and saves it as the
                // theme default so the next panel opens at the same spot.
                int font_size = progress + theme.getReaderMinFont();

                theme.setReaderDefaultFont(font_size);

                FragmentManager fm = getSupportFragmentManager();

                if (fm != null) {
                    List<Fragment> fragments = fm.getFragments();

                    // Every fragment in the manager is cast to NewsDetailFragment and resized;
                    // null entries are skipped.
                    for (int i = fragments.size() - 1; i >= 0; i--) {
                        Fragment fragment = fragments.get(i);

                        if (fragment != null) {
                            ((NewsDetailFragment)fragment).changeFontSize(font_size);
                        }
                    }
                }

                // Persisted on each change, not only when the drag ends.
                expressApp.saveFontSize(font_size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        pw.setFocusable(true);

        pw.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // A background drawable together with focusable lets a PopupWindow close on an outside
        // touch or back.
        pw.setBackgroundDrawable(new BitmapDrawable());

        pw.setContentView(popupFontSizePanel);
        // Shown directly below the tapped font button, with no offset.
        pw.showAsDropDown(menuItem, 0, 0);
    }

    public void setMenuBarVisibility(int visibility) {
        RelativeLayout bottomMenuBar = (RelativeLayout) findViewById(R.id.bottomBarLayout);

        // The view is touched only when its visibility actually changes.
        if (bottomMenuBar.getVisibility() != visibility) bottomMenuBar.setVisibility(visibility);
    }

    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        // Inflated with no parent; the MATCH_PARENT params passed to setCustomView size it to the
        // action bar.
        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_detail_activity, null);

        actionBar.setCustomView(customNav, layoutParams);

        // These lookups find views inside the custom action bar view set just above.
        actionBarBackBtn = (ImageButton) this.findViewById(R.id.action_bar_ic_back_btn);
        ActionBarLayout = (RelativeLayout)this.findViewById(R.id.action_bar_layout);
        actionBarBookmarkBtn = (ImageButton) this.findViewById(R.id.action_bar_bookmark_btn);
        actionBarFontSizeBtn = (ImageButton) this.findViewById(R.id.action_bar_font_btn);

        actionbarIcon2 = (ImageView) this.findViewById(R.id.action_bar_icon3);
        editText2 = (EditText) this.findViewById(R.id.stockField2);
        // The stock icon and stock input field from the shared action bar layout are hidden on
        // this screen.
        actionbarIcon2.setVisibility(View.GONE);
        editText2.setVisibility(View.GONE);

        // The null checks let layouts that lack any of these views still work.
        if (ActionBarLayout != null) {
            AppConfig cfg = AppConfig.getDefault();
            Theme theme = (cfg == null) ? null : cfg.getTheme();

            if (theme != null) {
                // The action bar background takes the theme's tint color when a theme is
                // configured.
                ActionBarLayout.setBackgroundDrawable(new ColorDrawable(theme.getTintColor()));
            }
        }

        if (actionBarBackBtn != null) {
            actionBarBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        if (actionBarBookmarkBtn != null) {
            actionBarBookmarkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookmarkArticle();
                }
            });
        }

        if (actionBarFontSizeBtn != null) {
            actionBarFontSizeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizePanel(view);
                }
            });
        }
    }

    private void addButtonListener() {
        ImageButton prevButton = (ImageButton) findViewById(R.id.news_detail_previous_button);
        ImageButton nextButton = (ImageButton) findViewById(R.id.news_detail_next_button);

        ImageButton shareButton = (ImageButton) findViewById(R.id.news_detail_share_button);
        ImageButton commentButton = (ImageButton) findViewById(R.id.news_detail_comment_button);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving back is only allowed from a page after the first.
                if (current_fragment > 0) {
                    viewPager.setCurrentItem(current_fragment - 1);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page updateBottomMenuBar disables this button.
                if (current_fragment < noOfFragment) {
                    viewPager.setCurrentItem(current_fragment + 1);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("text/plain");
                // The chooser's target is cleared from the task when the task is reset.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra(Intent.EXTRA_SUBJECT, Newslist.get(current_fragment).get("SUBJECT"));
                // Shares the row's subject as the subject line and its share URL as the body text.
                intent.putExtra(Intent.EXTRA_TEXT, Newslist.get(current_fragment).get("SHARE_URL"));

                String chooserTitle = "信報新聞分享";

                startActivity(Intent.createChooser(intent, chooserTitle));
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent account_intent = new Intent(NewsDetailActivity.this, CommentActivity.class);
                // CommentActivity gets the comment URL and title of the current row.
                account_intent.putExtra("comment_url", Newslist.get(current_fragment).get("COMMENT_URL"));
                account_intent.putExtra("title", Newslist.get(current_fragment).get("SUBJECT"));

                startActivity(account_intent);
            }
        });
    }

    private void updateBookmarkIcon() {
        String bookmark = Newslist.get(current_fragment).get("BOOKMARK_DATE");

        // Uses the same > 0 test as bookmarkArticle, so the icon follows the local value.
        if (bookmark != null && Double.parseDouble(bookmark) > 0) {
            actionBarBookmarkBtn.setBackgroundResource(R.drawable.btn_bookmark_on);
        } else {
            actionBarBookmarkBtn.setBackgroundResource(R.drawable.btn_bookmark_off);
        }
    }

    private void updateBottomMenuBar()
    {
        ImageButton prevButton = (ImageButton) findViewById(R.id.news_detail_previous_button);
        ImageButton nextButton = (ImageButton) findViewById(R.id.news_detail_next_button);

        // onCreate finishes on an empty list, so this is normally positive; with a single article,
        // index 0 takes the first branch, which enables next and disables previous.
        if(noOfFragment > 0)
        {
            if(current_fragment == 0)
            {
                UIUtil.setButtonEnable(nextButton);
                UIUtil.setButtonDisable(prevButton);
            }
            else if(current_fragment == (noOfFragment - 1))
            {
                UIUtil.setButtonEnable(prevButton);
                UIUtil.setButtonDisable(nextButton);
            }
            else
            {
                UIUtil.setButtonEnable(prevButton);
                UIUtil.setButtonEnable(nextButton);
            }
        }
        else
        {
            UIUtil.setButtonDisable(prevButton);
            UIUtil.setButtonDisable(nextButton);
        }
    }

    public void showStock(CharSequence code, String source) {
        // The label is the code padded to five digits, e.g. "5" gives "00005"; a non-numeric code
        // becomes 0, giving "00000".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(source)
                .setAction("View")
                .setLabel(String.format("%05d", TypeUtil.toInt(code.toString(), 0)))
                .build());

        SharedPreferences pref = ExpressApp.getInstance().getPreferences();

        // Stores the code under "StockCodeField", the key that onResume and observeNotification
        // read back.
        pref.edit().putString("StockCodeField", code == null ? "" : code.toString()).commit();

        Intent intent = new Intent(this, NewsStockDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Sends how far the reader got past the start page, then the flip count minus one, before
        // the default back handling.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Reader")
                .setAction("FurthestPage")
                .setLabel(String.valueOf(furthestPagesTravelled - firstLoadFragment))
                .build());

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Reader")
                .setAction("TotalFlipped")
                .setLabel(String.valueOf(totalPagesFlipped - 1))
                .build());

        // Makes the bookmark and font buttons visible again before leaving.
        if (actionBarBookmarkBtn != null) actionBarBookmarkBtn.setVisibility(View.VISIBLE);
        if (actionBarFontSizeBtn != null) actionBarFontSizeBtn.setVisibility(View.VISIBLE);

        super.onBackPressed();
    }

    private void restartApp() {
        // Finishes this screen, starts the app's launcher activity in a cleared new task, then
        // exits the process with System.exit(0).
        this.finish();

        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        System.exit(0);
    }

    @Override
    public boolean observeNotification(String notificationName, Object source, Object info) {
        boolean handled = false;

        if (Notification_DeviceOrientation_DidChange.equals(notificationName)) {
            // Only an Intent payload is handled; anything else returns false.
            if (!(info instanceof Intent)) return handled;

            // Any Intent payload counts as handled, even when the change is not to landscape.
            handled = true;

            Intent intent = (Intent)info;

            boolean toLandscape = intent.getExtras().getBoolean("toLandscape");

            if (toLandscape) {
                // Only when the "quotePopup" fragment is visible does turning to landscape open
                // the chart for the stored code, which defaults to "1".
                Fragment f = fm.findFragmentByTag("quotePopup");

                if (f != null && f.isVisible()) {
                    String code = ExpressApp.getInstance().getPreferences().getString("StockCodeField", "1");

                    Intent chartViewIntent = new Intent(this, ChartViewActivity.class);

                    chartViewIntent.putExtra("code", code);
                    startActivity(chartViewIntent);

                    handled = true;
                }
            }
        }

        return handled;
    }


}
