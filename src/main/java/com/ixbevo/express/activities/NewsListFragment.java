package com.ixbevo.express.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbevo.express.R;
import com.ixbevo.express.adapter.NewsListAdapter;
import com.ixbevo.express.util.UI.UIUtil;
import com.ixbevo.widget.Refreshable;

/**
 * Lists articles from the content URI passed in the "listurl" argument. refresh() re-runs the
 * query, and a tap opens the detail screen or the series list.
 */
public class NewsListFragment extends ListFragment implements Refreshable,
        LoaderManager.LoaderCallbacks<Cursor> {

    String listurl, section;
    NewsListAdapter newsListAdapter;
    TextView msgView;
    Handler handler = new Handler();
    Boolean selected;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor. Rows appear once onLoadFinished swaps one in.
        newsListAdapter = new NewsListAdapter(getActivity(), null);
        setListAdapter(newsListAdapter);

        // onLoadFinished and onListItemClick rely on these fields. They are read here, not in
        // onCreateLoader, which a loader kept across a recreation skips. A missing "selected"
        // argument reads as false.
        listurl = getArguments().getString("listurl");
        section = getArguments().getString("section");
        selected = getArguments().getBoolean("selected");
        // Loader id 0 is the same id that refresh() restarts.
        getLoaderManager().initLoader(0, null, this);

        msgView = (TextView) getView().findViewById(R.id.news_list_msg);
        msgView.setVisibility(View.INVISIBLE);
        // The restart is posted, so it runs after onActivityCreated returns and forces a fresh
        // query.
        refresh();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri ContentUri = Uri.parse(listurl);

        return new CursorLoader(this.getActivity(), ContentUri,
                null, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	/* the view to be returned */
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onListItemClick(ListView listview, View view, int position, long id) {
        super.onListItemClick(listview, view, position, id);
        /* get an instance to the data stored in the given position */
        Cursor cursor = (Cursor) listview.getItemAtPosition(position);
        /* get the article id, subject and type from the clicked article */
        String article_id = cursor.getString(cursor.getColumnIndex("ARTICLE_ID"));
        // The cursor must supply ARTICLE_ID, SUBJECT and TYPE columns.
        String article_subject = cursor.getString(cursor.getColumnIndex("SUBJECT"));
        String article_type = cursor.getString(cursor.getColumnIndex("TYPE"));
        Class activityClass = NewsDetailActivity.class;
        // Series-type articles open the series list instead of a single article.
        if (UIUtil.isSeries(article_type)) {
            activityClass = SeriesListActivity.class;
        }

        /* launch the detailed article activity */
        Intent intent = new Intent(this.getActivity(), activityClass);
        intent.putExtra("article_id", article_id);
        intent.putExtra("article_subject", article_subject);
        intent.putExtra("article_type", article_type);
        // The list URI is passed on to the next screen as well.
        intent.putExtra("listurl", listurl);

        startActivity(intent);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The empty-list message shows while a load has no rows and hides once one has. section is
        // already set because onActivityCreated reads it before starting the loader.
        if (cursor.getCount() == 0 && msgView != null) {
            if (section.equalsIgnoreCase("bookmarks")) {
                msgView.setText("尚未加入書簽");
            } else {
                msgView.setText("此項目沒有文章");
            }
            msgView.setVisibility(View.VISIBLE);
        } else if (msgView != null) {
            msgView.setVisibility(View.GONE);
        }
        // The loader owns the cursor. swapCursor hands back the old one without closing it.
        newsListAdapter.swapCursor(cursor);
        newsListAdapter.setSelected(selected);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // The adapter drops its cursor so it never reads one the loader is about to close.
        newsListAdapter.swapCursor(null);
    }

    @Override
    public void refresh() {
        // The restart is posted to the main thread. It is skipped if the fragment is no longer
        // attached when it runs, since getLoaderManager needs an attached fragment.
        handler.post(new Runnable() {
            public void run() {
                if (isAdded()) {
                    getLoaderManager().restartLoader(0, null, NewsListFragment.this);
                }
            }
        });
    }

}
