package cn.lorrato.db;

import android.database.Cursor;

/**
 * 按列名读取游标当前行的值
 */
public class DBHelper {

	/**
	 * Null when the cursor has no such column or the value is null.
	 */
	public static String getString(Cursor c, String columnName) {
		int index = c.getColumnIndex(columnName);
		if (index < 0 || c.isNull(index)) {
			return null;
		}
		return c.getString(index);
	}

	/**
	 * 0 when the cursor has no such column or the value is null.
	 */
	public static int getInt(Cursor c, String columnName) {
		int index = c.getColumnIndex(columnName);
		if (index < 0 || c.isNull(index)) {
			return 0;
		}
		return c.getInt(index);
	}
}
