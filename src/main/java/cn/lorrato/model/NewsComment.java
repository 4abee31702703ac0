/*
 * Holds one comment's icon, author name, time, location and text, all as strings and read through
 * getters; the class has no setters.
 */
package cn.lorrato.model;

/**
 * One comment on a news article.
 */
public class NewsComment {

	private String icon;
	private String name;
	private String commentTime;
	private String location;
	private String content;

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getLocation() {
		return location;
	}

	public String getContent() {
		return content;
	}

}
