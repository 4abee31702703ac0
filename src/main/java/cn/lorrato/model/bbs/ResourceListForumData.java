package cn.lorrato.model.bbs;

import java.util.List;

/**
 * The board groups of the forum, in forumlist.
 */
public class ResourceListForumData {

	private List<ForumList> forumlist;

	public List<ForumList> getForumlist() {
		return forumlist;
	}

}
