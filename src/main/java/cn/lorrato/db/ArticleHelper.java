/*
 * Reads, inserts and deletes rows of the article table through a shared SQLiteOpenHelper,
 * converting rows with Article.readFromCursor and articles with Article.getBindArgs. Each method
 * opens the database, does its work and closes the helper in a finally block, so calls are
 * independent of one another. Unlike the album helper, nothing is cached, so every query goes to
 * the database. Insert and delete failures are caught and turned into a false return.
 */
package cn.lorrato.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.lorrato.model.Article;

import java.util.ArrayList;

/**
 * 数据库操作<Article>
 */
public class ArticleHelper {
	private SQLiteOpenHelper mDatabaseHelper;
	
	public ArticleHelper(SQLiteOpenHelper databaseHelper){
		mDatabaseHelper = databaseHelper;
	}
	
	/**
	 * Returns null rather than an empty list when the table has no rows.
	 */
	public ArrayList<Article> queryAll(){
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = db.query("article", null, null, null, null,null,null);
		try{
			if(cursor!=null&&cursor.getCount()>0){
				ArrayList<Article> alist = new ArrayList<Article>();
				while(cursor.moveToNext()){
					alist.add(Article.readFromCursor(cursor));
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
	
	public Article query(int id){
		Article result = null;
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		// The int id is passed as text because selection arguments are strings; SQLite compares it
		// against the integer column.
		Cursor cursor = db.query("article", null, "id=?", new String[]{String.valueOf(id)}, null,null,null);
		try{
			if(cursor!=null&&cursor.getCount()>0){
				// Reads only the first match; the unique(id) constraint allows at most one.
				cursor.moveToNext();
				result = Article.readFromCursor(cursor);
			}
			return result;
		}
		finally{
			if(cursor!=null)
				cursor.close();
			mDatabaseHelper.close();
		}
	}
	
	public boolean delete(int id){
		boolean result = false;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		
		try{
			db.beginTransaction();
			db.delete("article", "id=?", new String[]{String.valueOf(id)});
			// True even when no row had this id, as the deleted-row count is not checked.
			db.setTransactionSuccessful();
			result = true;
		}
		catch(SQLException e){
		}
		finally{
			db.endTransaction();
			mDatabaseHelper.close();
		}
		return result;
	}
	
	public boolean save(Article article){
		boolean result = false;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		
		try{
			db.beginTransaction();
			
			// The 11 values bind in this column order, which Article.getBindArgs must match;
			// saving an id that already exists breaks unique(id), throws SQLException and returns
			// false.
			db.execSQL("insert into article('id','tid','title','des','newsurl','picid'," +
					  "'dateline','allowcomment','displayorder','imgurl','newsComments') " +
					  "values(?,?,?,?,?,?,?,?,?,?,?)", Article.getBindArgs(article));
			
			db.setTransactionSuccessful();
			result = true;
		}
		catch(SQLException e){
		}
		finally{
			// Rolls the insert back unless setTransactionSuccessful ran first.
			db.endTransaction();
			mDatabaseHelper.close();
		}
		return result;
	}
}
