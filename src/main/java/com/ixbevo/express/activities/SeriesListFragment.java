/*
 * Lists the articles behind a content URI passed in as the listurl argument, loading them through
 * a CursorLoader into a SeriesListAdapter. Tapping a row opens NewsDetailActivity for that article
 * with the same list URI.
 */
package com.ixbevo.express.activities;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.ixbevo.express.adapter.SeriesListAdapter;
import com.ixbevo.util.Log;

public class SeriesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	SeriesListAdapter seriesListAdapter;
    /**
     * Built together with the fragment, so it posts to the thread that created it;
     * SeriesListActivity creates this fragment on its UI thread.
     */
    Handler handler = new Handler();
    String listurl;

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {		

		super.onActivityCreated(savedInstanceState);
        seriesListAdapter = new SeriesListAdapter(getActivity(), null);
        setListAdapter(seriesListAdapter);

        // The worker thread only posts back to the handler, so the loader restart itself runs on
        // the handler's thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {

                 refreshNews();
            }
        });
        thread.start();
    }
	
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    	
            // Kept in a field so that row clicks can forward the same URI to the detail screen.
            listurl = getArguments().getString("listurl");
            Uri ContentUri = Uri.parse(listurl);

            return new CursorLoader(getActivity(),
            	ContentUri,
            	null,                       // return all columns
            	null,                       // no selection
            	null,                       // no selection args
            	null);                      // default sort order
    }
	
	@Override
	public void onListItemClick(ListView listview, View view, int position, long id) {
		super.onListItemClick(listview, view, position, id);
		
		Cursor c = (Cursor) listview.getItemAtPosition(position);
		// The row must have an ARTICLE_ID column.
		String article_id = c.getString(c.getColumnIndex("ARTICLE_ID"));
		
		Intent i = new Intent(getActivity(), NewsDetailActivity.class);
		i.putExtra("article_id", article_id);
        i.putExtra("listurl", listurl);
		startActivity(i);
	}
	
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        Log.d("onLoadFinish: " + cursor.getCount());
        // Replaces the adapter's cursor with the loaded one; onLoaderReset swaps in null so the
        // adapter lets go of it.
        seriesListAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // clear cursor
        seriesListAdapter.swapCursor(null);
    }

    public void refreshNews() {        
            handler.post(new Runnable() {
                public void run() {
                	// Restarting loader id 0 makes onCreateLoader run again and drops earlier
                	// results for that id.
                	getLoaderManager().restartLoader(0, null, SeriesListFragment.this);
                }
            });
    }	
    
}
