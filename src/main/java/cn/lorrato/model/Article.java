/*
 * Represents one article row and moves it between three forms: the SQLite article table, an
 * Android Parcel and Java serialization. readFromCursor reads eleven named columns and passes them
 * to the eleven-argument constructor, and getBindArgs produces the eleven values for SQL_INSERT.
 * writeToParcel and readFromParcel carry those same values between components. Each path depends
 * on a fixed order of values, so adding a field means updating the schema, the insert statement,
 * getBindArgs, the constructors and both parcel methods together.
 */
package cn.lorrato.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.lorrato.db.DBHelper;

import java.io.Serializable;

public class Article implements Parcelable, Serializable {

	/**
	 * Fixed version number for Java serialization; without it the runtime computes one from the
	 * class shape and rejects streams written before a field change.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int tid;
	private String title;
	private String des;
	private String newsurl;
	private String picid;
	private String dateline;
	private int allowcomment;
	private int displayorder;
	private String imgurl;

	private String filename;
	// 评论表中与该文章ID相同的记录总数
	private int newsComments;

	/**
	 * Column names shared by the schema, the insert statement and readFromCursor.
	 */
	public static final class Columns {
		public static final String COLUMN_ID_ = "_id";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_TID = "tid";
		public static final String COLUMN_DES = "des";
		public static final String COLUMN_NEWSURL = "newsurl";
		public static final String COLUMN_PICID = "picid";
		public static final String COLUMN_DATELINE = "dateline";
		public static final String COLUMN_ALLOWCOMMENT = "allowcomment";
		public static final String COLUMN_DISPLAYORDER = "displayorder";
		public static final String COLUMN_IMGURL = "imgurl";
		public static final String COLUMN_NEWSCOMMENTS = "newsComments";

		public static final String TABLE_NAME = "article";
		/**
		 * Only id is unique, so inserting a second article with the same id fails. allowcomment
		 * and newsComments fall back to 0 when a row omits them, though SQL_INSERT always supplies
		 * both.
		 */
		public static final String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ "("
				+ COLUMN_ID_
				+ " integer not null primary key autoincrement,"

				+ COLUMN_ID
				+ " integer ,"
				+ COLUMN_TID
				+ " integer ,"
				+ COLUMN_TITLE
				+ " text,"

				+ COLUMN_DES
				+ " text,"
				+ COLUMN_NEWSURL
				+ " text,"
				+ COLUMN_PICID
				+ " text,"
				+ COLUMN_DATELINE
				+ " text ,"

				+ COLUMN_ALLOWCOMMENT
				+ " integer default 0,"
				+ COLUMN_DISPLAYORDER
				+ " integer,"
				+ COLUMN_IMGURL
				+ " text,"
				+ COLUMN_NEWSCOMMENTS
				+ " integer default 0"

				+ ",constraint UC_ALBUM_ID_ALBUMID unique(" + COLUMN_ID + ")"
				+ ")";

		public static final String SQL_DROP_TABLE = "drop table " + TABLE_NAME;
		/**
		 * Eleven placeholders in the order id, tid, title, des, newsurl, picid, dateline,
		 * allowcomment, displayorder, imgurl, newsComments, which getBindArgs fills by index.
		 */
		public static final String SQL_INSERT = "insert into " + TABLE_NAME
				+ "('" + COLUMN_ID + "','" + COLUMN_TID + "','" + COLUMN_TITLE
				+ "','" + COLUMN_DES + "','" + COLUMN_NEWSURL + "','"
				+ COLUMN_PICID + "','" + COLUMN_DATELINE + "','"
				+ COLUMN_ALLOWCOMMENT + "','" + COLUMN_DISPLAYORDER + "','"
				+ COLUMN_IMGURL + "','" + COLUMN_NEWSCOMMENTS
				+ "') values(?,?,?,?,?,?,?,?,?,?,?)";

	}

