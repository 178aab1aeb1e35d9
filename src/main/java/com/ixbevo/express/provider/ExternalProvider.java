/*
 * Serves read-only social counts for one shared URL as a single-row cursor. query takes the URL
 * from the facebookStat path and asks FacebookUtil.getFBStat for its stats. It copies the first
 * result's like, share and comment counts into a MatrixCursor whose columns are named by
 * FacebookUtil.colDef. Insert, update and delete all throw UnsupportedOperationException, and the
 * provider keeps no state between calls.
 */
package com.ixbevo.express.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ixbevo.express.model.FQL.FBStat;
import com.ixbevo.express.util.FacebookUtil;
import com.ixbevo.util.Log;

import java.util.ArrayList;

public class ExternalProvider extends ContentProvider {
	
	public static final String ContentUri = "com.ixbevo.express.externalprovider";    
	public static final Uri FACEBOOK_URI = Uri.parse("content://" + ContentUri + "/facebookStat");
	public static final int FACEBOOK_STAT = 1;
	private static final UriMatcher uriMatcher;

    static
    {
        	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(ContentUri, "facebookStat/*", FACEBOOK_STAT);
    }	


	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		throw new UnsupportedOperationException("No delete");
	}

	@Override
	public String getType(Uri uri)
	{
		String ret=null;
	    switch(uriMatcher.match(uri))
	    {
	        case FACEBOOK_STAT:
	            ret="vnd.android.cursor.item/com.ixbevo.express.FQL.FBStats";
	            break;
	        default:
	            ret=null;
	    }
		 return ret;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No insert");
	}

	@Override
	public boolean onCreate() {

		Log.d("External Provider onCreate");
		getContext();
		return true;
	}

	/**
	 * Returns null when getFBStat returns null or throws. An empty list gives an empty cursor,
	 * because the cursor exists before get(0) throws and the exception is caught. Each call also
	 * notifies observers of the same URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor=null;
		
	switch(uriMatcher.match(uri)) {
		    case FACEBOOK_STAT:
		    	String url = uri.getPathSegments().get(1);		    	
		    	try{
		    		ArrayList<FBStat> fbstats = FacebookUtil.getFBStat(url);
		    		if (fbstats != null)
		    		{
		    			cursor = new MatrixCursor(FacebookUtil.colDef);
			    		cursor.addRow(new Long[]{ fbstats.get(0).getLike_count(), fbstats.get(0).getShare_count(), fbstats.get(0).getComment_count()});
		    		}
		    	}
		    	catch (Exception e){
		    		e.printStackTrace();
		    	}
		    	
		    	getContext().getContentResolver().notifyChange(uri, null);
		    	return cursor;
		    	
		    default:
		    	throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("No update");
	}

}
