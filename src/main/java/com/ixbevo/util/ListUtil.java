package com.ixbevo.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ListUtil {

	
	/**
	 * Created on first use by getRandomGenerator() and then shared by every caller of this class.
	 */
	private static Random randomGenerator = null;
	
	/**
	 * Get any item from a list, picked at random. 
	 * 
	 * @param list	a list.
	 * 
	 * @return	an item.  It can be null if the given list is empty or null.
	 */
	public static <T> T anyItem(List<T> list) {
		T obj = null;
		if (list != null) {
			if (list.size() != 0) {
				// nextInt(n) returns 0 to n-1, so any result is a valid index; a list of 3 gives
				// 0, 1 or 2. Empty lists are skipped above because nextInt(0) throws
				// IllegalArgumentException.
				int n = getRandomGenerator().nextInt(list.size());
				obj = list.get(n);
			}
		}
		return obj;
	}
	
	public static <T> T get(List<T> list, int idx) {
		T a = null;
		// A negative or out-of-range index gives null instead of an exception, so a null result
		// does not tell a missing index from a stored null.
		if ((list != null) && (idx >= 0) && (idx < list.size())) {
			a = list.get(idx);
		}
		return a;
	}
	
	public static <T> T getFirst(List<T> list) {
		T a = null;
		if (list != null) {
			int n = list.size();
			if (n != 0) {
				a = list.get(0);
			}
		}
		return a;
	}
	
	/**
	 * A singleton method that returns a random number generator instance. 
	 * 
	 * @return	a random number generator.
	 */
	public static Random getRandomGenerator() {
		if (randomGenerator == null) {
			randomGenerator = new Random();
		}
		return randomGenerator;
	}
	
	/**
	 * Determines if a list has a specific object instance. 
	 * 
	 * @param list	a list.
	 * @param instance	the instance to check.
	 * 
	 * @return	true if the given instance is found in this list.
	 */
	public static <T> boolean hasInstance(List<T> list, T instance) {
		boolean result = false;
		if (list != null) {
			for (T ref : list) {
				// Identity only: an equal but distinct object does not count as found.
				if (ref == instance) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Check if a given object exists in this list, using "==" or "equals()". 
	 * 
	 * @param list	the list to check.
	 * @param instance	the instance to check.
	 * 
	 * @return	true if the given instance exists as an object in this list.
	 */
	public static <T> boolean hasObject(List<T> list, T instance) {
		boolean result = false;
		if (list != null) {
			for (T ref : list) {
				// The == test lets a null instance match a null item; equals() is called on the
				// list item, never on the argument.
				if ((ref == instance) || ((ref != null) && ref.equals(instance))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Gets the index of the first item with a specific instance 
	 * in the array (+ve value).
	 * 
	 * @param list	a list.
	 * @param instance	: the instance to check.
	 * 
	 * @return	The index of the instance in the list, or 
	 * 			-1 if the instance is not found.
	 */
	public static <T> int indexOfInstance(ArrayList<T> list, T instance) {
		if (list != null) {
			int n = 0;
			for (T ref : list) {
				// Index counts from 0 in iteration order, and only the first match is reported.
				if (ref == instance) {
					return n;
				}
				n++;
			}
		}
		return -1;
	}
	
	/**
	 * Get a new list with the items that are in list #1 but not in list #2.
	 * Note that the method body is implemented by using 
	 * ArrayList.removeAll(), so items are compared with equals(). 
	 * 
	 * @param source	minuend list (list from which items are subtracted).
	 * @param unwanted	subtrahend list (list with items to remove). 
	 * 
	 * @return	a new list containing the items that are in source list but 
	 * 			not in unwanted list.  The result is null if the source 
	 * 			list is null, or the same instance of source list if the 
	 * 			unwanted list is null or empty.
	 */
	public static <T> List<T> minus(List<T> source, List<T> unwanted) {
		List<T> ret = null;
		if (source == null) {	
			ret = null;
		}
		else if ((unwanted == null) || (unwanted.size() == 0)) {
			// The caller's own list is returned, not a copy, so changing the result changes
			// source.
			ret = source;
		}
		else {
			// Copying first keeps source untouched. removeAll drops every equal occurrence, e.g.
			// [a, b, a] minus [a] gives [b].
			ret = new ArrayList<T>(source);
			ret.removeAll(unwanted);
		}
		return ret;
	}
	
	/**
	 * Checks if a list of Ref has a reference to a specific object instance. 
	 * 
	 * @param list	a list.
	 * @param instance	the instance to check.
	 * 
	 * @return true if (at least) one of the references in the list 
	 * is referencing to the object.
	 */
	public static <T> boolean refListHasInstance(List<Ref<T>> list, T instance) {
		boolean result = false;
		if (list != null) {
			for (Ref<T> ref : list) {
				if ((ref != null) && (ref.get() == instance)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Transforms each item in a list and returns a new list. 
	 * 
	 * @param base	base list.  If it is null, the result will be null.
	 * @param basePath	path to array items in the base list.  
	 * 			It will be used by the processor callback when creating new 
	 * 			TraverseInfo. 
	 * @param pathSeparator	separator char in the key path.
	 * @param processor	procedure that transforms each item in the list.
	 *
	 * @return	a new list, or null if the processing was stopped.
	 */
	public static List<Object> transform(List<Object> base, String basePath, String pathSeparator, 
			Callback<Object, SubstitutionMap.TraverseInfo> processor) {
		ArrayList<Object> ret = null;
		if (base != null) {
			Object v;
			// One TraverseInfo is shared by all items at this level; path and value are
			// overwritten per item, and a stop set by the processor ends the loop.
			SubstitutionMap.TraverseInfo info = new SubstitutionMap.TraverseInfo();
			ret = new ArrayList<Object>();
			for (int i = 0; i < base.size(); i++) {
				v = base.get(i);
				// The third item of "x" gets path "x[2]"; nested lists add more, e.g. "x[2][0]".
				info.path = basePath + "[" + i + "]";
				if (v instanceof Map) {
					Map<String, Object> newMap = MapUtil.transform((Map) v, info.path, pathSeparator, processor);
					if (newMap == null) {
						info.stop = true;
						break;
					}
					else {
						ret.add(newMap);
					}
				}
				else if (v instanceof List) {
					List<Object> newList = ListUtil.transform((List) v, info.path, pathSeparator, processor);
					if (newList == null) {
						info.stop = true;
						break;
					}
					else {
						ret.add(newList);
					}
				}
				else {
					info.value = v;
					v = processor.invoke(info);
					// A null from the processor drops the item, so later items move to lower
					// indices in the result.
					if (info.stop || (v == null)) {
					}
					else {
						ret.add(v);
					}
				}
				if (info.stop) {
					break;
				}
			}
			if (info.stop) {
				// Any stop discards the partial list, and enclosing transforms see null and
				// discard theirs too.
				ret = null;
			}
		}
		return ret;
	}
	
	/**
	 * Checks if a list of WeakReference has a reference to 
	 * a specific object instance. 
	 * 
	 * @param list	a list.
	 * @param instance	the instance to check.
	 * 
	 * @return true if (at least) one of the weak references in the list 
	 * is pointing to the object.
	 */
	public static <T> boolean weakReferenceListHasInstance(List<WeakReference<T>> list, T instance) {
		boolean result = false;
		if (list != null) {
			for (WeakReference<T> ref : list) {
				// get() on a cleared weak reference returns null, so a null instance matches any
				// cleared entry.
				if ((ref != null) && (ref.get() == instance)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

}
