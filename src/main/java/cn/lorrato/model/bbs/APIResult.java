package cn.lorrato.model.bbs;

import cn.lorrato.model.BaseModel;

/**
 * Forum server result: msg and res from BaseModel, plus the thread list pages (forumPosts, page,
 * pages).
 */
public class APIResult<T> extends BaseModel<T> {

	private static final long serialVersionUID = 1L;

	private T forumPosts;
	private int page;
	private int pages;

	public T getForumPosts() {
		return forumPosts;
	}

	public int getPage() {
		return page;
	}

	public int getPages() {
		return pages;
	}

}
