/*
 * Opens the app's SQLite file through SQLiteOpenHelper and lays out three tables (banners, news
 * and user session), taking every table and column name from the helper classes' constants.
 * SQLiteOpenHelper calls onCreate only when the file is first created; on an installed app a
 * higher DATABASE_VERSION leads to onUpgrade instead.
 */
package cn.lorrato.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database shared by BannersHelper, NewsHelper and UserSessionDBHelper; onCreate makes the
 * tables of all three.
 */
public class DB extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "zhangwo.db";
    /**
     * Raising this number on an installed app makes SQLiteOpenHelper call onUpgrade, which here
     * wipes all stored rows.
     */
    public static final int DATABASE_VERSION = 1;

    public DB(Context ctx) {
        // A null factory picks the default cursor factory; the file is opened lazily on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The first column of each table is an autoincrement integer key; the server's ids are
        // stored as text beside it, and only the type column is an integer.
        db.execSQL("create table " + BannersHelper.TABLE_NAME + "("
                + BannersHelper.KEY_FAV_ID + " integer primary key autoincrement,"
                + BannersHelper.KEY_FAV_BANNERS_TYPE + " integer,"
                + BannersHelper.KEY_FAV_BANNERS_ID + " text,"
                + BannersHelper.KEY_FAV_BANNERS_TITLE + " text,"
                + BannersHelper.KEY_FAV_BANNERS_NEWSURL + " text,"
                + BannersHelper.KEY_FAV_BANNERS_IMGURL + " text)");
        db.execSQL("create table " + NewsHelper.TABLE_NAME + "("
                + NewsHelper.KEY_FAV_ID + " integer primary key autoincrement,"
                + NewsHelper.KEY_FAV_NEWS_TYPE + " integer,"
                + NewsHelper.KEY_FAV_NEWS_ID + " text,"
                + NewsHelper.KEY_FAV_NEWS_TITLE + " text,"
                + NewsHelper.KEY_FAV_NEWS_DES + " text,"
                + NewsHelper.KEY_FAV_NEWS_NEWSURL + " text,"
                + NewsHelper.KEY_FAV_NEWS_DATELINE + " text,"
                + NewsHelper.KEY_FAV_NEWS_ALLOWCOMMENT + " text,"
                + NewsHelper.KEY_FAV_NEWS_IMGURL + " text,"
                + NewsHelper.KEY_FAV_NEWS_URL + " text)");
        // One row per stored user, with username and cookies both kept as text.
        db.execSQL("create table " + UserSessionDBHelper.TABLE_NAME + "("
                + UserSessionDBHelper.KEY_ID + " integer primary key autoincrement,"
                + UserSessionDBHelper.KEY_USERNAME + " text,"
                + UserSessionDBHelper.KEY_COOKIES + " text)");
    }

    /**
     * Drops every table and makes them anew, so stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + BannersHelper.TABLE_NAME);
        db.execSQL("drop table if exists " + NewsHelper.TABLE_NAME);
        db.execSQL("drop table if exists " + UserSessionDBHelper.TABLE_NAME);
        // Recreating right after the drops makes the upgraded schema exactly what onCreate builds.
        onCreate(db);
    }
}
