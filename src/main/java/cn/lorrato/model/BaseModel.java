package cn.lorrato.model;

/**
 * A MsgBaseModel that also carries the response payload in res.
 */
public class BaseModel<T> extends MsgBaseModel {

	private static final long serialVersionUID = 1L;

	protected T res;

	public T getRes() {
		return res;
	}

}
