package cn.lorrato.model;

import java.util.List;

/**
 * A page of articles, with the slide list for the hot-article header.
 */
public class ArticleRes {

	private List<Article> list;
	private List<ArticleTopHots> slide;

	public List<Article> getList() {
		return list;
	}

	public List<ArticleTopHots> getSlide() {
		return slide;
	}

}
