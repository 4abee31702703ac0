/*
 * Maps one row of the SQLite album table to an object whose fifteen data fields are all strings,
 * including sizes, widths, heights and dates. Columns holds the column names and the create, drop
 * and insert statements. The Cursor constructor fills an instance by reading each named column
 * through DBHelper.getString, and getBindArgs flattens an instance into the positional arguments
 * for SQL_INSERT. The autoincrement _id column exists only in the table and is never read into or
 * bound from an Album, so a round trip through the database does not keep it.
 */
package cn.lorrato.model;

import android.database.Cursor;

import cn.lorrato.db.DBHelper;

public class Album {

	/**
	 * Every field is kept as text, matching the text columns in SQL_CREATE_TABLE, so numeric
	 * values such as img_width must be parsed by whoever reads them.
	 */
	private String id;
	private String des;
	private String size;
	private String displayorder;
	private String remote;
	private String sourceurl;
	private String dateline;
	private String albumid;
	private String title;
	private String imgurl;
	private String img_width;
	private String img_height;
	private String albumimg;
	private String shareurl;
	private String link;

	/**
	 * These names are used both by the Cursor constructor and by the SQL strings, so renaming a
	 * constant changes the schema and the lookup together.
	 */
	public static final class Columns {

		/**
		 * Row key generated by SQLite; Album has no field that holds it.
		 */
		public static final String COLUMN_ID_ = "_id";

		public static final String COLUMN_ID = "id";
		public static final String COLUMN_DES = "des";
		public static final String COLUMN_SIZE = "size";
		public static final String COLUMN_DISPLAYORDER = "displayorder";
		public static final String COLUMN_REMOTE = "remote";
		public static final String COLUMN_SOURCEURL = "sourceurl";
		public static final String COLUMN_DATELINE = "dateline";

		public static final String COLUMN_ALBUMID = "albumid";

		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_IMGURL = "imgurl";
		public static final String COLUMN_IMGWIDTH = "img_width";
		public static final String COLUMN_IMGHEIGHT = "img_height";
		public static final String COLUMN_ALBUMIMG = "albumimg";
		public static final String COLUMN_LINK = "link";
		public static final String COLUMN_SHAREURL = "shareurl";

		public static final String TABLE_NAME = "album";

		/**
		 * id, albumid and imgurl are not null, so inserting an Album with any of those null fails.
		 * The unique pair (id, albumid) makes a second insert of the same pair fail as well, while
		 * the same id with a different albumid is accepted.
		 */
		public static final String SQL_CREATE_TABLE = "create table "
				+ TABLE_NAME + "(" + COLUMN_ID_
				+ " integer not null primary key autoincrement,"

				+ COLUMN_ID + " text not null," + COLUMN_DES + " text,"

				+ COLUMN_SIZE + " text," + COLUMN_DISPLAYORDER + " text,"

				+ COLUMN_REMOTE + " text," + COLUMN_SOURCEURL + " text,"

				+ COLUMN_DATELINE + " text," + COLUMN_ALBUMID
				+ " text not null," + COLUMN_TITLE + " text,"

				+ COLUMN_IMGURL + " text not null," + COLUMN_IMGWIDTH + " text,"

				+ COLUMN_IMGHEIGHT + " text," + COLUMN_ALBUMIMG + " text,"

				+ COLUMN_SHAREURL + " text, " + COLUMN_LINK + " text"

				+ ",constraint UC_ALBUM_ID_ALBUMID unique(" + COLUMN_ID + ","
				+ COLUMN_ALBUMID + ")" + ")";

		public static final String SQL_DROP_TABLE = "drop table " + TABLE_NAME;
		/**
		 * The fifteen placeholders are bound in this column order, which getBindArgs must
		 * reproduce exactly; _id is left out so SQLite assigns it.
		 */
		public static final String SQL_INSERT = "insert into "
				+ TABLE_NAME + "('" + COLUMN_ID + "','" + COLUMN_DES + "','"
				+ COLUMN_SIZE + "','" + COLUMN_DISPLAYORDER + "','"
				+ COLUMN_REMOTE + "','" + COLUMN_SOURCEURL + "','"
				+ COLUMN_DATELINE + "','" + COLUMN_ALBUMID + "','"
				+ COLUMN_TITLE + "','" + COLUMN_IMGURL + "','"
				+ COLUMN_IMGWIDTH + "','" + COLUMN_IMGHEIGHT + "','"
				+ COLUMN_ALBUMIMG + "','" + COLUMN_SHAREURL + "','"
				+ COLUMN_LINK + "') values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	}
	
	/**
	 * Builds the argument array for SQL_INSERT: index 0 is id, index 7 is albumid and index 14 is
	 * link, each matching the column at the same position in the insert list. Adding a column
	 * means growing this array and the placeholder count together.
	 */
	public static Object[] getBindArgs(Album album) {
		Object[] objs = new Object[15];
		objs[0] = album.id;
		objs[1] = album.des;
		objs[2] = album.size;
		objs[3] = album.displayorder;
		objs[4] = album.remote;
		objs[5] = album.sourceurl;
		objs[6] = album.dateline;
		objs[7] = album.albumid;
		objs[8] = album.title;
		objs[9] = album.imgurl;
		objs[10] = album.img_width;
		objs[11] = album.img_height;
		objs[12] = album.albumimg;
		objs[13] = album.shareurl;
		objs[14] = album.link;
		return objs;
	}

	public Album() {

	}

	/**
	 * Reads the cursor's current row, so the caller must have moved the cursor onto a row first;
	 * each field is looked up by its column name rather than by position.
	 */
	public Album(Cursor c) {
		id = DBHelper.getString(c, Columns.COLUMN_ID);
		des = DBHelper.getString(c, Columns.COLUMN_DES);
		size = DBHelper.getString(c, Columns.COLUMN_SIZE);
		displayorder = DBHelper.getString(c, Columns.COLUMN_DISPLAYORDER);
		remote = DBHelper.getString(c, Columns.COLUMN_REMOTE);
		sourceurl = DBHelper.getString(c, Columns.COLUMN_SOURCEURL);
		dateline = DBHelper.getString(c, Columns.COLUMN_DATELINE);
		albumid = DBHelper.getString(c, Columns.COLUMN_ALBUMID);
		title = DBHelper.getString(c, Columns.COLUMN_TITLE);
		imgurl = DBHelper.getString(c, Columns.COLUMN_IMGURL);
		img_width = DBHelper.getString(c, Columns.COLUMN_IMGWIDTH);
		img_height = DBHelper.getString(c, Columns.COLUMN_IMGHEIGHT);
		albumimg = DBHelper.getString(c, Columns.COLUMN_ALBUMIMG);
		shareurl = DBHelper.getString(c, Columns.COLUMN_SHAREURL);
		link = DBHelper.getString(c, Columns.COLUMN_LINK);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}

	public String getRemote() {
		return remote;
	}

	public void setRemote(String remote) {
		this.remote = remote;
	}

	public String getSourceurl() {
		return sourceurl;
	}

	public void setSourceurl(String sourceurl) {
		this.sourceurl = sourceurl;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getAlbumid() {
		return albumid;
	}

	public void setAlbumid(String albumid) {
		this.albumid = albumid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImg_width() {
		return img_width;
	}

	public void setImg_width(String img_width) {
		this.img_width = img_width;
	}

	public String getImg_height() {
		return img_height;
	}

	public void setImg_height(String img_height) {
		this.img_height = img_height;
	}

	public String getAlbumimg() {
		return albumimg;
	}

	public void setAlbumimg(String albumimg) {
		this.albumimg = albumimg;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

}
