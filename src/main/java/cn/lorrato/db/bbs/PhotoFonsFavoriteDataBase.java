/*
 * Creates the schema of a favorites database whose file name the caller supplies; the provider
 * passes a name derived from the logged-in user. It holds three tables: board groups, sub-boards
 * keyed by child_fid, and favorite threads with no key. When the version rises, all three tables
 * are dropped and rebuilt empty.
 */
package cn.lorrato.db.bbs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoFonsFavoriteDataBase extends SQLiteOpenHelper {
	/**
	 * Raising this value makes onUpgrade drop and recreate every table, discarding stored
	 * favorites.
	 */
	public final static int VERSION = 1;

	
	public PhotoFonsFavoriteDataBase(Context context,String name){
		super(context,name, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// group_fid is the primary key, so two groups with the same fid cannot both be stored.
		String strSQLCreateLibRoomGroupTable = "create table board_group(   group_fid integer(10) not null ,                       group_fup integer(10) not null ,                       group_name verchar(10) not null  DEFAULT '',            primary key(group_fid) ) ;";
		
		db.execSQL(strSQLCreateLibRoomGroupTable);
		
		// favorite = 1 marks the sub-board as a favorite
		String strSQLCreateLibRoomChildTable = "create table board_child(child_fid integer(10) not null,                     child_fup integer(10) not null,                     child_name verchar(30) not null  DEFAULT '',        threads integer(10) not null DEFAULT 0,             posts integer(10) not null DEFAULT 0,               today_posts integer(10) not null DEFAULT 0,         last_posts verchar(30) not null,                    title verchar(30) not null ,                        last_time integer(15) not null ,                    user_Name verchar(30) not null  ,                   favorite integer(3) not null  DEFAULT 1,            primary key(child_fid))";
		
		db.execSQL(strSQLCreateLibRoomChildTable);
		
		
		// No primary key or unique constraint, so duplicate tid rows are accepted; every column is
		// text with a default.
		String strSQLCreateFavoriteThreadTable = "create table  bbs_favorite(                                         user_icon text not null default '' ,                user_name text not null  default '',                post_title text not null  default '',               post_time text not null default '0',                last_user_name text not null default '0',           last_user_replay_time text not null default '0',    look_counts text not null default '0',              replay_counts text not null default '0',            fid text not null default '0',                      tid text not null default '0',                      uid text not null default '0'                        );                                                     ";
		
		db.execSQL(strSQLCreateFavoriteThreadTable);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Only an increase triggers the rebuild: drop all three tables, then call onCreate to
		// recreate them empty.
		if(newVersion > oldVersion){
			String strSQLDropBoardGroupTable = "drop table if exists board_group";
			db.execSQL(strSQLDropBoardGroupTable);

			String strSQLDropBOARD_CHILDTable = "drop table if exists board_child";
			db.execSQL(strSQLDropBOARD_CHILDTable);
			
			String strSQLDropFavoriteThreadTable = "drop table if exists bbs_favorite";
			db.execSQL(strSQLDropFavoriteThreadTable);
			onCreate(db);
		}

	}

}
