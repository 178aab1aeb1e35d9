/*
 * Builds one news detail page for each entry in a list of article maps. getItem makes each page on
 * demand: it queries the article provider for the article row and its image rows by ARTICLE_ID,
 * then passes content, subject, images, byline, publish date and share URL to
 * NewsDetailFragment.create. As a FragmentStatePagerAdapter it may drop pages and rebuild them,
 * and each rebuild repeats these queries on the calling thread.
 */
package com.ixbevo.express.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixbevo.express.activities.NewsDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsDetailPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<HashMap<String, String>> Newslist;
    private Context context;

    public NewsDetailPagerAdapter(Context context, FragmentManager fragmentManger,
                                  ArrayList<HashMap<String, String>> Newslist) {
        super(fragmentManger);
        this.Newslist = Newslist;
        this.context = context;
    }

    @Override
    public int getCount() {
        return Newslist == null ? 0 : Newslist.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each list entry must hold "ARTICLE_ID", which becomes the last path segment of both
        // provider URIs: id 42 gives .../article/42 and .../articleImage/42.
        String article = Newslist.get(position).get("ARTICLE_ID");

        Uri ContentUri = Uri.parse("content://com.ixbevo.express.articleprovider/article/"
                + article);
        Cursor NewsDetailCursor = context.getContentResolver().query(ContentUri,
                null, null, null, null);

        // When no article row is found, the page is blank. The cursor is closed on both paths.
        if (!NewsDetailCursor.moveToFirst()) {
            NewsDetailCursor.close();
            return new Fragment();

        } else {
            NewsDetailFragment newsDetailFragment;
            // These stay empty arrays, not null, when the article has no images, so the page gets
            // zero images.
            String[] imageURL = new String[0];
            String[] imageCaption = new String[0];
            Uri Image = Uri
                    .parse("content://com.ixbevo.express.articleprovider/articleImage/"
                            + article);
            Cursor NewsImageCursor = context.getContentResolver().query(Image, null,
                    null, null, null);
            if (NewsImageCursor.moveToFirst()) {

                int i = 0;
                // Both arrays match the cursor's row count and are filled in row order, with a URL
                // and its caption at the same index.
                imageURL = new String[NewsImageCursor.getCount()];
                imageCaption = new String[NewsImageCursor.getCount()];

                while (!NewsImageCursor.isAfterLast()) {
                    imageURL[i] = NewsImageCursor.getString(NewsImageCursor.getColumnIndex("URL"));
                    imageCaption[i] = NewsImageCursor.getString(NewsImageCursor.getColumnIndex("CAPTION"));
                    i++;
                    NewsImageCursor.moveToNext();
                }
            }
            NewsImageCursor.close();

            // The columns are read by name before the article cursor is closed on the next line.
            newsDetailFragment = NewsDetailFragment.create(
                    NewsDetailCursor.getString(NewsDetailCursor.getColumnIndex("CONTENT")),
                    NewsDetailCursor.getString(NewsDetailCursor.getColumnIndex("SUBJECT")),
                    imageURL,
                    imageCaption,
                    NewsDetailCursor.getString(NewsDetailCursor.getColumnIndex("BY_LINE")),
                    NewsDetailCursor.getString(NewsDetailCursor.getColumnIndex("PUBLISH_DATE")),
                    NewsDetailCursor.getString(NewsDetailCursor.getColumnIndex("SHARE_URL")));
            NewsDetailCursor.close();
            return newsDetailFragment;
        }
    }
}
