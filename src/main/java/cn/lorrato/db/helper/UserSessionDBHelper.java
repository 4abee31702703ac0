/*
 * Keeps one shared helper over the "usersession" table, whose rows hold a username and cookies
 * keyed by _id. getInstance builds the helper on its first call and returns that same helper
 * afterwards, and deleteAll removes every row and then closes the database.
 */
package cn.lorrato.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Access to the "usersession" table, emptied at logout.
 */
public class UserSessionDBHelper extends DB {

    public static final String TABLE_NAME = "usersession";
    private static UserSessionDBHelper dbObj = null;

    public static final String KEY_ID = "_id";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_COOKIES = "cookies";

    private UserSessionDBHelper(Context ctx) {
        super(ctx);
    }

    public static UserSessionDBHelper getInstance(Context ctx) {
        // Only the first call's ctx builds the helper; later calls ignore the ctx they pass.
        if (dbObj == null) {
            dbObj = new UserSessionDBHelper(ctx);
        }
        return dbObj;
    }

    /**
     * @return the number of rows removed
     */
    public int deleteAll() {
        SQLiteDatabase database = this.getWritableDatabase();
        // A null where clause with null arguments matches every row of the table.
        int count = database.delete(TABLE_NAME, null, null);

        // The database is closed after each delete, so the next use opens it again through
        // getWritableDatabase.
        this.close();
        return count;
    }
}
