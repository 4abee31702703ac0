/*
 * Stand-in for the org.firefox http library: the event HttpsRequest dispatches when a request
 * ends; result holds the response body ("" when the request failed).
 */
package org.firefox.http;

import org.firefox.event.Event;

public class HttpsEvent extends Event {

	public static final String REQUEST_COMPLETE = "request_complete";

	public String result;

	public HttpsEvent(String type) {
		super(type);
	}
}
