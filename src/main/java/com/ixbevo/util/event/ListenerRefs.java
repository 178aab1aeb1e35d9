/*
 * ListenerRefs is a list of listener references from Refs that delivers one event to each listener
 * still present. fire copies the list under a lock and calls listeners outside it, so a listener
 * that adds or removes entries does not change the current delivery. The main-thread variants
 * build the event right away and hand firing to ThreadUtil. on registers a strong wrapper that
 * runs a Runnable for a single event name.
 */
package com.ixbevo.util.event;

import com.ixbevo.util.Log;
import com.ixbevo.util.Ref;
import com.ixbevo.util.Refs;
import com.ixbevo.util.ThreadUtil;

import java.util.ArrayList;

public class ListenerRefs<T> extends Refs<Listener<T>> {
	public Event fire(T source, Event event) {
		if (event == null) {
			return null;
		}

		// With no backing list, the event comes back untouched and no listener runs.
		if (items == null) {
			return event;
		}

		ArrayList<Ref<Listener<T>>> l = null;

		// The snapshot is taken while holding the lock on items. busy is set only for the copy and
		// is logged if it is already set on entry.
		synchronized (items) {
			if (busy) {
				Log.e("HKEJ", "List is busy while firing an event");
			}

			busy = true;
			l = new ArrayList<Ref<Listener<T>>>(items);
			busy = false;
		}

		for (Ref<Listener<T>> r : l) {
			// References whose get returns null are skipped rather than removed.
			Listener<T> listener = r.get();
			if (listener != null) {
				listener.on(source, event);
			}
		}

		return event;
	}

	public Event fire(final T source, final String event, final Object info) {
		Event evt = new Event(event, info);
		return fire(source, evt);
	}

	/**
	 * Builds a KvoInfo under the EventKvo name, so receivers can test it with isKvoEvent(key).
	 */
	public Event fireKvoEvent(final T source, final String key, final Object oldValue, final Object newValue) {
		KvoInfo info = new KvoInfo();
		info.key = key;
		info.oldValue = oldValue;
		info.newValue = newValue;
		Event event = new Event(Event.EventKvo, info);
		return this.fire(source, event);
	}

	/**
	 * The event is returned at once, so when the firing is posted rather than run immediately, its
	 * feedback is still at defaults when the caller reads it.
	 */
	public Event fireKvoEventOnMainThread(final T source, String key, Object oldValue, Object newValue) {
		KvoInfo info = new KvoInfo();
		info.key = key;
		info.oldValue = oldValue;
		info.newValue = newValue;

		final Event event = new Event(Event.EventKvo, info);
		ThreadUtil.runOrPostOnMainThread(new Runnable() {
			@Override
			public void run() {
				fire(source, event);
			}
		});

		return event;
	}

	public Event fireOnMainThread(final T source, final String event, final Object info) {
		final Event evt = new Event(event, info);
		ThreadUtil.runOrPostOnMainThread(new Runnable() {
			@Override
			public void run() {
				fire(source, evt);
			}
		});

		return evt;
	}

	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}

	/**
	 * A null event or handler adds nothing. The wrapper is held strongly and is not returned, so
	 * the caller keeps no handle to it.
	 */
	public void on(final String event, final Runnable handler) {
		if (event == null) {
			return;
		}

		if (handler == null) {
			return;
		}

		this.addStrong(new Listener<T>() {
			@Override
			public void on(T source, Event evt) {
				if (evt.is(event)) {
					handler.run();
				}
			}
		});
	}
}
