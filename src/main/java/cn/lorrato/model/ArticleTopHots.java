package cn.lorrato.model;

import java.io.Serializable;

/**
 * One slide of the hot-article header. Serializable so it can be passed to the detail screen.
 */
public class ArticleTopHots implements Serializable {

	private static final long serialVersionUID = 1L;

	private int aid;
	private String title;
	private String newsurl;
	private String imgurl;

	public int getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getNewsurl() {
		return newsurl;
	}

	public String getImgurl() {
		return imgurl;
	}

}
