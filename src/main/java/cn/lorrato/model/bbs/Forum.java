/*
 * One board as a serializable bean: fid, fup and the thread, post and today counts are ints, while
 * last post, title, last time and username are strings. Every field has a getter and a setter
 * except favorite, which only has a setter.
 */
package cn.lorrato.model.bbs;

import java.io.Serializable;

/**
 * One board. Serializable so it can be passed to the board screen and kept in the disk cache.
 */
public class Forum implements Serializable {

	/**
	 * Fixed so cache files written earlier stay readable after compatible field changes; a
	 * different value makes reading them fail.
	 */
	private static final long serialVersionUID = 1L;

	private int fid;
	private int fup;
	private String name;
	/**
	 * Unlike the string counts of BBSDetailModel, the board counts are ints and stay 0 until set.
	 */
	private int threads;
	private int posts;
	private int todayposts;
	private String lastpost;
	private String title;
	private String lasttime;
	private String username;
	private int favorite;

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getFup() {
		return fup;
	}

	public void setFup(int fup) {
		this.fup = fup;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getThreads() {
		return threads;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public int getPosts() {
		return posts;
	}

	public void setPosts(int posts) {
		this.posts = posts;
	}

	public int getTodayposts() {
		return todayposts;
	}

	public void setTodayposts(int todayposts) {
		this.todayposts = todayposts;
	}

	public String getLastpost() {
		return lastpost;
	}

	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

}
