package cn.lorrato.model.bbs;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the expandable list with its children in forums.
 */
public class ExpandModeData<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<T> forums;

	public List<T> getForums() {
		return forums;
	}

}
