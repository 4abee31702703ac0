/*
 * Reads and writes forum data through PhotoFonsProvider's content URIs, turning cursor rows into
 * ForumList, Forum, BBSDetailModel and SecondNavigation objects and model fields back into
 * ContentValues. Each read method queries one URI, walks the cursor from first to last row, closes
 * it and returns a list that is empty when the query yields null or no rows. Board and thread
 * methods go to the favorites database the provider picks from the login state at call time, so
 * the same call can see different data after a login change. The navigation methods are static and
 * use a separate database shared by all users.
 */
package cn.lorrato.db.bbs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.model.bbs.Forum;
import cn.lorrato.model.bbs.ForumList;
import cn.lorrato.model.bbs.SecondNavigation;

import java.util.ArrayList;
import java.util.List;

public class PhotoFonsDataBaseHelper {
	
	public static final String DATABASE_EVENT_UPDATE_NOTIFY = "updata_notify";
	
	public static PhotoFonsDataBaseHelper instance;
	
	public static Object object = new Object();
	
	/**
	 * Builds the shared helper on first call while holding the lock on object, so concurrent first
	 * callers end up with one instance.
	 */
	public final static PhotoFonsDataBaseHelper getInstance(){
		synchronized(object){
			if(instance == null){
				instance = new PhotoFonsDataBaseHelper();
			}
		}
		return instance;
	}
	
	
	/**
	 * No selection or sort order is passed, so every board_group row comes back in the order the
	 * database returns it; a missing column makes getColumnIndexOrThrow throw
	 * IllegalArgumentException.
	 */
	final public List<ForumList> getGroupItems(ContentResolver contentResolver){
		Uri uriGroup = PhotoFonsProvider.BOARD_GROUP_URI;
		Cursor cursorGroup = contentResolver.query(uriGroup, null, null, null, null);
		
		List<ForumList>groups = new ArrayList<ForumList>();
		if(cursorGroup != null){
			// moveToFirst is false on an empty cursor, so zero rows skip the loop; otherwise the
			// do-while runs once per row.
			if(cursorGroup.moveToFirst()){
				do{
					ForumList group = new ForumList();
					group.setFid(cursorGroup.getInt(cursorGroup.getColumnIndexOrThrow("group_fid")));
					group.setFup(cursorGroup.getInt(cursorGroup.getColumnIndexOrThrow("group_fup")));
					group.setName(cursorGroup.getString(cursorGroup.getColumnIndexOrThrow("group_name")));
					groups.add(group);
				}while(cursorGroup.moveToNext());
			}
			// Closing the cursor also lets the provider's cursor wrapper close the database helper
			// it opened for this query.
			cursorGroup.close();
		}
		
		return groups;
		
	}
	
	/**
	 * selection is a raw where clause with no bound arguments, for example "child_fup = 3" returns
	 * only rows whose child_fup is 3, and null returns the whole board_child table.
	 */
	final public List<Forum> getChildItems(ContentResolver contentResolver, String selection){
		Uri uriChild = PhotoFonsProvider.BOARD_CHILD_URI;
		Cursor cursorChild = contentResolver.query(uriChild, null, selection, null, null);
		
		List<Forum> childs = new ArrayList<Forum>();
		if(cursorChild != null){
			if(cursorChild.moveToFirst()){
				do{
					Forum libRoom = new Forum();
					libRoom.setFid(cursorChild.getInt(cursorChild.getColumnIndexOrThrow("child_fid")));
					libRoom.setFup(cursorChild.getInt(cursorChild.getColumnIndexOrThrow("child_fup")));
					libRoom.setName(cursorChild.getString(cursorChild.getColumnIndexOrThrow("child_name")));
					libRoom.setThreads(cursorChild.getInt(cursorChild.getColumnIndexOrThrow("threads")));
					libRoom.setPosts(cursorChild.getInt(cursorChild.getColumnIndexOrThrow("posts")));
					libRoom.setTodayposts(cursorChild.getInt(cursorChild.getColumnIndexOrThrow("today_posts")));
					libRoom.setLastpost(cursorChild.getString(cursorChild.getColumnIndexOrThrow("last_posts")));
					libRoom.setTitle(cursorChild.getString(cursorChild.getColumnIndexOrThrow("title")));
					libRoom.setLasttime(cursorChild.getString(cursorChild.getColumnIndexOrThrow("last_time")));
					libRoom.setUsername(cursorChild.getString(cursorChild.getColumnIndexOrThrow("user_Name")));
					libRoom.setFavorite(cursorChild.getInt(cursorChild.getColumnIndexOrThrow("favorite")));
					childs.add(libRoom);
				}while(cursorChild.moveToNext());
			}
			cursorChild.close();
		}
		
		return childs;
	}
	
