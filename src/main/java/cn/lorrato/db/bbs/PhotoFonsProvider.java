/*
 * Serves four tables through one content authority, using UriMatcher to map each URI path to a
 * table. The navigation table lives in a fixed database file; the other three live in a favorites
 * file whose name is recomputed on every call from the login state. Each query, insert, delete or
 * update opens a fresh helper: writes close it before returning, while query ties the close to the
 * returned cursor. Observers are notified only for favorite-thread inserts and deletes and for
 * sub-board updates.
 */
package cn.lorrato.db.bbs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.lorrato.LorraToApplication;

public class PhotoFonsProvider extends ContentProvider {

	/**
	 * All four table URIs and the matcher entries are built from this authority, so changing it
	 * changes them together.
	 */
	public final static String PROVIDER_AUTHORITY = "com.photofons.database.PhotoFonsProvider";
	/**
	 * 图话高级导航 数据表uri
	 */
	public final static Uri SECONDE_NAVIGATION_URI = Uri.parse("content://"+PROVIDER_AUTHORITY+"/SecondNavigationTable");
	/**
	 * 板块分组 数据表
	 */
	public final static Uri BOARD_GROUP_URI = Uri.parse("content://"+PROVIDER_AUTHORITY+"/board_group");
	/**
	 * 板块分组下的子板块 数据表
	 */
	public final static Uri BOARD_CHILD_URI = Uri.parse("content://"+PROVIDER_AUTHORITY+"/board_child");
	/**
	 * 收藏的帖子
	 */
	public final static Uri THREAD_FAVORITE_URI = Uri.parse("content://"+PROVIDER_AUTHORITY+"/bbs_favorite");
	/**
	 * 图话高级导航
	 */
	public static final int CODE_SECOND_NAVIGATION = 1;
	/**
	 * 板块分组表
	 */
	public static final int CODE_BOARD_GROUP = 2;
	/**
	 * 板块分组下的子板块表
	 */
	public static final int CODE_BOARD_CHILD = 3;
	/**
	 * 帖子收藏 
	 */
	public static final int CODE_THREAD_FAVORITE = 4;
	/**
	 * uri 匹配器
	 */
	public static final UriMatcher URI_MATCHER;

