package com.ixbevo.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds strong or weak Refs. The busy flag only logs overlapping use and does not block it; the
 * methods that create, clear or walk the list are synchronized, so its creation is not raced.
 */
public class Refs<T> {
	protected boolean busy;
	protected List<Ref<T>> items;

	/**
	 * 
	 * @param del
	 *            Reference to the delegate
	 * @param usesStrongReference
	 *            Denotes whether a strong Java reference is created
	 * @return the new reference, or null if the delegate is null or already
	 *         present
	 */
	public synchronized Ref<T> add(T del, boolean usesStrongReference) {
		Ref<T> ret;

		// A delegate that is already present (compared with ==) is not added again, and null is
		// returned.
		if (del == null || contains(del)) {
			ret = null;
		} else {
			ret = new Ref<T>();
			ret.set(del, usesStrongReference);

			if (items == null) {
				items = new ArrayList<Ref<T>>();
			}

			synchronized (items) {
				if (busy) {
					Log.e("HKEJ", "List is busy while adding an element");
				}
				busy = true;
				items.add(ret);
				busy = false;
			}

			// Every add also prunes refs whose target has been collected.
			trim();
		}

		return ret;
	}

	public Ref<T> addStrong(T del) {
		return add(del, true);
	}

	public Ref<T> addWeak(T del) {
		return add(del, false);
	}

	public synchronized void clear() {
		if (items != null) {
			synchronized (items) {
				if (busy) {
					Log.e("HKEJ", "List is busy while clearing list");
				}
				busy = true;
				items.clear();
				// items becomes null, and the next add creates a new list.
				items = null;
				busy = false;
			}
		}
	}

	public synchronized boolean contains(T del) {
		boolean found = true;

		if (items == null) {
			found = false;
		} else {
			synchronized (items) {
				if (busy) {
					Log.e("HKEJ", "List is busy while looking for object");
				}
				busy = true;
				for (Ref<T> d : items) {
					if (d.get() == del) {
						busy = false;
						return found;
					}
				}
				busy = false;
			}

			found = false;
		}

		return found;
	}

	/**
	 * Removes every matching ref and also drops cleared ones. Returns true if at least one match
	 * was removed.
	 */
	public synchronized boolean remove(T del) {
		boolean ret = false;

		if (items != null) {
			synchronized (items) {
				if (busy) {
					Log.e("HKEJ", "List is busy while removing an object");
				}
				busy = true;

				Iterator<Ref<T>> itr = items.iterator();

				while (itr.hasNext()) {
					Ref<T> d = itr.next();
					if (d.isNull()) {
						itr.remove();
					} else if (d.get() == del) {
						itr.remove();
						ret = true;
					}
				}
				busy = false;
			}
		}

		return ret;
	}

	/**
	 * Returns how many cleared refs were removed.
	 */
	public synchronized int trim() {
		int removeCount = 0;

		if (items != null) {
			synchronized (items) {
				if (busy) {
					Log.e("HKEJ", "List is busy while trimming");
				}
				busy = true;
				Iterator<Ref<T>> itr = items.iterator();
				while (itr.hasNext()) {
					Ref<T> del = itr.next();
					if (del.isNull()) {
						itr.remove();
						++removeCount;
					}
				}
				busy = false;
			}
		}

		return removeCount;
	}
}
