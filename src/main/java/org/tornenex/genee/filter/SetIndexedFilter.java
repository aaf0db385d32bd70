package org.tornenex.genee.filter;

import java.util.Set;

import org.tornenex.genee.matrix.Vector;

public class SetIndexedFilter implements IndexedFilter {

    private Vector filterValueProvider;
    private Set set;

    public SetIndexedFilter(Set set) {
        this.set = set;
    }

    /**
     * A row passes when the set contains its value, using the set's own equality rules, including
     * for null.
     */
    public boolean accept(int index) {
        Object val = filterValueProvider.getValue(index);
        return set.contains(val);
    }

    public void setValueProvider(Vector filterValueProvider) {
        this.filterValueProvider = filterValueProvider;
    }
}
