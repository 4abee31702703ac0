/*
 * Reads, inserts and deletes rows of the album table through a shared SQLiteOpenHelper, turning
 * each row into an Album with its cursor constructor and each Album into insert arguments with
 * Album.getBindArgs. Every method opens the database itself and closes the helper in a finally
 * block, so no connection stays open between calls and callers need no particular call order.
 * Single-row lookups are remembered in an in-memory map that delete clears for its key but save
 * never touches. Insert and delete failures are swallowed and reported only as a false return.
 */
package cn.lorrato.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.lorrato.model.Album;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库操作<Album>
 */
public class AlbumHelper {
	/**
	 * Shared with the other helpers; closed at the end of every method here, so each call reopens
	 * it.
	 */
	private SQLiteOpenHelper mDatabaseHelper;
	/**
	 * Keyed by id and albumid joined with no separator, e.g. id "5" and albumid "12" give "512";
	 * filled only by query.
	 */
	private HashMap<String,Album> mCache = new HashMap<String,Album>();
	
	public AlbumHelper(SQLiteOpenHelper databaseHelper){
		mDatabaseHelper = databaseHelper;
	}
	
    /**
     * Returns null rather than an empty list when no row has this albumid, so callers must check
     * for null before iterating.
     */
    public ArrayList<Album> queryAll(String albumid){
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// A null column list selects every column, which the Album cursor constructor reads from.
		Cursor cursor = db.query("album", null, "albumid=?", new String[]{albumid}, null,null,null);
		try{
			if(cursor!=null&&cursor.getCount()>0){
				ArrayList<Album> alist = new ArrayList<Album>();
				while(cursor.moveToNext()){
					alist.add(new Album(cursor));
				}
				return alist;
			}
			else{
				return null;
			}
		}
		finally{
			if(cursor!=null)
				cursor.close();
			mDatabaseHelper.close();
		}
	}
	
	/**
	 * Same as the filtered overload but over the whole table; also null when the table is empty.
	 */
	public ArrayList<Album> queryAll(){
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.query("album", null, null, null, null,null,null);
		try{
			if(cursor!=null&&cursor.getCount()>0){
				ArrayList<Album> alist = new ArrayList<Album>();
				while(cursor.moveToNext()){
					alist.add(new Album(cursor));
				}
				return alist;
			}
			else{
				return null;
			}
		}
		finally{
			if(cursor!=null)
				cursor.close();
			mDatabaseHelper.close();
		}
	}
	
	/**
	 * Answers from the cache when it holds a non-null Album for this pair, without touching the
	 * database.
	 */
	public Album query(String id,String albumid){
		if(mCache.containsKey(id+albumid)){
			if(mCache.get(id+albumid)!=null){
				return mCache.get(id+albumid);
			}
			else{
				// A key mapped to null is dropped so the database lookup below runs instead.
				mCache.remove(id+albumid);
			}
		}
		Album result = null;
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = db.query("album", null, "id=? and albumid=?", new String[]{id,albumid}, null,null,null);
		try{
			if(cursor!=null&&cursor.getCount()>0){
				// Only the first row is read; the unique(id,albumid) constraint allows at most one
				// match.
				cursor.moveToNext();
				result = new Album(cursor);
				// Only found albums are cached, so a pair with no row is queried again on every
				// call.
				mCache.put(id+albumid, result);
			}
			return result;
		}
		finally{
			if(cursor!=null)
				cursor.close();
			mDatabaseHelper.close();
		}
	}
	
	public boolean delete(String id,String albumid){
		boolean result = false;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		if(mCache.containsKey(id+albumid)){
			mCache.remove(id+albumid);
		}
		try{
			db.beginTransaction();
			db.delete("album", "id=? and albumid=?", new String[]{id,albumid});
			// Reported as true even when no row matched, since the row count from delete is
			// ignored.
			db.setTransactionSuccessful();
			result = true;
			mCache.remove(id+albumid);
		}
		catch(SQLException e){
		}
		finally{
			db.endTransaction();
			mDatabaseHelper.close();
		}
		return result;
	}
	
	public boolean save(Album album){
		boolean result = false;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		try{
			db.beginTransaction();
			// The 15 placeholders bind in the order of this column list, which Album.getBindArgs
			// must follow; a duplicate (id,albumid) pair breaks the table's unique constraint,
			// throws SQLException and makes save return false.
			db.execSQL("insert into album('id','des','size','displayorder','remote','sourceurl'," +
					  "'dateline','albumid','title','imgurl','img_width','img_height','albumimg','shareurl','link') " +
					  "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Album.getBindArgs(album));
			db.setTransactionSuccessful();
			result = true;
		}
		catch(SQLException e){
		}
		finally{
			// Without setTransactionSuccessful this rolls the insert back, leaving the table
			// unchanged on failure.
			db.endTransaction();
			mDatabaseHelper.close();
		}
		return result;
	}
	
}
