/*
 * Creates and upgrades the SQLite file that the album and article helpers work on. onCreate builds
 * both tables; onUpgrade drops both and rebuilds them with the same schema, so every stored row is
 * lost whenever the version passed in rises. The database file name is the given name with ".db"
 * appended.
 */
package cn.lorrato.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作管理类
 */
	public class LorraToOpenHelper extends SQLiteOpenHelper{
	/**
	 * Static, so each constructor call overwrites it for every instance; the initial 2 is seen
	 * only through getVERSION before any helper is constructed.
	 */
	private static int VERSION = 2;
	
	public LorraToOpenHelper(Context context,String name,
			int version){
		// A name of "news" opens the file "news.db".
		super(context,name+".db",null,version);
		VERSION = version;
	}
	
	public int getVERSION(){
		return VERSION;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the autoincrement row key; id is unique but may be null, and allowcomment and
		// newsComments default to 0 when an insert leaves them out.
		db.execSQL("create table article(_id integer not null primary key autoincrement,id integer ,"
				+ "tid integer ,title text,des text,newsurl text,picid text,dateline text ,allowcomment integer "
				+ "default 0,displayorder integer,imgurl text,newsComments integer default 0," 
				+ "constraint UC_ALBUM_ID_ALBUMID unique(id))");
		// id, albumid and imgurl are not null, so an insert lacking any of them fails; the
		// (id,albumid) pair is unique per row.
		db.execSQL("create table album(_id integer not null primary key autoincrement,"
				+ "id text not null,des text,"
				+ "size text,displayorder text,remote text,"
				+ "sourceurl text,dateline text,"
				+ "albumid text not null,title text,"
				+ "imgurl text not null,img_width text,img_height text,"
				+ "albumimg text,"
				+ "shareurl text, "
				+ "link text,"
				+ "constraint UC_ALBUM_ID_ALBUMID unique(id,albumid))");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for any version increase, whatever oldVersion is; both tables are dropped first
		// because create table fails on a name that still exists.
		String dtbs = "drop table ";
		String tbname = null;
		tbname = "article";		
		db.execSQL(dtbs + tbname);
		tbname = "album";		
		db.execSQL(dtbs + tbname);
		
		// Must stay identical to the schemas in onCreate, or fresh installs and upgraded installs
		// end up with different tables.
		db.execSQL("create table article(_id integer not null primary key autoincrement,id integer ,"
				+ "tid integer ,title text,des text,newsurl text,picid text,dateline text ,allowcomment integer "
				+ "default 0,displayorder integer,imgurl text,newsComments integer default 0," 
				+ "constraint UC_ALBUM_ID_ALBUMID unique(id))");
		db.execSQL("create table album(_id integer not null primary key autoincrement,"
				+ "id text not null,des text,"
				+ "size text,displayorder text,remote text,"
				+ "sourceurl text,dateline text,"
				+ "albumid text not null,title text,"
				+ "imgurl text not null,img_width text,img_height text,"
				+ "albumimg text,"
				+ "shareurl text, "
				+ "link text,"
				+ "constraint UC_ALBUM_ID_ALBUMID unique(id,albumid))");
	}
}
