/*
 * Bean of a stored news item with one getter and one setter per text column; the table's own
 * autoincrement key and its integer type column have no field here.
 */
package cn.lorrato.model.zhangwo;

/**
 * One news row of the newslist table. Every value is text.
 */
public class NewsInfo {

	private String id;
	private String title;
	private String des;
	private String newsurl;
	private String dateline;
	/**
	 * Held as text like the rest, so a check on it compares strings rather than booleans.
	 */
	private String allowcomment;
	private String imgurl;
	/**
	 * Two addresses are kept, newsurl and url, each stored in its own column.
	 */
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getAllowcomment() {
		return allowcomment;
	}

	public void setAllowcomment(String allowcomment) {
		this.allowcomment = allowcomment;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
