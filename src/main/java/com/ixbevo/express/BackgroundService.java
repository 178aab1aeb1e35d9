/*
 * Runs one refresh-all per intent on the IntentService worker thread. It downloads each feed
 * section's JSON with Gson, stages its articles, category rows and series links through
 * ArticleProvider, then fetches the series parts the provider reports as missing. Progress goes
 * out as local broadcasts built by status, and once the action matches, onHandleIntent sends the
 * final status with a count, which stays 0 when refreshAll throws. feedSections reads the menu of
 * AppConfig.getDefault(), so nothing is fetched while no config or menu is loaded; the staging
 * delete comes first and the sync update last.
 */
package com.ixbevo.express;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Article.Image;
import com.ixbevo.express.model.Article.ImageSource;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.provider.ArticleProvider;
import com.ixbevo.express.util.NetworkUtil;
import com.ixbevo.util.Callback;
import com.ixbevo.util.Log;
import com.ixbevo.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * "Refresh all": downloads the feed of every feed section of the menu into the article database
 * and reports its progress (0 started, 1 connecting, 2 parsing, 3 writing, 4 complete) through
 * LocalBroadcastManager. Status 4 carries the number of new articles and is sent on failure too.
 */
public class BackgroundService extends IntentService {
    /**
     * The only action onHandleIntent acts on; AlarmReceiver sends it.
     */
    public static final String ACTION_REFRESH_ALL = "com.ixbevo.express.ACTION_REFRESH_ALL";

    /** A feed: its articles in the section's order. */
    static class Feed {
        /**
         * Filled by Gson; it is null when the JSON has no articles field, which refreshAll treats
         * as an empty feed.
         */
        List<FeedArticle> articles;
    }

    /** One article of a feed; a series lists its parts, each with the address of its own JSON. */
    static class FeedArticle {
        /**
         * Gson fills these by field name, so renaming a field changes the JSON key it reads.
         */
        String id, subject, content, byline, publishDate, shareUrl, commentUrl, url, type;
        String abstractText;
        int importance;
        boolean sticky;
        List<Image> images;
        /**
         * Non-null only for a series: insertArticles then stores TYPE "series" instead of type,
         * and refreshAll turns each entry into a RELATED_ARTICLE row.
         */
        List<FeedArticle> series;
    }

    public BackgroundService() {
        super("BackgroundService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returns without any broadcast, so listeners see nothing at all for a null or unknown
        // intent.
        if (intent == null || !ACTION_REFRESH_ALL.equals(intent.getAction())) {
            return;
        }
        // Stays 0 if refreshAll throws, so status 4 then reports "0".
        int count = 0;
        report(0);
        try {
            count = refreshAll();
        } catch (Exception e) {
            Log.d("BackgroundService: refresh failed: " + e);
        }
        Intent done = status(4);
        // The count is sent as a String, not an int, so receivers must read it with
        // getStringExtra.
        done.putExtra("BGUpdateCount", String.valueOf(count));
        LocalBroadcastManager.getInstance(this).sendBroadcast(done);
    }

    /**
     * Every broadcast shares this action and category; only the STATUS extra tells the stages
     * apart.
     */
    private Intent status(int status) {
        Intent intent = new Intent("com.ixbevo.express.BROADCAST");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixbevo.express.STATUS", status);
        return intent;
    }

    private void report(int status) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(status(status));
    }

    /** The sections whose pages are news lists with a feed: type feed/*, code and url set. */
    private List<Section> feedSections() {
        final List<Section> ret = new ArrayList<Section>();
        AppConfig cfg = AppConfig.getDefault();
        if (cfg != null && cfg.getMenu() != null) {
            // dfs walks the whole menu tree, so nested sections are included, in the order dfs
            // visits them.
            cfg.getMenu().dfs(new Callback<Void, Section.TraverseInfo>() {
                @Override
                public Void invoke(Section.TraverseInfo ti) {
                    Section s = ti.section;
                    if (s.is("feed", "*") && s.getCode() != null
                            && MapUtil.getString(s.getDetails(), "url", null) != null) {
                        ret.add(s);
                    }
                    return null;
                }
            });
        }
        return ret;
    }

    /**
     * Generic so the same call yields a whole Feed or one FeedArticle; an empty body becomes an
     * exception, which aborts the whole refresh rather than skipping that one feed.
     */
    private <T> T download(String url, Class<T> cls) throws Exception {
        String json = NetworkUtil.downloadFile(url);
        if (json.length() == 0) {
            throw new Exception("Cannot download " + url);
        }
        return new Gson().fromJson(json, cls);
    }

