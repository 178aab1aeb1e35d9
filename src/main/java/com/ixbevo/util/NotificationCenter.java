/*
 * An in-process publish/subscribe hub keyed by notification name, with one shared instance created
 * lazily. Observers are stored as Ref wrappers that hold them strongly or weakly, and posting
 * calls each live observer while pruning released refs and empty lists. Android broadcasts can be
 * forwarded into it, with the receiving context as the object and the Intent as the info. Every
 * public instance method synchronizes on the center, so observer callbacks run while its lock is
 * held.
 */
package com.ixbevo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotificationCenter {
	public interface NotificationObserver {
		public boolean observeNotification(String notificationName, Object object, Object info);
	}

	/**
	 * Holds the context it was registered with only weakly, so it can unregister itself later
	 * without keeping that context alive.
	 */
	private class BroadcastForwarder extends BroadcastReceiver {
		protected WeakReference<android.content.Context> context;
		protected String notificationName;

		public BroadcastForwarder(android.content.Context context, String notificationName) {
			this.context = new WeakReference<Context>(context);
			this.notificationName = notificationName;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			postNotification(notificationName, context, intent);
		}

		/**
		 * If the context has already been collected, nothing is unregistered.
		 */
		public void unregister() {
			if (context != null) {
				android.content.Context ctx = context.get();
				if (ctx != null) {
					ctx.unregisterReceiver(this);
				}
			}
		}
	}

	/**
	 * volatile lets the double-checked lock in getDefaultNotificationCenter publish a fully built
	 * instance.
	 */
	private static volatile NotificationCenter defaultNotificationCenter;

	/**
	 * At most one forwarder per broadcast action; a new registration replaces the old one.
	 */
	protected Map<String, BroadcastForwarder> broadcastReceivers = new HashMap<>();

	/**
	 * Maps a notification name to its observer refs; a name's entry is dropped once its list
	 * becomes empty.
	 */
	protected Map<String, List<Ref<NotificationObserver>>> observers = new HashMap<>();

	public static NotificationCenter getDefaultNotificationCenter() {
		if (defaultNotificationCenter == null) {
			synchronized (NotificationCenter.class) { // Recheck again
				if (defaultNotificationCenter == null) {
					defaultNotificationCenter = new NotificationCenter();
				}
			}
		}

		return defaultNotificationCenter;
	}

	/**
	 * A null observer is ignored, as is one that ListUtil.refListHasInstance reports as already
	 * listed. A second add therefore keeps the strength chosen the first time.
	 */
	public synchronized void addObserver(String notificationName, NotificationObserver observer,
			boolean useStrongReference) {
		if (observer != null) {
			List<Ref<NotificationObserver>> list = observers.get(notificationName);

			if (!ListUtil.refListHasInstance(list, observer)) {
				if (list == null) {
					list = new LinkedList<>();
					observers.put(notificationName, list);
				}

				list.add(new Ref<>(observer, useStrongReference));
			}
		}
	}

	public synchronized void addStrongObserver(String notificationName, NotificationObserver observer) {
		addObserver(notificationName, observer, true);
	}

	public synchronized void addWeakObserver(String notificationName, NotificationObserver observer) {
		addObserver(notificationName, observer, false);
	}

	public synchronized boolean hasObserver(String notificationName, NotificationObserver observer) {
		boolean result;

		if (observer == null) {
			result = false;
		} else {
			List<Ref<NotificationObserver>> list = observers.get(notificationName);
			result = ListUtil.refListHasInstance(list, observer);
		}

		return result;
	}

	/**
	 * Observer return values are ignored. For example, with refs [A, released B], A is called and
	 * B is dropped, leaving [A]. A name whose list is empty is removed.
	 */
	public synchronized void postNotification(String notificationName, Object object, Object info) {
		if (observers != null) {
			List<Ref<NotificationObserver>> list = observers.get(notificationName);

			if (list == null || list.size() == 0) {
				if (observers.containsKey(notificationName)) {
					observers.remove(notificationName);
				}
			} else {
				// A copy is walked, so an observer may add or remove observers in its callback.
				Iterator<Ref<NotificationObserver>> itr = new ArrayList<>(list).iterator();

				while (itr.hasNext()) {
					Ref<NotificationObserver> ref = itr.next();
					if (ref == null) {
						// Removes a null entry so later posts skip it.
						list.remove(ref);
					} else {
						NotificationObserver o = ref.get();
						if (o == null) { // object has been released
							list.remove(ref);
						} else {
							o.observeNotification(notificationName, object, info);
						}
					}
				}

				if (list.size() == 0) {
					observers.remove(notificationName);
				}
			}
		}
	}

	/**
	 * A null context does nothing. Otherwise any existing forwarder for the event is unregistered
	 * before the new one is registered and stored.
	 */
	public synchronized void registerBroadcastForward(android.content.Context context, String broadcastEvent) {
		if (context != null) {
			unregisterBroadcastForward(broadcastEvent);
			BroadcastForwarder forwarder = new BroadcastForwarder(context, broadcastEvent);
			context.registerReceiver(forwarder, new IntentFilter(broadcastEvent));
			broadcastReceivers.put(broadcastEvent, forwarder);
		}
	}

	/**
	 * Removes the observer under every name, along with null refs, and drops lists that end up
	 * empty. Passing null also removes refs whose weak target was released, since their get()
	 * returns null.
	 */
	public synchronized void removeObserver(NotificationObserver observer) {
		Iterator<Map.Entry<String, List<Ref<NotificationObserver>>>> esItr = observers.entrySet().iterator();

		while (esItr.hasNext()) {
			Map.Entry<String, List<Ref<NotificationObserver>>> e = esItr.next();
			List<Ref<NotificationObserver>> list = e.getValue();

			if (list == null) {
				esItr.remove();
			} else {
				Iterator<Ref<NotificationObserver>> itr = list.iterator();
				while (itr.hasNext()) {
					Ref<NotificationObserver> ref = itr.next();
					if (ref == null || ref.get() == observer) {
						itr.remove();
					}
				}

				if (list.size() == 0) {
					esItr.remove();
				}
			}
		}
	}

	/**
	 * Limited to one name; a missing list just removes the key.
	 */
	public synchronized void removeObserver(NotificationObserver observer, String notificationName) {
		List<Ref<NotificationObserver>> list = observers.get(notificationName);

		if (list == null) {
			observers.remove(notificationName);
		} else {
			Iterator<Ref<NotificationObserver>> itr = list.iterator();

			while (itr.hasNext()) {
				Ref<NotificationObserver> ref = itr.next();
				if (ref == null || ref.get() == observer) {
					itr.remove();
				}
			}

			if (list.size() == 0) {
				observers.remove(notificationName);
			}
		}
	}

	/**
	 * Sweeps every name for null or released refs, whereas posting prunes only the name being
	 * posted.
	 */
	public synchronized void trim() {
		Iterator<Map.Entry<String, List<Ref<NotificationObserver>>>> esItr = observers.entrySet().iterator();

		while (esItr.hasNext()) {
			Map.Entry<String, List<Ref<NotificationObserver>>> e = esItr.next();
			List<Ref<NotificationObserver>> list = e.getValue();

			if (list == null) {
				esItr.remove();
			} else {
				Iterator<Ref<NotificationObserver>> itr = list.iterator();
				while (itr.hasNext()) {
					Ref<NotificationObserver> ref = itr.next();
					if (ref == null || ref.get() == null) {
						itr.remove();
					}
				}

				if (list.size() == 0) {
					esItr.remove();
				}
			}
		}
	}

	public synchronized void unregisterBroadcastForward(String broadcastEvent) {
		BroadcastForwarder forwarder = broadcastReceivers.get(broadcastEvent);
		if (forwarder != null) {
			forwarder.unregister();
			broadcastReceivers.remove(broadcastEvent);
		}
	}
}