	static {
		// Paths not registered below match NO_MATCH and reach the default branch of each method,
		// which throws IllegalArgumentException.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(PROVIDER_AUTHORITY,
				"SecondNavigationTable", CODE_SECOND_NAVIGATION);
		URI_MATCHER.addURI(PROVIDER_AUTHORITY,
				"board_group", CODE_BOARD_GROUP);
		URI_MATCHER.addURI(PROVIDER_AUTHORITY,
				"board_child", CODE_BOARD_CHILD);
		URI_MATCHER.addURI(PROVIDER_AUTHORITY,
				"bbs_favorite", CODE_THREAD_FAVORITE);
	}

	// one favorite database per logged-in user, a shared one for guests
	private String getFavoriteDataBaseName(){
		// For example, a logged-in user named u maps to u_photofons_favorite.db.
		return LorraToApplication.getInstance().isLogin() ? LorraToApplication.getInstance().getUserSession().getUsername() + "_photofons_favorite.db" : "guest_photofons_favorite.db";
	}
	
	
	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase wDB;
		Cursor result;
		SQLiteOpenHelper qb;
		// The helper is closed with the returned cursor, which still reads from its database.
		// insert, delete and update close theirs after use.
		switch (URI_MATCHER.match(uri)) {
		
		case CODE_SECOND_NAVIGATION:
			qb = new PhotoFonsNavigationDataBase(getContext());
			wDB = qb.getWritableDatabase();
			result = wDB.query("SecondNavigationTable", projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
			
		case CODE_BOARD_GROUP:
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			wDB = qb.getWritableDatabase();
			result = wDB.query("board_group",
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
			
		case CODE_BOARD_CHILD:
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			wDB = qb.getWritableDatabase();
			result = wDB.query("board_child",
					projection, selection, selectionArgs, null, null, sortOrder);
			break;	
			
		case CODE_THREAD_FAVORITE:
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			wDB = qb.getWritableDatabase();
			result = wDB.query("bbs_favorite",
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		
		default:
			throw new IllegalArgumentException("Uri异常\ue1e4-->" + uri);
		}

		// A final copy is needed so the anonymous wrapper can capture the helper.
		final SQLiteOpenHelper helper = qb;
		return new CursorWrapper(result) {
			@Override
			public void close() {
				super.close();
				helper.close();
			}
		};
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteOpenHelper qb;
		long sign = 0l;
		switch (URI_MATCHER.match(uri)) {
		
		case CODE_SECOND_NAVIGATION:
			qb = new PhotoFonsNavigationDataBase(getContext());
			sign = qb.getWritableDatabase().insert("SecondNavigationTable", null, values);
			break;
		
		case CODE_BOARD_GROUP:
			
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			sign = qb.getWritableDatabase().insert("board_group", null, values);
			break;
		
		case CODE_BOARD_CHILD:
			
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			sign = qb.getWritableDatabase().insert("board_child", null, values);
			break;
		
		case CODE_THREAD_FAVORITE:
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			sign = qb.getWritableDatabase().insert("bbs_favorite", null, values);
			// Only favorite-thread inserts notify observers; the other tables change silently.
			getContext().getContentResolver().notifyChange(uri, null);
			break;
			
		default:
			throw new IllegalArgumentException("Uri异常\ue1e4-->" + uri);
		}
		
		if(qb != null){
			qb.close();
		}
		
		// On success the table URI itself is returned, without a row id appended; -1 from SQLite
		// becomes null.
		return sign == -1 ? null : uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteOpenHelper qb;
		int result;
		switch (URI_MATCHER.match(uri)) {
		case CODE_SECOND_NAVIGATION:
			
			qb = new PhotoFonsNavigationDataBase(getContext());
			result = qb.getWritableDatabase().delete("SecondNavigationTable", selection, selectionArgs);
			break;
	     
		case CODE_BOARD_GROUP:
			
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			result = qb.getWritableDatabase().delete("board_group", selection, selectionArgs);
			break;
		
		case CODE_BOARD_CHILD:
			
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			result = qb.getWritableDatabase().delete("board_child", selection, selectionArgs);
			break;
			
		case CODE_THREAD_FAVORITE:
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			result = qb.getWritableDatabase().delete("bbs_favorite", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
			
		default:
			throw new IllegalArgumentException("Uri异常\ue1e4-->" + uri);
		}
		
		if(qb != null){
			qb.close();
		}
		
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteOpenHelper qb = null;
		int result = 0;
		switch (URI_MATCHER.match(uri)) {
		case CODE_SECOND_NAVIGATION:
			
			qb = new PhotoFonsNavigationDataBase(getContext());
			result = qb.getWritableDatabase().update("SecondNavigationTable", values, selection, selectionArgs);
			break;
		case CODE_BOARD_GROUP:
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			result = qb.getWritableDatabase().update("board_group", values, selection, selectionArgs);
			break;
	 
		case CODE_BOARD_CHILD:
				
			qb = new PhotoFonsFavoriteDataBase(getContext(),getFavoriteDataBaseName());
			result = qb.getWritableDatabase().update("board_child", values, selection, selectionArgs);
			// Sub-board updates are the only updates that notify observers.
			getContext().getContentResolver().notifyChange(uri, null);
			break;
			
		case CODE_THREAD_FAVORITE:
			// No table is touched for favorite threads: qb stays null and 0 is returned, which is
			// why the close below checks for null.
			break;
			
		default:
			throw new IllegalArgumentException("Uri异常\ue1e4-->" + uri);
		}
		
		if(qb != null){
			qb.close();
		}
		
		return result;
	}

}
