package cn.lorrato.model.bbs;

/**
 * A board group: its fid, fup and name, and its boards in forums.
 */
public class ForumList extends ExpandModeData<Forum> {

	private static final long serialVersionUID = 1L;

	private int fid;
	private int fup;
	private String name;

	public void setFid(int fid) {
		this.fid = fid;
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

}