    private int refreshAll() throws Exception {
        ContentResolver resolver = getContentResolver();
        report(1);
        // LinkedHashMap keeps sections in the order feedSections returned them, which later sets
        // the order of the category inserts. Any failed download throws here, before anything is
        // written.
        Map<Section, Feed> feeds = new LinkedHashMap<Section, Feed>();
        for (Section section : feedSections()) {
            feeds.put(section, download(MapUtil.getString(section.getDetails(), "url", null), Feed.class));
        }

        report(2);
        // Keyed by article id, so an article carried by several feeds is staged once, with the
        // data of the last feed that carries it but at the position where it first appeared.
        Map<String, FeedArticle> staged = new LinkedHashMap<String, FeedArticle>();
        // Series parts by id, used later to look up the url of each part the provider reports
        // missing.
        Map<String, FeedArticle> parts = new HashMap<String, FeedArticle>();
        List<ContentValues> related = new ArrayList<ContentValues>();
        Map<String, List<ContentValues>> categories = new LinkedHashMap<String, List<ContentValues>>();
        for (Map.Entry<Section, Feed> entry : feeds.entrySet()) {
            List<ContentValues> rows = new ArrayList<ContentValues>();
            List<FeedArticle> articles = entry.getValue() == null ? null : entry.getValue().articles;
            // seq is the article's position in its feed, stored as SEQ to keep feed order; a null
            // articles list adds no rows, but the section still gets an empty entry in categories.
            for (int seq = 0; articles != null && seq < articles.size(); seq++) {
                FeedArticle a = articles.get(seq);
                staged.put(a.id, a);
                ContentValues cv = new ContentValues();
                cv.put("CATEGORY", entry.getKey().getCode());
                cv.put("ARTICLE_ID", a.id);
                cv.put("SEQ", seq);
                // FLAGS is "sticky" or the empty string, never null.
                cv.put("FLAGS", a.sticky ? "sticky" : "");
                cv.put("PUBLISH_DATE", a.publishDate);
                rows.add(cv);
                for (int i = 0; a.series != null && i < a.series.size(); i++) {
                    FeedArticle part = a.series.get(i);
                    parts.put(part.id, part);
                    ContentValues r = new ContentValues();
                    r.put("TYPE", "series");
                    r.put("PARENT_ID", a.id);
                    r.put("ARTICLE_ID", part.id);
                    // SEQ here is the part's position within its series, not within the feed.
                    r.put("SEQ", i);
                    related.add(r);
                }
            }
            // Keyed by section code: two sections with the same code keep only the later rows, at
            // the first one's position.
            categories.put(entry.getKey().getCode(), rows);
        }

        report(3);
        // Empties the staged articles before this run's rows are inserted.
        resolver.delete(ArticleProvider.ARTICLE_STG_URI, null, null);
        insertArticles(resolver, staged.values());
        for (List<ContentValues> rows : categories.values()) {
            resolver.bulkInsert(ArticleProvider.ARTICLE_CATEGORY_PATH_URI, rows.toArray(new ContentValues[0]));
        }
        resolver.bulkInsert(ArticleProvider.RELATED_ARTICLE_PATH_URI, related.toArray(new ContentValues[0]));

        // Series parts that no feed carries are fetched one by one.
        List<FeedArticle> missing = new ArrayList<FeedArticle>();
        // Reads one comma-separated id list from the first column of the first row; a null cursor,
        // no row or a null value skips the fetch.
        Cursor c = resolver.query(Uri.withAppendedPath(ArticleProvider.RELATED_ARTICLE_CHECK_URI, "series"), null, null, null, null);
        if (c != null && c.moveToFirst() && c.getString(0) != null) {
            for (String id : c.getString(0).split(",")) {
                FeedArticle part = parts.get(id);
                // Ids that were not seen as series parts in this run, or parts without a url, are
                // skipped; each fetch downloads one part's own JSON, and a failed one throws
                // before the sync update.
                if (part != null && part.url != null) {
                    missing.add(download(part.url, FeedArticle.class));
                }
            }
        }
        if (c != null) c.close();
        // Missing parts go to the same staging tables as feed articles; an empty list still runs
        // three bulk inserts with no rows.
        insertArticles(resolver, missing);

        // The update carries no values; its returned row count is the number onHandleIntent
        // reports.
        return resolver.update(ArticleProvider.SYNC_ARTICLE_URI, new ContentValues(), null, null);
    }

    /**
     * Builds three row lists and writes each with one bulkInsert; image rows are keyed by article
     * id and the image's index in images, and each source row adds its width under the same pair.
     */
    private void insertArticles(ContentResolver resolver, Iterable<FeedArticle> articles) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        List<ContentValues> images = new ArrayList<ContentValues>();
        List<ContentValues> paths = new ArrayList<ContentValues>();
        for (FeedArticle a : articles) {
            ContentValues cv = new ContentValues();
            cv.put("ARTICLE_ID", a.id);
            cv.put("SUBJECT", a.subject);
            cv.put("CONTENT", a.content);
            cv.put("BY_LINE", a.byline);
            cv.put("PUBLISH_DATE", a.publishDate);
            cv.put("IMPORTANCE", a.importance);
            cv.put("SHARE_URL", a.shareUrl);
            cv.put("COMMENT_URL", a.commentUrl);
            cv.put("URL", a.url);
            cv.put("ABS_TEXT", a.abstractText);
            // Any article with a series list is typed "series", whatever its own type says.
            cv.put("TYPE", a.series != null ? "series" : a.type);
            rows.add(cv);
            for (int i = 0; a.images != null && i < a.images.size(); i++) {
                Image image = a.images.get(i);
                ContentValues iv = new ContentValues();
                iv.put("ARTICLE_ID", a.id);
                iv.put("IMAGE_SEQ_ID", i);
                iv.put("CAPTION", image.getCaption());
                images.add(iv);
                // An image whose getSources() returns null throws here, and the exception ends the
                // whole refresh.
                for (ImageSource source : image.getSources()) {
                    ContentValues pv = new ContentValues();
                    pv.put("ARTICLE_ID", a.id);
                    pv.put("IMAGE_SEQ_ID", i);
                    pv.put("URL", source.getUrl());
                    pv.put("WIDTH", source.getWidth());
                    paths.add(pv);
                }
            }
        }
        resolver.bulkInsert(ArticleProvider.ARTICLE_STG_URI, rows.toArray(new ContentValues[0]));
        resolver.bulkInsert(ArticleProvider.ARTICLE_IMAGE_URI, images.toArray(new ContentValues[0]));
        resolver.bulkInsert(ArticleProvider.ARTICLE_IMAGE_PATH_URI, paths.toArray(new ContentValues[0]));
    }
}
