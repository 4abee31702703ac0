/*
 * Stand-in for the org.firefox event library: an event is a type string that
 * EventDispatcher uses to pick the listeners to call.
 */
package org.firefox.event;

public class Event {

	protected String type;

	public Event(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
