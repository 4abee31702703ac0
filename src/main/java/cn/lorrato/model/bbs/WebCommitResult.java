package cn.lorrato.model.bbs;

/**
 * Result the post/reply page hands back after a submit: message holds messageval and messagestr.
 */
public class WebCommitResult {

	private Message message;

	public Message getMessage() {
		return message;
	}

	public static class Message {

		private String messageval;
		private String messagestr;

		public String getMessageval() {
			return messageval;
		}

		public String getMessagestr() {
			return messagestr;
		}

	}

}
