/*
 * Describes a tab and also supplies the SQL for its own table: dropping with getDropTableSQL and
 * then creating with getCreateTableSQL empties the stored tabs.
 */
package cn.lorrato.model.bbs;

import java.io.Serializable;

/**
 * One navigation tab (article or album category). Rows of SecondNavigationTable have the same
 * columns as the fields.
 */
public class SecondNavigation implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "SecondNavigationTable";

	private int id;
	private int fup;
	private int isCors;
	private String name;
	private String type;
	/**
	 * Sort key for the tab order; the column defaults to 0 when an insert omits it.
	 */
	private int displayorder;

	public static String getCreateTableSQL() {
		// "if not exists" makes a repeated call harmless; id is not declared unique, so the same
		// tab inserted twice gives two rows.
		return "create table if not exists " + TABLE_NAME + "(id integer not null,"
				+ "fup integer not null default 0," + "isCors integer not null default 0,"
				+ "name text," + "type text," + "displayorder integer not null default 0)";
	}

	public static String getDropTableSQL() {
		return "drop table if exists " + TABLE_NAME;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFup() {
		return fup;
	}

	public void setFup(int fup) {
		this.fup = fup;
	}

	public int getIsCors() {
		return isCors;
	}

	public void setIsCors(int isCors) {
		this.isCors = isCors;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(int displayorder) {
		this.displayorder = displayorder;
	}

}