	/**
	 * child_fid is the table's primary key, so storing a board whose fid is already present fails;
	 * the provider then returns null, which this method ignores. last_posts, title and user_Name
	 * are not null with no default, so a null getter value also makes the row fail.
	 */
	final public void insertFavoriteBoard(ContentResolver contentResolver,Forum libRoom){
		ContentValues valuesChild = new ContentValues();
		valuesChild.put("child_fid", libRoom.getFid());
		valuesChild.put("child_fup", libRoom.getFup());
		valuesChild.put("child_name", libRoom.getName());
		valuesChild.put("threads", libRoom.getThreads());
		valuesChild.put("posts", libRoom.getPosts());
		valuesChild.put("today_posts", libRoom.getTodayposts());
		valuesChild.put("last_posts", libRoom.getLastpost());
		valuesChild.put("title", libRoom.getTitle());
		valuesChild.put("last_time", libRoom.getLasttime());
		valuesChild.put("user_Name", libRoom.getUsername());
		// Written explicitly even though the column defaults to 1.
		valuesChild.put("favorite", 1);
		
		contentResolver.insert(PhotoFonsProvider.BOARD_CHILD_URI, valuesChild);
		
		
	}
	
	final public void deletFavoriteBoard(ContentResolver contentResolver, Forum libRoom){
		Uri uri = PhotoFonsProvider.BOARD_CHILD_URI;
		// The fid is concatenated into the where clause, for example fid 12 gives "child_fid =
		// 12".
		String selection = "child_fid = " + libRoom.getFid();
		contentResolver.delete(uri, selection, null);
	}
	
	/**
	 * Returns true when at least one board_child row has this fid; the favorite column is not
	 * tested, so any stored row counts.
	 */
	final public boolean checkFavoriteBoardState(ContentResolver contentResolver,Forum libRoom){
			boolean result = false;
			Uri uri = PhotoFonsProvider.BOARD_CHILD_URI;
			String selection = "child_fid = " + libRoom.getFid();
			Cursor cursor = contentResolver.query(uri, null, selection, null, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					result = true;
				}
				cursor.close();
			}
			
