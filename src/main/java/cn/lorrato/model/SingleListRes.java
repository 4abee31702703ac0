package cn.lorrato.model;

import java.util.List;

/**
 * A payload holding one list.
 */
public class SingleListRes<T> {

	private List<T> list;

	public List<T> getList() {
		return list;
	}

}
