/*
 * Creates the schema of article.db on first open: two article tables built from one column list,
 * plus category, image, image path and related article tables, all linked by ARTICLE_ID text. It
 * is version 1 with an empty onUpgrade, so raising the version alone changes no tables.
 */
package com.ixbevo.express.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The article database that ArticleProvider reads and writes. ARTICLE_STG holds the articles of
 * the feeds being synced; ARTICLE keeps them with the reader's own state (read, bookmarked).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "article.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by ARTICLE and ARTICLE_STG so staged rows match the main table's leading columns;
     * ARTICLE_ID is UNIQUE in both, so one id cannot be stored twice in the same table.
     */
    private static final String ARTICLE_COLUMNS = "ARTICLE_ID TEXT NOT NULL UNIQUE, SUBJECT TEXT, CONTENT TEXT, "
            + "BY_LINE TEXT, PUBLISH_DATE TEXT, IMPORTANCE INTEGER, SHARE_URL TEXT, COMMENT_URL TEXT, URL TEXT, "
            + "ABS_TEXT TEXT, SECTION_IDS TEXT, RELATED_ARTICLE_IDS TEXT, TYPE TEXT";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ARTICLE (" + ARTICLE_COLUMNS
                + ", FB_LIKE_ID TEXT, READ_DATE INTEGER, BOOKMARK_SEQ INTEGER, BOOKMARK_DATE INTEGER)");
        db.execSQL("CREATE TABLE ARTICLE_STG (" + ARTICLE_COLUMNS + ")");
        db.execSQL("CREATE TABLE ARTICLE_CAT (CATEGORY TEXT NOT NULL, ARTICLE_ID TEXT NOT NULL, SEQ INTEGER, "
                + "FLAGS TEXT, PUBLISH_DATE TEXT)");
        // ON CONFLICT REPLACE: writing an image with the same article and index replaces the old
        // caption row instead of failing, so a refresh can insert the same images again.
        db.execSQL("CREATE TABLE ARTICLE_IMAGE (ARTICLE_ID TEXT NOT NULL, IMAGE_SEQ_ID INTEGER NOT NULL, CAPTION TEXT, "
                + "UNIQUE (ARTICLE_ID, IMAGE_SEQ_ID) ON CONFLICT REPLACE)");
        // One path row per width of each image; a repeated width replaces the earlier url.
        db.execSQL("CREATE TABLE ARTICLE_IMAGE_PATH (ARTICLE_ID TEXT NOT NULL, IMAGE_SEQ_ID INTEGER NOT NULL, "
                + "URL TEXT, WIDTH INTEGER, UNIQUE (ARTICLE_ID, IMAGE_SEQ_ID, WIDTH) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE RELATED_ARTICLE (TYPE TEXT NOT NULL, PARENT_ID TEXT NOT NULL, "
                + "ARTICLE_ID TEXT NOT NULL, SEQ INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
