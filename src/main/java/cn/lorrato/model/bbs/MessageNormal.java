package cn.lorrato.model.bbs;

/**
 * The msg object of a message reply: msgvar and msgstr.
 */
public class MessageNormal {

	private String msgvar;
	private String msgstr;

	public String getMsgvar() {
		return msgvar;
	}

	public String getMsgstr() {
		return msgstr;
	}

}
