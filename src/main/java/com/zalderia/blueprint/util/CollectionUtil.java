/*
 * Null-tolerant helpers for collections, maps, arrays and iterators, with several names kept as
 * aliases of the same check.
 */
package com.zalderia.blueprint.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe emptiness checks; null counts as empty.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Aliases of the three isEmpty overloads, each giving the same result for null and empty
     * input.
     */
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return isEmpty(map);
    }

    public static boolean isArrayEmpty(Object[] array) {
        return isEmpty(array);
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return isEmpty(array);
    }

    /**
     * A null or exhausted iterator yields a new empty list; a non-empty iterator is consumed by
     * the call, and the list keeps its order.
     */
    public static <T> List<T> toList(Iterator<T> iterator) {
        List<T> list = new ArrayList<T>();
        while (iterator != null && iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
