package com.ixbevo.express.activities;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.activities.market.MarketFragment;
import com.ixbevo.express.adapter.NewsImagePagerAdapter;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.FQL.FBStat;
import com.ixbevo.express.model.Theme;
import com.ixbevo.express.util.FacebookUtil;
import com.ixbevo.express.util.ScrollView.EJScrollView;
import com.ixbevo.express.util.ScrollView.EJScrollViewListener;
import com.ixbevo.express.util.UI.CirclePageIndicator;
import com.ixbevo.express.util.UI.UIUtil;
import com.ixbevo.express.util.ViewPager.EJViewPager;

public class NewsDetailFragment extends MarketFragment {
    /**
     * Filled from the arguments in onCreateView; getStringArray gives null for a key that was
     * never put, so either array may be null.
     */
    String[] article_caption, article_image;
    EJScrollView ejScrollView;
    ExpressApp expressApp = ExpressApp.getInstance();
    WebView webView;
    int selectedPhoto;


    /**
     * Puts every article field into the arguments bundle rather than into constructor parameters.
     * The framework recreates a fragment through its no-argument constructor and restores only its
     * arguments, and onCreateView reads them back under these same keys.
     */
    public static NewsDetailFragment create(
            String article_content,
            String article_subject,
            String[] article_image,
            String[] article_caption,
            String article_category,
            String article_date,
            String share_url) {
        NewsDetailFragment newDetailFragment = new NewsDetailFragment();

        Bundle args = new Bundle();
        args.putString("article_content", article_content);
        args.putString("article_subject", article_subject);
        args.putStringArray("article_image", article_image);
        args.putStringArray("article_caption", article_caption);
        args.putString("article_category", article_category);
        args.putString("article_date", article_date);
        args.putString("share_url", share_url);
        newDetailFragment.setArguments(args);

        return newDetailFragment;
    }

    /**
     * Works only after onCreateView has assigned webView; before that the field is still null.
     */
    public void changeFontSize(int font_size) {
        webView.getSettings().setDefaultFontSize(font_size);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These are the values create() stored. article_content must not be null, because
        // replaceAll is called on it next.
        Bundle bundle = getArguments();
        String article_content = bundle.getString("article_content"),
                article_subject = bundle.getString("article_subject"),
                article_category = bundle.getString("article_category"),
                article_date = bundle.getString("article_date"),
                article_shareURL = bundle.getString("share_url");
        article_image = bundle.getStringArray("article_image");
        article_caption = bundle.getStringArray("article_caption");


        //	add quote popup for contents
        article_content = article_content.replaceAll("\\((\\d{5})\\)|（(\\d{5})）",
                "(<a href='cmd://nav/section/quotePopup/$1$2'>$1$2</a>)"
        );

        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        EJViewPager viewPager = (EJViewPager) view.findViewById(R.id.image_pager);
        // The pager adapter gets both the image and caption arrays, and the pager starts on the
        // first page.
        NewsImagePagerAdapter pageAdapter = new NewsImagePagerAdapter(getActivity(), article_image, article_caption);

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);

        CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.image_page_indicator);
        // The dot indicator is bound and shown only for two or more images. A null array or a
        // single image sets it to GONE, so it takes no space.
        if (article_image != null && article_image.length > 1) {
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }

        TextView subject = (TextView) view.findViewById(R.id.news_detail_subject);
        subject.setText(article_subject);

        TextView category = (TextView) view.findViewById(R.id.news_detail_category);
        category.setText(article_category);

        AppConfig cfg = AppConfig.getDefault();
        // With no config or no theme, theme stays null and each themed step below is skipped, so
        // the layout's own colours and the WebView's default font size remain.
        Theme theme = (cfg == null) ? null : cfg.getTheme();

        if (theme != null) {
            category.setTextColor(theme.getTintColor());
        }

        TextView dateView = (TextView) view.findViewById(R.id.news_detail_date);
        dateView.setText(UIUtil.time2literal(article_date));

        if (theme != null) {
            dateView.setTextColor(theme.getPublishDateColor());
        }

        //manipulate hide footer view while scrolling up and show again when reaching the end.
        ejScrollView = (EJScrollView) view.findViewById(R.id.news_detail_scrollView);
        ejScrollView.setScrollViewListener(new EJScrollViewListener() {
            @Override
            public void onScrollChanged(EJScrollView scrollView, int x, int y, int oldx, int oldy) {
                View childview = scrollView.getChildAt(scrollView.getChildCount() - 1);
                // Gap between the bottom of the last child and the bottom edge of the visible
                // area. For example, a child bottom of 2000, a view height of 800 and a scrollY of
                // 1200 give 0, which means the end was reached.
                int diff = (childview.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                if (diff == 0) {    // reached the end of the scroller, show the footer view
                    ((NewsDetailActivity) getActivity()).setMenuBarVisibility(View.VISIBLE);
                } else if (y != 0) {
                    // A non-zero y larger than oldy means the content moved toward its end, so the
                    // bar is hidden. Moving back up leaves the bar as it is, and y == 0 never
                    // hides it.
                    if (y > oldy) {  //the scroller is currently scrolling down, hide the footer view
                        ((NewsDetailActivity) getActivity()).setMenuBarVisibility(View.GONE);
                    }
                }

            }

        });

        webView = (WebView) view.findViewById(R.id.news_detail_content);
        webView.getSettings().setJavaScriptEnabled(true);
        if (theme != null) {
            webView.getSettings().setDefaultFontSize(theme.getReaderDefaultFont());
        }
        webView.setWebViewClient(webViewClient);

        /*
         * Any pages to be included within WebView, the page content can not be
         * easily changed. Instead, we have to define a template in HTML and
         * place article content in a designed location.
         */

        String contentTemplate =
                "<!DOCTYPE html>" +
                        "<html><head>" +
                        "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>" +
                        "<style>" +
                        " * { -webkit-touch-callout:none; }" +
                        " body { -webkit-text-size-adjust:none; font-family:Helvetica, Arial, sans-serif; background-color:transparent; margin: 0 20px; padding: 0 } " +
                        "p { margin-top:0; margin-bottom:1em; } " +
                        "a { word-wrap:break-word } " +
                        ".content { font-size:1em; line-height:1.5em;} " +
                        "</style></head><body><div class='content'><!-- content --><p><p>" +
                        "</div></body></html>";
        // The linked article text replaces the marker comment inside the content div, so it gets
        // the body and .content styles above.
        article_content = contentTemplate.replace(
                "<!-- content -->", article_content);

        // The charset in the MIME type tells the WebView to read the page as UTF-8.
        webView.loadData(article_content, "text/html; charset=UTF-8", null);

        /*
        * bind FB stat to the UI
        */

        if (article_shareURL != null) {
            FBStat fbStat;

            // The activity caches one FBStat per share URL. A miss starts a provider query, and a
            // hit fills the view at once.
            if (((NewsDetailActivity) getActivity()).getFBStat(article_shareURL) == null) {
                Uri FBStatsUri = Uri.parse("content://com.ixbevo.express.externalprovider/facebookStat/" +
                        Uri.encode(article_shareURL));

                AsyncQueryHandler asyncQueryHandler =
                        new AsyncQueryHandler(getActivity().getContentResolver()) {
                            @Override
                            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                                // Only results for token 1, the one startQuery uses below, are
                                // handled. The cookie carries the share URL, so the result is
                                // cached under the same key that getFBStat looked up.
                                if (token == 1 && cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        FBStat fbStat = new FBStat();
                                        fbStat.setLike_count(cursor.getLong(cursor.getColumnIndex(FacebookUtil.like_count_column)));
                                        fbStat.setComment_count(cursor.getLong(cursor.getColumnIndex(FacebookUtil.comment_count_column)));
                                        fbStat.setShare_count(cursor.getLong(cursor.getColumnIndex(FacebookUtil.share_count_column)));

                                        // The query can finish after the fragment has left its
                                        // activity, so the cache and the view are touched only
                                        // while a NewsDetailActivity is still attached. getView()
                                        // can be null by then, and updateFBStat does nothing in
                                        // that case.
                                        if (getActivity() != null && (getActivity() instanceof NewsDetailActivity)) {
                                            ((NewsDetailActivity) getActivity()).setFBStat(cookie.toString(), fbStat);
                                            updateFBStat(fbStat, getView());
                                        }
                                    }
                                    // The cursor is closed whether or not a row was found.
                                    cursor.close();
                                }
                            }
                        };
                // Token 1 and the share URL as cookie are the values onQueryComplete checks and
                // uses as the cache key.
                asyncQueryHandler.startQuery(1, article_shareURL, FBStatsUri, null, null, null, null);

            } else {
                fbStat = ((NewsDetailActivity) getActivity()).getFBStat(article_shareURL);
                // The local view is passed because getView() stays null until onCreateView
                // returns.
                updateFBStat(fbStat, view);
            }
        }

        return view;
    }

    /**
     * Writes the three counts into their TextViews and shows the stats layer, but only when both
     * stat and the layer exist. view may be null when this is called from the async query.
     */
    public void updateFBStat(FBStat stat, View view) {
        if (view != null) {
            LinearLayout fb_stat_layer = (LinearLayout) view.findViewById(R.id.fb_stats_layer);

            if (stat != null && fb_stat_layer != null) {
                TextView fb_like_count = (TextView) view.findViewById(R.id.fb_like_count);
                fb_like_count.setText(Long.toString(stat.getLike_count()));

                TextView fb_share_count = (TextView) view.findViewById(R.id.fb_share_count);
                fb_share_count.setText(Long.toString(stat.getShare_count()));

                TextView fb_comment_count = (TextView) view.findViewById(R.id.fb_comment_count);
                fb_comment_count.setText(Long.toString(stat.getComment_count()));

                fb_stat_layer.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the layer's space in the layout, so content below does not shift
                // when counts arrive later.
                fb_stat_layer.setVisibility(View.INVISIBLE);
            }
        }
    }
}
