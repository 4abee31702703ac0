/*
 * Stores NewsInfo records in the SQLite table "newslist", each tagged with an integer news type.
 * The type codes run from FAV_TYPE_NEWS = 1 to FAV_TYPE_OTHER = 4, with FAV_TYPE_MAX one past the
 * last. One lazily created instance inserts a record, reads all records of a type ordered by _id,
 * and deletes all records of a type. Each operation gets the database from the inherited getters
 * and calls close before returning.
 */
package cn.lorrato.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorrato.model.zhangwo.NewsInfo;

import java.util.ArrayList;

public class NewsHelper extends DB {

    /**
     * Type codes are stored in the newstype column and used as the filter in getNewsWithType and
     * deleteByType.
     */
    public static final int FAV_TYPE_NEWS = 1;
    public static final int FAV_TYPE_IMG = 2;
    public static final int FAV_TYPE_TICKET = 3;
    public static final int FAV_TYPE_OTHER = 4;
    public static final int FAV_TYPE_MAX = 5;

    public static final String TABLE_NAME = "newslist";
    private static NewsHelper dbObj = null;

    public static final String KEY_FAV_ID = "_id";
    public static final String KEY_FAV_NEWS_TYPE = "newstype";
    public static final String KEY_FAV_NEWS_ID = "newsid";
    public static final String KEY_FAV_NEWS_TITLE = "title";
    public static final String KEY_FAV_NEWS_DES = "des";
    public static final String KEY_FAV_NEWS_NEWSURL = "newsurl";
    public static final String KEY_FAV_NEWS_DATELINE = "dateline";
    public static final String KEY_FAV_NEWS_ALLOWCOMMENT = "allowcomment";
    public static final String KEY_FAV_NEWS_IMGURL = "imgurl";
    public static final String KEY_FAV_NEWS_URL = "url";

    /**
     * constructNewsList reads by position, so indexes 2 to 9 must stay newsid, title, des,
     * newsurl, dateline, allowcomment, imgurl and url in this order.
     */
    private static String[] columns = {KEY_FAV_ID, KEY_FAV_NEWS_TYPE,
            KEY_FAV_NEWS_ID, KEY_FAV_NEWS_TITLE, KEY_FAV_NEWS_DES,
            KEY_FAV_NEWS_NEWSURL, KEY_FAV_NEWS_DATELINE,
            KEY_FAV_NEWS_ALLOWCOMMENT, KEY_FAV_NEWS_IMGURL,
            KEY_FAV_NEWS_URL};

    private NewsHelper(Context ctx) {
        super(ctx);
    }

    /**
     * Lazy single instance; the Context from the first call is the one kept.
     */
    public static NewsHelper getInstance(Context ctx) {
        if (dbObj == null) {
            dbObj = new NewsHelper(ctx);
        }
        return dbObj;
    }

    /**
     * @return row_id
     */
    public int insert(int newstype, NewsInfo fav) {
        int row_id = -1;
        ContentValues cv = new ContentValues();
        cv.put(KEY_FAV_NEWS_TYPE, newstype);
        cv.put(KEY_FAV_NEWS_ID, fav.getId());
        cv.put(KEY_FAV_NEWS_TITLE, fav.getTitle());
        cv.put(KEY_FAV_NEWS_DES, fav.getDes());
        cv.put(KEY_FAV_NEWS_NEWSURL, fav.getNewsurl());
        cv.put(KEY_FAV_NEWS_DATELINE, fav.getDateline());
        cv.put(KEY_FAV_NEWS_ALLOWCOMMENT, fav.getAllowcomment());
        cv.put(KEY_FAV_NEWS_IMGURL, fav.getImgurl());
        cv.put(KEY_FAV_NEWS_URL, fav.getUrl());

        SQLiteDatabase db = this.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row ID, or -1 on error, as a long that is narrowed
        // to int here.
        row_id = (int) db.insert(TABLE_NAME, null, cv);

        this.close();
        return row_id;
    }

    public ArrayList<NewsInfo> getNewsWithType(int type) {
        ArrayList<NewsInfo> mNewsList = null;
        // The type is written as a quoted literal; for FAV_TYPE_IMG the clause is newstype='2'.
        String where_cause = KEY_FAV_NEWS_TYPE + "=" + "'" + type + "'";

        SQLiteDatabase database = this.getReadableDatabase();
        // Rows come back in ascending _id order.
        Cursor c = database.query(false, TABLE_NAME, columns, where_cause, null,
                null, null, KEY_FAV_ID, null);
        // When no row matches, the method returns null rather than an empty list, so callers must
        // check for null.
        if (c.getCount() > 0) {
            mNewsList = new ArrayList<NewsInfo>();
            if (c.moveToFirst()) {
                do {
                    mNewsList.add(constructNewsList(c));
                } while (c.moveToNext());
            }
            c.close();
            this.close();
        }
        c.close();
        close();
        return mNewsList;
    }

    private NewsInfo constructNewsList(Cursor _cursor) {
        NewsInfo newsitem = new NewsInfo();

        // Index 2 skips _id (0) and newstype (1); every column, dateline and allowcomment
        // included, is read back as a String.
        newsitem.setId(_cursor.getString(2));
        newsitem.setTitle(_cursor.getString(3));
        newsitem.setDes(_cursor.getString(4));
        newsitem.setNewsurl(_cursor.getString(5));
        newsitem.setDateline(_cursor.getString(6));
        newsitem.setAllowcomment(_cursor.getString(7));
        newsitem.setImgurl(_cursor.getString(8));
        newsitem.setUrl(_cursor.getString(9));

        return newsitem;
    }

    /**
     * Returns true when at least one row of that type was removed, false when none matched.
     */
    public boolean deleteByType(int type) {
        String where_cause = KEY_FAV_NEWS_TYPE + "=" + "'" + type + "'";

        SQLiteDatabase database = this.getWritableDatabase();
        boolean ret = database.delete(TABLE_NAME, where_cause, null) > 0;

        this.close();
        return ret;
    }
}
