/*
 * Event type that carries data from page script calls to Java listeners. The type string, taken
 * from the constants below, selects the kind of event, and the payload travels in whichever
 * mutable fields the sender fills: a raw JSON or text string, a status and message pair, or a
 * string array. Senders build it with a type, set the fields they need and then dispatch it; any
 * field left unset stays null.
 */
package cn.lorrato.javascript.bbs;

import org.firefox.event.Event;

public class JavaScriptEvent extends Event {

	public static final String EVENT_OPEN_IMAGE="event_open_image";
	public static final String EVENT_GET_IMAGE_INFO="event_get_image_info";
	
	public static final String EVENT_SHOW_MESSAGE="event_show_message";
	public static final String EVENT_SHOW_MSG = "event_show_MSG";
	public static final String EVENT_SET_MEMBER="event_set_member";
	public static final String EVENT_SET_MEMBER_PERM="event_set_member_perm";
	public static final String EVENT_GOTO_URL="event_goto_url";
	public static final String EVENT_SET_COMMENT_COUNT = "event_set_comment_count";
	
	public static final String EVENT_SET_FULL_SCREEN="event_set_full_screen";
	public static final String EVENT_GET_FAV_STATE="event_get_fav_state";
	
	public static final String EVENT_FINISH_CALLBACK="event_finish_callback";
	public static final String EVENT_GET_NEWS_ID="event_get_news_id";
	
	public static final String EVENT_REFRESH = "event_refresh";
	
	public static final String EVENT_GET_PHOTO_LIST = "event_get_photo_list";
	
	public static final String EVENT_GET_THREAD_INFO = "event_get_thread_info";
	

	public JavaScriptEvent(String evntType) {
		super(evntType);
	}
	
	public String getJson() {
		return json;
	}
	
	public void setJson(String json) {
		this.json = json;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * The payload fields are independent of each other: image info fills only strs, messages fill
	 * message and status, and most other events fill only json.
	 */
	private String json;
	private String status;
	private String message;
	private String[] strs;
	
	public String[] getStrs() {
		return strs;
	}
	
	public void setStrs(String[] strs) {
		this.strs = strs;
	}
}
