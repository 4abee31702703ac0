/*
 * Carries one thread's list row: author icon and name, title, post time, last replier and reply
 * time, view and reply counts, and the tid, fid and uid ids, each a string except favoritestate.
 * Each field has a getter and a setter, except favoritestate, which can only be set.
 */
package cn.lorrato.model.bbs;

import java.io.Serializable;

/**
 * One forum thread. Serializable so it can be passed to the thread screens and kept in saved state.
 */
public class BBSDetailModel implements Serializable {

	/**
	 * Fixed at 1 so a serialized copy stays readable after compatible field changes; a different
	 * value makes reading copies written with the old one fail.
	 */
	private static final long serialVersionUID = 1L;

	private String userIcon;
	private String username;
	private String postTitle;
	private String postTime;
	private String lastUserName;
	private String lastUserReplayTime;
	/**
	 * The counts are held as strings, so any arithmetic or numeric sort needs parsing first.
	 */
	private String lookCounts;
	private String replayCounts;
	/**
	 * The ids stay strings, so ordering them compares text: "10" sorts before "9".
	 */
	private String tid;
	private String fid;
	private String uid;
	private int favoritestate;

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getLastUserName() {
		return lastUserName;
	}

	public void setLastUserName(String lastUserName) {
		this.lastUserName = lastUserName;
	}

	public String getLastUserReplayTime() {
		return lastUserReplayTime;
	}

	public void setLastUserReplayTime(String lastUserReplayTime) {
		this.lastUserReplayTime = lastUserReplayTime;
	}

	public String getLookCounts() {
		return lookCounts;
	}

	public void setLookCounts(String lookCounts) {
		this.lookCounts = lookCounts;
	}

	public String getReplayCounts() {
		return replayCounts;
	}

	public void setReplayCounts(String replayCounts) {
		this.replayCounts = replayCounts;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setFavoritestate(int favoritestate) {
		this.favoritestate = favoritestate;
	}

}
