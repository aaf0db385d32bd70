/*
 * Static comparator helpers for sorting single values and rows of values. The ascending and
 * case-insensitive comparators put null before non-null, and the descending one puts null last.
 * All of them use a shared null check that returns 2 when both values are non-null.
 * createComparatorForOrder ranks objects by their position in a given collection, and
 * ComparatorList compares lists element by element with one comparator per position.
 */
package org.tornenex.genee.matrix;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Comparators {

    private static final StringCaseInsensitiveComparator STRING_CASE_INSENSITIVE_ORDER = new StringCaseInsensitiveComparator();

    private Comparators() {
    }

    public static Comparator createComparatorForOrder(final Collection<Object> list) {

        // Each object maps to its position; a duplicate keeps its last position, since put
        // overwrites the earlier one.
        HashMap<Object, Integer> valueToSortOrder = new HashMap();
        int i = 0;
        for (Object obj : list) {
            valueToSortOrder.put(obj, i++);
        }
        return new Comparator<Object>() {

            public int compare(Object o1, Object o2) {

                // Objects absent from the collection get MAX_VALUE, so they sort after all listed
                // ones and tie with each other; e.g. for [b, a], b ranks 0 and a ranks 1, and
                // unlisted y and z compare equal.
                Integer v1 = valueToSortOrder.get(o1);
                int _v1 = v1 != null ? v1 : Integer.MAX_VALUE;

                Integer v2 = valueToSortOrder.get(o2);
                int _v2 = v2 != null ? v2 : Integer.MAX_VALUE;

                return _v1 < _v2 ? -1 : _v1 == _v2 ? 0 : 1;
            }
        };
    }

    public static StringCaseInsensitiveComparator getStringCaseInsensitiveOrder() {
        return STRING_CASE_INSENSITIVE_ORDER;
    }

    /**
     * Returns 0, -1 or 1 when either argument is null, ordering null first, and 2 when both are
     * non-null so the caller must compare them itself.
     */
    private static int compareToHandleNull(Object c1, Object c2) {

        if (c1 == null && c2 == null) {
            return 0;
        }
        else if (c1 == null) {
            return -1;
        }
        else if (c2 == null) {
            return 1;
        }
        return 2;
    }

    public static class AscendingComparator<T extends Comparable> implements Comparator<T> {
        public int compare(T o1, T o2) {
            int value = compareToHandleNull(o1, o2);
            return (value == 2) ? o1.compareTo(o2) : value;
        }
    }

    public static class ComparatorList implements Comparator<List<Object>> {

        private Comparator[] array;

        public ComparatorList(Comparator[] array) {
            this.array = array;
        }

        public int compare(List<Object> list1, List<Object> list2) {
            // Only the first array.length positions are compared, so each list needs at least that
            // many elements or get throws.
            int length = array.length;
            for (int i = 0; i < length; i++) {
                Object o1 = list1.get(i);
                Object o2 = list2.get(i);
                final int result;
                // A null in either list sorts after any value.
                if (o1 == null) {
                    result = o2 == null ? 0 : 1;
                }
                else if (o2 == null) {
                    result = -1;
                }
                else {
                    result = array[i].compare(o1, o2);
                }
                // The first position that differs decides the order, as with a primary key
                // followed by secondary keys.
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }
    }

    public static class DescendingComparator<T extends Comparable> implements Comparator<T> {
        public int compare(T o1, T o2) {
            // Arguments are swapped, so null sorts after values and larger values come first.
            int value = compareToHandleNull(o2, o1);
            return (value == 2) ? o2.compareTo(o1) : value;
        }
    }

    public static class StringCaseInsensitiveComparator implements Comparator<String> {
        public int compare(String o1, String o2) {
            int value = compareToHandleNull(o1, o2);
            // The fallback is String.CASE_INSENSITIVE_ORDER, so "abc" and "ABC" compare equal.
            return (value == 2) ? String.CASE_INSENSITIVE_ORDER.compare(o1, o2) : value;
        }
    }
}
