/*
 * Callback given the object that raised an event, and the event.
 */
package com.ixbevo.util.event;

public interface Listener<T> {
	void on(T source, Event event);
}
