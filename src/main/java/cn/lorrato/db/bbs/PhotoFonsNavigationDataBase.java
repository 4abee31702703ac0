/*
 * Opens the navigation database file photofons_navigation.db, whose one table's create and drop
 * statements come from SecondNavigation; a version increase drops and recreates it empty.
 */
package cn.lorrato.db.bbs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.lorrato.model.bbs.SecondNavigation;

public class PhotoFonsNavigationDataBase extends SQLiteOpenHelper {

	public static final int VERSION  = 1;
	
	public PhotoFonsNavigationDataBase(Context context) {
		super(context, "photofons_navigation.db", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SecondNavigation.getCreateTableSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion > oldVersion){
			db.execSQL(SecondNavigation.getDropTableSQL());
			onCreate(db);
		}
	}

}
