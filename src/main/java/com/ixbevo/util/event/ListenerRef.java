/*
 * A Ref holding one listener that fires a new event to it only while get returns non-null.
 */
package com.ixbevo.util.event;

import com.ixbevo.util.Ref;

public class ListenerRef<T> extends Ref<Listener<T>> {
	public Event fire(T source, String event, Object info) {
		Event evt = new Event(event, info);

		Listener<T> listener = this.get();
		if (listener != null) {
			listener.on(source, evt);
		}

		return evt;
	}
}
