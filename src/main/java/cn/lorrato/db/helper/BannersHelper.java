/*
 * Stores BannerInfo records in the SQLite table "banners", each tagged with an integer banner
 * type. One lazily created instance inserts a record, reads all records of a type ordered by _id,
 * and deletes all records of a type. Each operation gets the database from the inherited getters
 * and calls close before returning.
 */
package cn.lorrato.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorrato.model.zhangwo.BannerInfo;

import java.util.ArrayList;

public class BannersHelper extends DB {

    public static final String TABLE_NAME = "banners";
    private static BannersHelper dbObj = null;

    public static final String KEY_FAV_ID = "_id";
    public static final String KEY_FAV_BANNERS_TYPE = "bannertype";
    public static final String KEY_FAV_BANNERS_ID = "bannerid";
    public static final String KEY_FAV_BANNERS_TITLE = "title";
    public static final String KEY_FAV_BANNERS_NEWSURL = "newsurl";
    public static final String KEY_FAV_BANNERS_IMGURL = "imgurl";

    /**
     * Projection order matters: constructNewsList reads by position, so indexes 2 to 5 must stay
     * bannerid, title, newsurl and imgurl.
     */
    private static String[] columns = {KEY_FAV_ID, KEY_FAV_BANNERS_TYPE,
            KEY_FAV_BANNERS_ID, KEY_FAV_BANNERS_TITLE, KEY_FAV_BANNERS_NEWSURL,
            KEY_FAV_BANNERS_IMGURL};

    private BannersHelper(Context ctx) {
        super(ctx);
    }

    /**
     * Lazy single instance; the Context from the first call is the one kept.
     */
    public static BannersHelper getInstance(Context ctx) {
        if (dbObj == null) {
            dbObj = new BannersHelper(ctx);
        }
        return dbObj;
    }

    /**
     * @return row_id
     */
    public int insert(int bannertype, BannerInfo fav) {
        int row_id = -1;
        ContentValues cv = new ContentValues();
        cv.put(KEY_FAV_BANNERS_TYPE, bannertype);
        cv.put(KEY_FAV_BANNERS_ID, fav.getId());
        cv.put(KEY_FAV_BANNERS_TITLE, fav.getTitle());
        cv.put(KEY_FAV_BANNERS_NEWSURL, fav.getNewsurl());
        cv.put(KEY_FAV_BANNERS_IMGURL, fav.getImgurl());

        SQLiteDatabase db = this.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row ID, or -1 on error, as a long that is narrowed
        // to int here.
        row_id = (int) db.insert(TABLE_NAME, null, cv);

        this.close();
        return row_id;
    }

    public ArrayList<BannerInfo> getBannersWithType(int type) {
        ArrayList<BannerInfo> mbannersList = null;
        // The type is written as a quoted literal; for type 2 the clause is bannertype='2'.
        String where_cause = KEY_FAV_BANNERS_TYPE + "=" + "'" + type + "'";

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(false, TABLE_NAME, columns, where_cause, null,
                null, null, KEY_FAV_ID, null);
        // When no row matches, the method returns null rather than an empty list.
        if (c.getCount() > 0) {
            mbannersList = new ArrayList<BannerInfo>();
            if (c.moveToFirst()) {
                do {
                    mbannersList.add(constructNewsList(c));
                } while (c.moveToNext());
            }
            c.close();
            this.close();
        }
        c.close();
        close();
        return mbannersList;
    }

    private BannerInfo constructNewsList(Cursor _cursor) {
        BannerInfo fav = new BannerInfo();

        // Index 2 skips _id (0) and bannertype (1); the type is not copied into the BannerInfo.
        fav.setId(_cursor.getString(2));
        fav.setTitle(_cursor.getString(3));
        fav.setNewsurl(_cursor.getString(4));
        fav.setImgurl(_cursor.getString(5));
        return fav;
    }

    /**
     * Returns true when at least one row of that type was removed, false when none matched.
     */
    public boolean deleteByType(int type) {
        String where_cause = KEY_FAV_BANNERS_TYPE + "=" + "'" + type + "'";

        SQLiteDatabase database = this.getWritableDatabase();
        boolean ret = database.delete(TABLE_NAME, where_cause, null) > 0;

        this.close();
        return ret;
    }
}
