/*
 * Stand-in for the org.firefox event library: keeps listeners per event type in the order
 * they were added and calls them synchronously on DispatchEvent.
 */
package org.firefox.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventDispatcher implements IEventDispatcher {

	private final HashMap<String, List<ICallBack>> listeners = new HashMap<String, List<ICallBack>>();

	@Override
	public void AddEventListener(String type, ICallBack callBack) {
		List<ICallBack> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<ICallBack>();
			listeners.put(type, list);
		}
		list.add(callBack);
	}

	@Override
	public void RemoveEventListener(String type, ICallBack callBack) {
		List<ICallBack> list = listeners.get(type);
		if (list != null) {
			list.remove(callBack);
			if (list.isEmpty()) {
				listeners.remove(type);
			}
		}
	}

	@Override
	public boolean HasEventListener(String type) {
		List<ICallBack> list = listeners.get(type);
		return list != null && !list.isEmpty();
	}

	@Override
	public void RemoveAllEventListener() {
		listeners.clear();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void DispatchEvent(Event e) {
		List<ICallBack> list = listeners.get(e.getType());
		if (list == null) {
			return;
		}
		// A copy, so a listener may add or remove listeners while being called.
		for (ICallBack callBack : new ArrayList<ICallBack>(list)) {
			callBack.CallBackFunction(e);
		}
	}
}
