/*
 * Event carries a name, an info payload and typed feedback slots that listeners fill in so the
 * code that fired the event can read their reply. trigger delivers a new event to one listener.
 * forward re-fires through a ListenerRefs under another name and copies feedback in both
 * directions, so replies from those listeners reach the original event. Key-value events use the
 * EventKvo name with a KvoInfo payload.
 */
package com.ixbevo.util.event;

import android.text.TextUtils;

public class Event {
	public static final String EventKvo = "EventKvo";

	/**
	 * The event is returned even when listener is null, so the caller then reads default feedback
	 * such as false, 0 or null.
	 */
	public static <T> Event trigger(Listener<T> listener, T source, String eventName, Object info) {
		Event event = new Event(eventName, info);
		if (listener != null) {
			listener.on(source, event);
		}

		return event;
	}

	public String name;
	public Object info;

	public boolean boolFeedback;
	public double doubleFeedback;
	public Object feedback;
	public float floatFeedback;
	public int intFeedback;
	public long longFeedback;
	public String stringFeedback;

	public Event(String name, Object info) {
		super();
		this.name = name;
		this.info = info;
	}

	/**
	 * Only the feedback slots are copied; name and info are kept, and a null source leaves this
	 * event unchanged.
	 */
	public void copyFeedbackFrom(Event evt) {
		if (evt == null) {
			return;
		}

		boolFeedback = evt.boolFeedback;
		doubleFeedback = evt.doubleFeedback;
		feedback = evt.feedback;
		floatFeedback = evt.floatFeedback;
		intFeedback = evt.intFeedback;
		longFeedback = evt.longFeedback;
		stringFeedback = evt.stringFeedback;
	}

	@Override
	public boolean equals(Object o) {
		// A String argument is compared with the name, so for example an event named "A" equals
		// "A"; any other argument falls back to Object identity.
		if (o instanceof String) {
			String name = (String) o;
			return is(name);
		}

		return super.equals(o);
	}

	public <S> Event forward(ListenerRefs<S> listeners, S source, String asEventName) {
		return forward(listeners, source, asEventName, info);
	}

	/**
	 * A null listeners returns null and a null asEventName reuses this name. Feedback is copied
	 * into the new event before firing and back out afterwards.
	 */
	public <S> Event forward(ListenerRefs<S> listeners, S source, String asEventName, Object info) {
		if (listeners == null) {
			return null;
		}

		if (asEventName == null) {
			asEventName = this.name;
		}

		Event event = new Event(asEventName, info);
		event.copyFeedbackFrom(this);
		listeners.fire(source, event);
		this.copyFeedbackFrom(event);

		return event;
	}

	/**
	 * Returns null when cls is null or info is not an instance of it, which includes a null info.
	 */
	public <T> T getInfoAs(Class<T> cls) {
		if (cls != null && cls.isInstance(info)) {
			@SuppressWarnings("unchecked")
			T o = (T) info;
			return o;
		}

		return null;
	}

	public KvoInfo getKvoInfo() {
		return info instanceof KvoInfo ? (KvoInfo) info : null;
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so an unnamed event matches a null name.
	 */
	public boolean is(String name) {
		return TextUtils.equals(this.name, name);
	}

	public boolean isKvoEvent() {
		return is(Event.EventKvo);
	}

	public boolean isKvoEvent(String key) {
		if (is(Event.EventKvo)) {
			KvoInfo kvo = getKvoInfo();
			return kvo != null && kvo.isKey(key);
		}

		return false;
	}
}