			return result;
	}
	
	
	/**
	 * Deletes every row of whichever table the URI maps to; a URI the provider does not know makes
	 * it throw IllegalArgumentException.
	 */
	final public void clearTable(ContentResolver contentResolver, Uri uri){
		contentResolver.delete(uri, null, null);
	}


	/**
	 * Every column, including counts and ids, is read as a string, matching the text columns of
	 * bbs_favorite.
	 */
	final public List<BBSDetailModel> getFavoriteThread(ContentResolver cr){
		List<BBSDetailModel> data = new ArrayList<BBSDetailModel>();
		Uri uriFavoriteThread = PhotoFonsProvider.THREAD_FAVORITE_URI;
		Cursor cursor = cr.query(uriFavoriteThread, null, null, null, null);
	
		if(cursor != null){
			if(cursor.moveToFirst()){
				do{
					BBSDetailModel mode = new BBSDetailModel();
					mode.setUserIcon(cursor.getString(cursor.getColumnIndexOrThrow("user_icon")));
					mode.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
					mode.setPostTitle(cursor.getString(cursor.getColumnIndexOrThrow("post_title")));
					mode.setPostTime(cursor.getString(cursor.getColumnIndexOrThrow("post_time")));
					mode.setLastUserName(cursor.getString(cursor.getColumnIndexOrThrow("last_user_name")));
					mode.setLastUserReplayTime(cursor.getString(cursor.getColumnIndexOrThrow("last_user_replay_time")));
					mode.setLookCounts(cursor.getString(cursor.getColumnIndexOrThrow("look_counts")));
					mode.setReplayCounts(cursor.getString(cursor.getColumnIndexOrThrow("replay_counts")));
					mode.setTid(cursor.getString(cursor.getColumnIndexOrThrow("tid")));
					mode.setFid(cursor.getString(cursor.getColumnIndexOrThrow("fid")));
					mode.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
					// favoritestate is not stored in the table; it is set to 1 here because every
					// row in bbs_favorite is a favorite.
					mode.setFavoritestate(1);
					
					data.add(mode);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		return data;
	}
	
	final public boolean checkFavoriteState(ContentResolver cr, BBSDetailModel mode){
		boolean result = false;
		Uri uri = PhotoFonsProvider.THREAD_FAVORITE_URI;
		String selection = "tid = ?";
		// The tid is bound as a string argument, so it is compared as text against the text tid
		// column.
		Cursor cursor = cr.query(uri, null, selection, new String[]{String.valueOf(mode.getTid())}, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				result = true;
			}
			cursor.close();
		}
		
		return result;
	}
	
	final public boolean deletFavoriteThread(ContentResolver cr, BBSDetailModel mode){
		Uri uri = PhotoFonsProvider.THREAD_FAVORITE_URI;
		String selection = "tid = ?";
		// The provider notifies observers of the favorite-thread URI after this delete.
		int effect = cr.delete(uri, selection, new String[]{String.valueOf(mode.getTid())});
		
		// A tid with no stored row deletes 0 rows and still returns true.
		return effect >= 0;
	}
	
	/**
	 * bbs_favorite has no unique key, so inserting the same tid twice stores two rows;
	 * checkFavoriteState can be used first to see whether the thread is already stored.
	 */
	final public boolean insertFavoriteThread(ContentResolver cr,BBSDetailModel mode){
		ContentValues values = new ContentValues();
		values.put("user_icon", mode.getUserIcon());
		values.put("user_name", mode.getUsername());
		values.put("post_title", mode.getPostTitle());
		values.put("post_time", mode.getPostTime());
		values.put("last_user_name", mode.getLastUserName());
		values.put("last_user_replay_time", mode.getLastUserReplayTime());
		values.put("look_counts", mode.getLookCounts());
		values.put("replay_counts", mode.getReplayCounts());
		values.put("tid", mode.getTid());
		values.put("uid", mode.getUid());
		values.put("fid", mode.getFid());
		
		Uri uri = PhotoFonsProvider.THREAD_FAVORITE_URI;
		// The provider returns null only when the SQLite insert reports -1, so true means a row
		// was written.
		return cr.insert(uri, values) != null;
	}
	
	/**
	 * Reads from the navigation database, which is chosen without regard to login state.
	 */
	final public static List<SecondNavigation> getSecondNavigationData(ContentResolver cr){
		Cursor cursorChild = cr.query(PhotoFonsProvider.SECONDE_NAVIGATION_URI, null, null, null, null);
		
		List<SecondNavigation> childs = new ArrayList<SecondNavigation>();
		if(cursorChild != null){
			if(cursorChild.moveToFirst()){
				do{
					SecondNavigation libRoom = new SecondNavigation();
					libRoom.setId(cursorChild.getInt(cursorChild.getColumnIndexOrThrow("id")));
					libRoom.setFup(cursorChild.getInt(cursorChild.getColumnIndexOrThrow("fup")));
					libRoom.setIsCors(cursorChild.getInt(cursorChild.getColumnIndex("isCors")));
					libRoom.setName(cursorChild.getString(cursorChild.getColumnIndexOrThrow("name")));
					libRoom.setType(cursorChild.getString(cursorChild.getColumnIndexOrThrow("type")));
					libRoom.setDisplayorder(cursorChild.getInt(cursorChild.getColumnIndexOrThrow("displayorder")));
					
					childs.add(libRoom);
				}while(cursorChild.moveToNext());
			}
			cursorChild.close();
		}
		
		return childs;
	}
	
	final public static void insertSecondNavigations(final ContentResolver cr,final List<SecondNavigation> list){
		
		// A null or empty list leaves the existing rows in place instead of clearing the table.
		if(list == null || list.isEmpty()){
			return;
		}
		//清空表中数据
		cr.delete(PhotoFonsProvider.SECONDE_NAVIGATION_URI, null, null);
		//更新数据库
		new Thread(){

			@Override
			public void run() {
				// Runs after this method has returned: the delete above has already emptied the
				// table on the caller's thread, rows reappear one insert at a time, and a reader
				// in between can see a partly filled table. The list is iterated here, so changing
				// it after the call changes what is written.
				for(SecondNavigation model : list){
					ContentValues values = new ContentValues();
					values.put("id", model.getId());
					values.put("fup", model.getFup());
					values.put("isCors", model.getIsCors());
					values.put("name", model.getName());
					values.put("displayorder", model.getDisplayorder());
					values.put("type", model.getType());
					cr.insert(PhotoFonsProvider.SECONDE_NAVIGATION_URI, values);
				}
				
			}
			
		}.start();
		
		
	}
	
}
