package org.tornenex.genee.stats;

/**
 * A value and its original index, for sorting values by a comparator and keeping track of where
 * each came from.
 */
public class ObjectIntPair implements Sorting.Indexable {
    private int index;
    private Object value;

    public ObjectIntPair(Object value, int index) {
        this.value = value;
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public Object getValue() {
        return value;
    }
}
