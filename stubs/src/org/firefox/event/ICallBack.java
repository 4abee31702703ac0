/*
 * Stand-in for the org.firefox event library: a listener called with the dispatched event.
 */
package org.firefox.event;

public interface ICallBack<T> {

	void CallBackFunction(T e);
}
