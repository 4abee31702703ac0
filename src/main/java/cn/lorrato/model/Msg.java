/*
 * Holds a pair of strings, msgvar and msgstr, as a final serializable value whose serialVersionUID
 * stays fixed at 1.
 */
package cn.lorrato.model;

import java.io.Serializable;

public final class Msg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgvar;
	private String msgstr;
	
	public String getMsgvar() {
		return msgvar;
	}
	public void setMsgvar(String msgvar) {
		this.msgvar = msgvar;
	}
	public String getMsgstr() {
		return msgstr;
	}
	public void setMsgstr(String msgstr) {
		this.msgstr = msgstr;
	}
	
}
