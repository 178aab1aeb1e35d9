/*
 * Exposes the app's SQLite article tables to content resolvers, mapping each URI path either to a
 * table or to a hand-built SQL query. Writes come mostly through bulkInsert, which picks the table
 * from the URI and inserts a whole batch inside one transaction. Reads go through query, which
 * builds raw SQL for article detail, article lists, image lists and related-article checks. The
 * staging table ARTICLE_STG is filled by bulkInsert, merged into ARTICLE by the syncArticle update
 * and emptied by delete, so it must be filled before a sync does anything. The DatabaseHelper
 * created in onCreate is the one database handle that every method shares.
 */
package com.ixbevo.express.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixbevo.express.helper.DatabaseHelper;
import com.ixbevo.util.Log;

public class ArticleProvider extends ContentProvider {
	/**
	 * Set in onCreate; every other method assumes it is non-null.
	 */
	DatabaseHelper dbHelper;	
	public static final String ContentUri = "com.ixbevo.express.articleprovider";    
	public static final Uri ARTICLE_URI = Uri.parse("content://" + ContentUri + "/article");
	public static final Uri ARTICLE_LIST_URI = Uri.parse("content://" + ContentUri + "/articlelist");
	public static final Uri ARTICLE_IMAGE_URI = Uri.parse("content://" + ContentUri + "/articleImage");
	public static final Uri ARTICLE_IMAGE_PATH_URI = Uri.parse("content://" + ContentUri + "/articleImagePath");
	public static final Uri ARTICLE_CATEGORY_PATH_URI = Uri.parse("content://" + ContentUri + "/articleCategory");
	public static final Uri ARTICLE_STG_URI = Uri.parse("content://" + ContentUri + "/articleSTG");
	public static final Uri RELATED_ARTICLE_CHECK_URI = Uri.parse("content://" + ContentUri + "/relatedArticleCheck");
	public static final Uri RELATED_ARTICLE_PATH_URI = Uri.parse("content://" + ContentUri + "/relatedArticle");
	public static final Uri SYNC_ARTICLE_URI = Uri.parse("content://" + ContentUri + "/syncArticle");
	
	private static final int ARTICLE = 1;
	private static final int ARTICLE_LIST = 2;
	private static final int ARTICLE_DETAIL = 3;
	private static final int ARTICLE_IMAGE = 4;
	private static final int ARTICLE_IMAGE_PATH = 5;
	private static final int ARTICLE_CATEGORY = 6;
	private static final int RELATED_ARTICLE = 7;
	private static final int ARTICLE_BOOKMARK = 8;
	private static final int ARTICLE_STG = 9;
	private static final int RELATED_ARTICLE_CHECK = 10;
	private static final int SYNC_ARTICLE = 11;
	