	/**
	 * The cursor must already sit on a row. Integer columns go through DBHelper.getInt and text
	 * columns through DBHelper.getString, and the results are passed in the constructor's
	 * parameter order.
	 */
	public static Article readFromCursor(Cursor cursor) {
		Article article = new Article(DBHelper.getInt(cursor,
				Columns.COLUMN_ID), DBHelper.getInt(cursor, Columns.COLUMN_TID),
				DBHelper.getString(cursor, Columns.COLUMN_TITLE),
				DBHelper.getString(cursor, Columns.COLUMN_DES),
				DBHelper.getString(cursor, Columns.COLUMN_NEWSURL),
				DBHelper.getString(cursor, Columns.COLUMN_PICID),
				DBHelper.getString(cursor, Columns.COLUMN_DATELINE),
				DBHelper.getInt(cursor, Columns.COLUMN_ALLOWCOMMENT),
				DBHelper.getInt(cursor, Columns.COLUMN_DISPLAYORDER),
				DBHelper.getString(cursor, Columns.COLUMN_IMGURL),
				DBHelper.getInt(cursor, Columns.COLUMN_NEWSCOMMENTS));
		return article;
	}

	/**
	 * Int fields are boxed to Integer in the array; index 0 is id and index 10 is newsComments,
	 * matching the placeholder positions in SQL_INSERT.
	 */
	public static Object[] getBindArgs(Article article) {
		Object[] objs = new Object[11];
		objs[0] = article.id;
		objs[1] = article.tid;
		objs[2] = article.title;
		objs[3] = article.des;
		objs[4] = article.newsurl;
		objs[5] = article.picid;
		objs[6] = article.dateline;
		objs[7] = article.allowcomment;
		objs[8] = article.displayorder;
		objs[9] = article.imgurl;
		objs[10] = article.newsComments;
		return objs;
	}

	public Article() {

	}

	/**
	 * Sets all eleven stored fields in one call; readFromCursor depends on this parameter order.
	 */
	public Article(int id, int tid, String title, String des, String newsurl,
			String picid, String dateline, int allowcomment, int displayorder,
			String imgurl, int newsComments) {
		super();
		this.id = id;
		this.tid = tid;
		this.title = title;
		this.des = des;
		this.newsurl = newsurl;
		this.picid = picid;
		this.dateline = dateline;
		this.allowcomment = allowcomment;
		this.displayorder = displayorder;
		this.imgurl = imgurl;
		this.newsComments = newsComments;

	}

	// format is accepted but not used
	public Article(int id, int tid, String title, String des, String newsurl,
			String picid, String dateline, int allowcomment, int displayorder,
			String imgurl, int newsComments, boolean format) {
		super();
		this.id = id;
		this.tid = tid;
		this.title = title;
		this.des = des;
		this.newsurl = newsurl;
		this.picid = picid;
		this.dateline = dateline;
		this.allowcomment = allowcomment;
		this.displayorder = displayorder;
		this.imgurl = imgurl;
		this.newsComments = newsComments;

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getNewsurl() {
		return newsurl;
	}

	public void setNewsurl(String newsurl) {
		this.newsurl = newsurl;
	}

	public String getPicid() {
		return picid;
	}

	public void setPicid(String picid) {
		this.picid = picid;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public int getAllowcomment() {
		return allowcomment;
	}

	public void setAllowcomment(int allowcomment) {
		this.allowcomment = allowcomment;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(int displayorder) {
		this.displayorder = displayorder;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getNewsComments() {
		return newsComments;
	}

	public void setNewsComments(int newsComments) {
		this.newsComments = newsComments;
	}

	/**
	 * Used by CREATOR to rebuild an instance from a Parcel written by writeToParcel.
	 */
	public Article(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeInt(tid);
		dest.writeString(des);
		dest.writeString(newsurl);
		dest.writeString(picid);
		dest.writeString(dateline);
		dest.writeInt(allowcomment);
		dest.writeInt(displayorder);
		dest.writeString(imgurl);
		dest.writeInt(newsComments);

	}

	/**
	 * Mirrors writeToParcel step for step: int id, string title, int tid, then the remaining
	 * fields in the same order.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readInt();
		title = in.readString();
		tid = in.readInt();
		des = in.readString();
		newsurl = in.readString();
		picid = in.readString();
		dateline = in.readString();
		allowcomment = in.readInt();
		displayorder = in.readInt();
		imgurl = in.readString();
		newsComments = in.readInt();
	}

	// 实例化静态内部对象CREATOR实现接口Parcelable.Creator
	public static final Parcelable.Creator<Article> CREATOR = new Creator<Article>() {

		public Article createFromParcel(Parcel source) {
			return new Article(source);
		}

		// Returns an array of the requested size with every slot null, as Parcelable.Creator
		// expects.
		public Article[] newArray(int size) {
			return new Article[size];
		}

	};

}
