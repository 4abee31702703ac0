/*
 * Stand-in for the org.firefox event library: what an object that dispatches events offers.
 */
package org.firefox.event;

public interface IEventDispatcher {

	void AddEventListener(String type, ICallBack callBack);

	void RemoveEventListener(String type, ICallBack callBack);

	boolean HasEventListener(String type);

	void RemoveAllEventListener();

	void DispatchEvent(Event e);
}
