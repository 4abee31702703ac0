package cn.lorrato.model.bbs;

import java.util.List;

/**
 * A payload holding one list.
 */
public class ResourceListData<T> {

	private List<T> list;

	public List<T> getList() {
		return list;
	}

}
