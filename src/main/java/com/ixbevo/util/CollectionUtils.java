package com.ixbevo.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    /**
     * Returns true if two (nullable) collections are equal to each other
     *
     * @param a collection a
     * @param b collection b
     * @return true if both are equal
     */
    public static <T> boolean equalCollections(Collection<T> a, Collection<T> b) {
        if (a == b) {
            return true;
        } else if (a == null || b == null || a.size() != b.size()) {
            return false;
        } else {
            return a.equals(b);
        }
    }

    /**
     * Returns true if two (nullable) lists are equal to each other
     *
     * @param a list a
     * @param b list b
     * @return true if both are equal
     */
    public static <T> boolean equalLists(List<T> a, List<T> b) {
        if (a == b) {
            return true;
        } else if (a == null || b == null || a.size() != b.size()) {
            return false;
        } else {
            return a.equals(b);
        }
    }

    public static <E> E getItem(List<E> list, int idx) {
        return (list == null || idx < 0 || idx >= list.size()) ? null : list.get(idx);
    }

    public static <K, T> List<T> getValuesAsList(LinkedHashMap<K, T> map) {
        List<T> list = (map == null) ? null : new ArrayList<T>();
        if (map != null) {
            for (Map.Entry<K, T> entry : map.entrySet()) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    public static <T> int indexOfInstance(List<T> list, T instance) {
        if (list != null) {
            int i = 0;
            for (T o : list) {
                if (o == instance) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    public static <T> T randomElement(T[] arr, T defaultValue) {
        if (arr == null || arr.length == 0) {
            return defaultValue;
        } else {
            int idx = MathUtil.randomInt(0, arr.length - 1);
            return arr[idx];
        }
    }

    public static <E> void setItem(List<E> list, int idx, E item) {
        while (list.size() <= idx) {
            list.add(null);
        }
        list.set(idx, item);
    }

}
