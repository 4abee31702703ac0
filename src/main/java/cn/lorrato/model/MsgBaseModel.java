/*
 * Base type with a charset string and a nested Msg, both protected so subclasses reach them
 * directly; serializing it also serializes the Msg.
 */
package cn.lorrato.model;

import java.io.Serializable;

public class MsgBaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String charset;
	protected Msg msg;
	
	public String getCharset() {
		return charset;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}
	public Msg getMsg() {
		return msg;
	}
	public void setMsg(Msg msg) {
		this.msg = msg;
	}

}
