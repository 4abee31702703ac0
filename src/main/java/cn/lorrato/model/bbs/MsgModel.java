package cn.lorrato.model.bbs;

/**
 * A message as handed to the message view screen; url is the page path of the conversation.
 */
public class MsgModel {

	private String url;

	public String getUrl() {
		return url;
	}

}