	/**
	 * NO_MATCH makes match() return -1 for any path not registered below, and each method sends
	 * that to its default branch.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
            uriMatcher.addURI(ContentUri, "article", ARTICLE);
            uriMatcher.addURI(ContentUri, "article/bookmark/*/*", ARTICLE_BOOKMARK);
            uriMatcher.addURI(ContentUri, "article/*", ARTICLE_DETAIL);
            // Both the three- and four-segment forms share ARTICLE_LIST: after "articlelist" come
            // the category, the row limit, the sort key and, only for serieslist, a parent article
            // id.
            uriMatcher.addURI(ContentUri, "articlelist/*/*/*", ARTICLE_LIST);
            uriMatcher.addURI(ContentUri, "articlelist/*/*/*/*", ARTICLE_LIST);
            uriMatcher.addURI(ContentUri, "articleImage", ARTICLE_IMAGE);
            // query reads the article id from this second segment; bulkInsert accepts either form.
            uriMatcher.addURI(ContentUri, "articleImage/*", ARTICLE_IMAGE);
            uriMatcher.addURI(ContentUri, "articleImagePath", ARTICLE_IMAGE_PATH);
            uriMatcher.addURI(ContentUri, "articleCategory", ARTICLE_CATEGORY);
            uriMatcher.addURI(ContentUri, "relatedArticle", RELATED_ARTICLE);
            uriMatcher.addURI(ContentUri, "articleSTG", ARTICLE_STG);
            uriMatcher.addURI(ContentUri, "relatedArticleCheck/*", RELATED_ARTICLE_CHECK);
            uriMatcher.addURI(ContentUri, "syncArticle", SYNC_ARTICLE);
    }

	/**
	 * Returns values.length when the whole batch commits, and 0 on an unknown URI or any failure.
	 * Because insertOrThrow throws on a bad row, setTransactionSuccessful is never reached and
	 * endTransaction rolls back every row of the batch. A null array fails the same way inside the
	 * try, and an empty array commits nothing and returns 0.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		
		// 1. resolve the target table from the URI
		String tableName;
		switch (uriMatcher.match(uri))
		{
		    case ARTICLE:
		    {
		            tableName = "ARTICLE";
		            break;
		    }
		    case ARTICLE_IMAGE:
		    {
		    	 tableName = "ARTICLE_IMAGE";
		            break;
		    }
		    
		    case ARTICLE_IMAGE_PATH:
		    {
		    	 tableName = "ARTICLE_IMAGE_PATH";
		            break;
		    }
		    
		    case ARTICLE_CATEGORY:
		    {
		    	 tableName = "ARTICLE_CAT";
		            break;
		    }
		    case RELATED_ARTICLE:
		    {
		    	 tableName = "RELATED_ARTICLE";
		            break;
		    }
		    case ARTICLE_STG:
		    {
		    	 tableName = "ARTICLE_STG";
		            break;
		    }		    

		    default:
		    {
		            Log.d("Unknown URI " + uri);
		            return 0;
		    }
		}	
		
		// 2. get reference to writable DB
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.beginTransaction();	
		int numInserted = 0;
		
		try{
			// Only the first row's CATEGORY or TYPE decides what is cleared, so a batch should
			// carry one category or one related type. For example, three rows for category X first
			// delete every existing X row, then insert all three.
			boolean cleanRecord = true;
			
			for (ContentValues cv : values) 
			{
				// clear the existing category / related type before the first row is inserted
				if  (cleanRecord)
				{
					if (tableName.equalsIgnoreCase("ARTICLE_CAT"))
					{
						db.delete("ARTICLE_CAT","CATEGORY=?", new String[] {String.valueOf(cv.get("CATEGORY"))});					
					}
					else if (tableName.equalsIgnoreCase("RELATED_ARTICLE"))
					{
						db.delete("RELATED_ARTICLE","TYPE=?", new String[] {String.valueOf(cv.get("TYPE"))});						
					}
					cleanRecord = false;
				}
				
				// 3. insert each row
				long _id = db.insertOrThrow(tableName, null, cv);

				if (_id <= 0) 
				{
					Log.d("Failed to insert row into " + uri);
				} 
				else if (tableName.equalsIgnoreCase("ARTICLE"))
				{
					// After each ARTICLE row, its image and image-path rows are dropped. Image
					// batches for the same articles must therefore be bulk-inserted after the
					// article batch, or they would be wiped.
					db.delete("ARTICLE_IMAGE","ARTICLE_ID=?", new String[] {String.valueOf(cv.get("ARTICLE_ID"))});					
					
					db.delete("ARTICLE_IMAGE_PATH","ARTICLE_ID=?", new String[] {String.valueOf(cv.get("ARTICLE_ID"))});					
				}
			}
			db.setTransactionSuccessful();
			
			// Observers are notified only for a committed batch, because an exception skips
			// straight to the catch.
			getContext().getContentResolver().notifyChange(uri, null);
			numInserted = values.length;
		}
		catch (Exception e){
		       e.printStackTrace();
		       Log.d("Fail to insert record - " + tableName + ":" + e.toString());
		       return numInserted;
		}
		finally 
		{
			db.endTransaction();		
		}
		return numInserted;		
		
	}

	/**
	 * Only the staging table accepts deletes. where and whereArgs pass straight to
	 * SQLiteDatabase.delete, so a null where clears every staged row.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) 
		{
		        case ARTICLE_STG:
		        {
		        	int count = db.delete("ARTICLE_STG", where,
		        			whereArgs);
		                		    getContext().getContentResolver().notifyChange(uri, null);
		                		    return count;
		        }
		        default:  throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Only the bare article URI and article lists report a MIME type; every other path, article
	 * detail included, yields null.
	 */
	@Override
	public String getType(Uri uri) {
		String ret=null;
	    switch
	    	(uriMatcher.match(uri))
	            {
	                    case ARTICLE:
	                            ret="vnd.android.cursor.item/com.ixbevo.express.article";
	                            break;
	                    case ARTICLE_LIST:
	                            ret="vnd.android.cursor.dir/com.ixbevo.express.articlelist";
	                            break;
	                    default:
	                            ret=null;
	            }
		 return ret;
	}

	/**
	 * Always writes into ARTICLE, whatever URI is passed. The returned URI appends the new row id
	 * to ARTICLE_URI, so row 42 gives ARTICLE_URI/42. A failed insert returns -1 and throws
	 * SQLException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert("ARTICLE", "quake", initialValues);
        if (rowID > 0)
        {
                Uri _uri = ContentUris.withAppendedId(ARTICLE_URI, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
        }
        throw new SQLException("Failed to insert row into " + uri);
	}
	
	@Override
	public boolean onCreate() {

		Log.d("Article Provider onCreate");
		Context context = getContext();
		dbHelper = new DatabaseHelper(context);
		return true;
	}

	/**
	 * Builds raw SQL for each URI code and binds values from the path segments as ? arguments;
	 * projection, selection, selectionArgs and sortOrder are ignored. The cursor is registered on
	 * the request URI, so a notifyChange on that same URI prompts watchers to re-query.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();	
		String query;
		String[] queryArgs = null;

		switch (uriMatcher.match(uri)){
		    case ARTICLE_DETAIL:{

		    	// Joins each article to its widest image path. Because of the LEFT OUTER JOIN, an
		    	// article without images still returns a row, with null URL and WIDTH.
		    	query = "select A.ARTICLE_ID as _id, A.ARTICLE_ID, A.SUBJECT, A.CONTENT, A.PUBLISH_DATE, A.SHARE_URL, A.BY_LINE, I.URL, I.WIDTH "
		   			+ "FROM ARTICLE A "
		   		    + "LEFT OUTER JOIN ( SELECT DISTINCT ARTICLE_ID, URL, WIDTH FROM ARTICLE_IMAGE_PATH AS IMAGE WHERE IMAGE.WIDTH= (SELECT MAX(WIDTH) from ARTICLE_IMAGE_PATH where ARTICLE_ID= IMAGE.ARTICLE_ID)) AS I on A.ARTICLE_ID= I.ARTICLE_ID "
		   			+ "  WHERE 1 = 1  and A.ARTICLE_ID = ?";
		    	// Segment 0 is "article", so segment 1 is the article id.
		    	queryArgs = new String[] {uri.getPathSegments().get(1)};
		    			break;
		    }
		    case ARTICLE_LIST:{
		    		    
					String cat_code = uri.getPathSegments().get(1);					
					String size = uri.getPathSegments().get(2);					
					String seq = uri.getPathSegments().get(3);		

					query = "select A.ARTICLE_ID as _id,  "
		   			+ "A.ARTICLE_ID, A.SUBJECT, A.ABS_TEXT, A.PUBLISH_DATE, A.BOOKMARK_DATE, A.COMMENT_URL, A.SHARE_URL, A.FB_LIKE_ID, A.READ_DATE, A.TYPE, "
		   			+ "T.URL as tURL, T.WIDTH as tWIDTH, I.URL as iURL, I.WIDTH as iWIDTH, GROUP_CONCAT(DISTINCT C.FLAGS) as FLAGS   "
		   			+ "FROM ARTICLE A  "
		   			+ "LEFT OUTER JOIN ARTICLE_CAT C ON C.ARTICLE_ID = A.ARTICLE_ID "
		   			+ "LEFT OUTER JOIN ( SELECT DISTINCT ARTICLE_ID, URL, WIDTH FROM ARTICLE_IMAGE_PATH AS THUM WHERE THUM.WIDTH= (SELECT MIN(WIDTH) from ARTICLE_IMAGE_PATH where ARTICLE_ID= THUM.ARTICLE_ID and THUM.IMAGE_SEQ_ID=0)) AS T on A.ARTICLE_ID= T.ARTICLE_ID "					
					+ "LEFT OUTER JOIN ( SELECT DISTINCT ARTICLE_ID, URL, WIDTH FROM ARTICLE_IMAGE_PATH AS IMAGE WHERE IMAGE.WIDTH= (SELECT MAX(WIDTH) from ARTICLE_IMAGE_PATH where ARTICLE_ID= IMAGE.ARTICLE_ID and IMAGE.IMAGE_SEQ_ID=0)) AS I on A.ARTICLE_ID= I.ARTICLE_ID "
		   			+ " ";		   		   			
		   			
		   			if (cat_code.equalsIgnoreCase("serieslist")){			
		   			//serieslist - for series article list
			   		query = "select A.ARTICLE_ID as _id,  "
			   			+ "A.ARTICLE_ID, A.SUBJECT, A.CONTENT, A.ABS_TEXT, A.PUBLISH_DATE, A.BOOKMARK_DATE, A.COMMENT_URL, A.SHARE_URL, A.FB_LIKE_ID, A.READ_DATE,  "
			   			+ "T.URL as tURL, T.WIDTH as tWIDTH, I.URL as iURL, I.WIDTH as iWIDTH "
			   			+ "FROM ARTICLE A  "
			   			+ "LEFT OUTER JOIN ARTICLE_CAT C ON C.ARTICLE_ID = A.ARTICLE_ID "
			   			+ "LEFT OUTER JOIN ( SELECT DISTINCT ARTICLE_ID, URL, WIDTH FROM ARTICLE_IMAGE_PATH AS THUM WHERE THUM.WIDTH= (SELECT MIN(WIDTH) from ARTICLE_IMAGE_PATH where ARTICLE_ID= THUM.ARTICLE_ID and THUM.IMAGE_SEQ_ID=0)) AS T on A.ARTICLE_ID= T.ARTICLE_ID "					
						+ "LEFT OUTER JOIN ( SELECT DISTINCT ARTICLE_ID, URL, WIDTH FROM ARTICLE_IMAGE_PATH AS IMAGE WHERE IMAGE.WIDTH= (SELECT MAX(WIDTH) from ARTICLE_IMAGE_PATH where ARTICLE_ID= IMAGE.ARTICLE_ID and IMAGE.IMAGE_SEQ_ID=0)) AS I on A.ARTICLE_ID= I.ARTICLE_ID "
						+ "LEFT OUTER JOIN RELATED_ARTICLE R on R.ARTICLE_ID= A.ARTICLE_ID "
						+ "where r.Type = 'series' and  A.ARTICLE_ID = R.ARTICLE_ID and R.PARENT_ID = <!-- article_id --> or A.ARTICLE_ID = <!-- article_id --> ";
			   		// The placeholder appears twice, so both become ? and segment 4, the parent
			   		// article id, is bound twice. Since AND binds before OR, the result holds the
			   		// series children of that parent plus the parent article itself.
			   		query = query.replaceAll("<!-- article_id -->", "?");
			   		queryArgs = new String[] {uri.getPathSegments().get(4), uri.getPathSegments().get(4)};
			   		
			   		query += " group by  A.ARTICLE_ID, A.SUBJECT, A.CONTENT, A.ABS_TEXT, A.PUBLISH_DATE, A.BOOKMARK_DATE, A.COMMENT_URL, A.SHARE_URL, A.FB_LIKE_ID, A.READ_DATE, tURL, tWIDTH, iURL, iWIDTH";
		   		}
		   		else
		   		{
		   			// normal article list
		   			query += " WHERE 1 = 1 ";
			   		
			   		// apply where clause based on type
			   		if (cat_code.equalsIgnoreCase("bookmarks")){							
			   			// Bookmarked articles carry a positive BOOKMARK_DATE; a null date fails
			   			// the comparison and is left out.
			   			query += " and A.BOOKMARK_DATE > 0 ";							   		
			   		}
			   		
			   		else if (cat_code.equalsIgnoreCase("series")){				
				   			// series and any unlisted category name both filter on CATEGORY,
				   			// binding segment 1, which is cat_code itself.
				   			query += " and C.CATEGORY = ? ";
				   			queryArgs = new String[] {uri.getPathSegments().get(1)};
				   	}
			   		
			   		else if (cat_code.equalsIgnoreCase("latest")){						
			   			// latest adds no filter, so every article is listed.
			   			query += " ";					
			   		}
			   		else{
			   					   			
			   			query += " and C.CATEGORY = ? ";
			   			queryArgs = new String[] {uri.getPathSegments().get(1)};
			   		}
			   										   					   	
			   		query += " group by  A.ARTICLE_ID, A.SUBJECT, A.ABS_TEXT, A.PUBLISH_DATE, A.BOOKMARK_DATE, A.COMMENT_URL, A.SHARE_URL, A.FB_LIKE_ID, A.READ_DATE, A.TYPE, tURL, tWIDTH, iURL, iWIDTH";
		   		}
		   						    
				// The sort key picks the ORDER BY clause; an unrecognised key adds none.
				if (seq.equalsIgnoreCase("seq")){								
					
					query += " ORDER BY c.SEQ, c.ARTICLE_ID";							
				}
				else if (seq.equalsIgnoreCase("chron")){			
					
					query += " ORDER BY c.PUBLISH_DATE DESC, c.ARTICLE_ID DESC ";				
				}
				else if (seq.equalsIgnoreCase("bookmarks")){							
					query += " ORDER BY A.BOOKMARK_DATE";			
				}
				else if (seq.equalsIgnoreCase("series")){							
					query += " ORDER BY C.SEQ, c.ARTICLE_ID";			
				}			
				else if (seq.equalsIgnoreCase("seriesorder")){							
					// R.SEQ resolves only in the serieslist query, the one branch that joins
					// RELATED_ARTICLE as R.
					query += " ORDER BY R.SEQ, A.ARTICLE_ID";			
				}
				// Integer.parseInt throws NumberFormatException for a non-numeric size. A size of 0
				// or less means no limit, e.g. articlelist/latest/0/chron returns every row.
				if (size != null && Integer.parseInt(size) > 0)
				{
					query += " limit " + size;
				}
				
		   		break;   		
		    }
		    case ARTICLE_IMAGE: {		   		
					   	
	   			// Lists every image of one article at the article's largest width, with captions
	   			// where ARTICLE_IMAGE has a matching sequence id. The id comes from segment 1, so
	   			// querying the bare articleImage URI throws IndexOutOfBoundsException.
	   			query = "select P.IMAGE_SEQ_ID, P.URL , I.CAPTION from ARTICLE_IMAGE_PATH AS P "
	   					+ "LEFT OUTER JOIN ARTICLE_IMAGE AS I ON P.ARTICLE_ID = I.ARTICLE_ID and P.IMAGE_SEQ_ID = I.IMAGE_SEQ_ID "
	   					+ "where P.WIDTH = (select max(WIDTH) from ARTICLE_IMAGE_PATH where ARTICLE_ID= <!-- article_id --> ) and P.ARTICLE_ID= <!-- article_id --> order by P.ARTICLE_ID, P.IMAGE_SEQ_ID";
	   			query = query.replaceAll("<!-- article_id -->", "?");
	   			queryArgs = new String[] {uri.getPathSegments().get(1), uri.getPathSegments().get(1)};
	   									    		
	    			break;
	    	
		    }    
		    case RELATED_ARTICLE_CHECK: {		   		
				   	
		   			// Returns one row holding a comma-separated list of distinct related article
		   			// ids of the given type that are not yet staged, or null when there are none.
		   			query = "select group_concat(distinct(r.article_id)) from RELATED_ARTICLE as R where R.ARTICLE_ID not in (select ARTICLE_ID from ARTICLE_STG )  and R.TYPE = ?";
		   			queryArgs = new String[] {uri.getPathSegments().get(1)};
		   									    		
		    			break;
		    	
			    }    
		
	
		    default:
		    	throw new IllegalArgumentException("Unsupported URI: " + uri);    
		}
		
		Log.d("SelectStatement " + query);
		
		Cursor cursor = db.rawQuery(query, queryArgs);
		
		// register to watch a content URI for changes
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;			
	}			
	

	/**
	 * The ARTICLE and bookmark URIs run a plain update of ARTICLE with the caller's where clause
	 * and return the number of rows changed. syncArticle ignores values and where, merges the
	 * staging table instead, and returns how many staged articles were new.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();			
        
		switch (uriMatcher.match(uri))
		{
		     
			case ARTICLE:{
		    	count = db.update("ARTICLE", values, where,
		    			whereArgs);
		    	break;
		    } 
			case ARTICLE_BOOKMARK:
	        {
	             count = db.update("ARTICLE" , values, where, whereArgs);
	             break;
	        }   
		    case SYNC_ARTICLE:    
		    {
		    	// refresh existing articles from staging while keeping the local read / bookmark state
		    	String query = "replace into ARTICLE (ARTICLE_ID, SUBJECT, CONTENT, BY_LINE, " +
		    			"PUBLISH_DATE, IMPORTANCE, SHARE_URL, COMMENT_URL, URL, ABS_TEXT, SECTION_IDS, RELATED_ARTICLE_IDS, " +
		    			"TYPE, FB_LIKE_ID, READ_DATE, BOOKMARK_SEQ, BOOKMARK_DATE) " +
		    			"select S.ARTICLE_ID, S.SUBJECT, S.CONTENT, S.BY_LINE, " +
		    			"S.PUBLISH_DATE, S.IMPORTANCE, S.SHARE_URL, S.COMMENT_URL, S.URL, S.ABS_TEXT, S.SECTION_IDS, S.RELATED_ARTICLE_IDS, " +
		    			"S.TYPE, A.FB_LIKE_ID, A.READ_DATE, A.BOOKMARK_SEQ, A.BOOKMARK_DATE " +
		    			"from ARTICLE A " +
		    			"inner join ARTICLE_STG S on A.ARTICLE_ID = S.ARTICLE_ID";
		    	
		    	Log.d("Sync SQL " + query);
		   
		    	// rawQuery only prepares the statement; the write runs when the cursor is first
		    	// filled, which getCount forces. Without getCount the REPLACE would never run, and
		    	// the same holds for the two writes below.
		    	Cursor cursor = db.rawQuery(query, null);	
		    	cursor.getCount();
		    	cursor.close();
		    	
		    	// This count runs before the INSERT OR IGNORE below; afterwards every staged id
		    	// would exist in ARTICLE and it would be 0. For example, staged ids 1, 2 and 3
		    	// with only 2 present give 2, which becomes the return value.
		    	query = "SELECT count(*) AS affected_row_count from ARTICLE_STG" + 
		    			" where ARTICLE_ID not in (select ARTICLE_ID from ARTICLE) ";
		    	
		    	cursor = db.rawQuery(query, null);
		    	
		    	int num_row_affected = 0;
		    	if (cursor != null && cursor.moveToFirst())
		    	{
		    		num_row_affected = cursor.getInt(cursor.getColumnIndex("affected_row_count"));		    		
		    	}
		    	cursor.close();
		    	
		    	// New staged articles are added without the local read and bookmark columns, which
		    	// stay at their table defaults. Ids already present were rewritten by the REPLACE
		    	// and are ignored here.
		    	query = "INSERT OR IGNORE INTO ARTICLE (ARTICLE_ID, SUBJECT, CONTENT, BY_LINE, " +
		    			"PUBLISH_DATE, IMPORTANCE, SHARE_URL, COMMENT_URL, URL, ABS_TEXT, SECTION_IDS, RELATED_ARTICLE_IDS, " +
		    			"TYPE) " +
		    			"SELECT ARTICLE_ID, SUBJECT, CONTENT, BY_LINE, " +
		    			"PUBLISH_DATE, IMPORTANCE, SHARE_URL, COMMENT_URL, URL, ABS_TEXT, SECTION_IDS, RELATED_ARTICLE_IDS, " +
		    			"TYPE FROM ARTICLE_STG";
		    
		    	Log.d("Sync SQL " + query);
		   
		    	cursor = db.rawQuery(query, null);	
		    	cursor.getCount();
		    	cursor.close();
		    	
		    	count = num_row_affected;
		    	
		    	// housekeep articles that are no longer referenced and not bookmarked
		    	query = "DELETE from ARTICLE where ARTICLE_ID not in (select ARTICLE_ID from ARTICLE_CAT)" +
		    			" and ARTICLE_ID not in (select ARTICLE_ID from RELATED_ARTICLE) " +
		    			"and BOOKMARK_DATE is null ";
		    	
		    	Log.d("Sync SQL " + query);
		   
		    	// This runs after the inserts, so a newly added article with no ARTICLE_CAT or
		    	// RELATED_ARTICLE row and no bookmark is deleted in the same sync. The returned
		    	// count still includes it.
		    	cursor = db.rawQuery(query, null);	
		    	cursor.getCount();
		    	cursor.close();
		    	
		    			    	
		    	break;		    	
		    }
            default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Notifies the request URI even when nothing changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;	
		
	}     	
}
