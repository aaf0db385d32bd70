package org.tornenex.genee.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.tornenex.genee.matrix.Vector;

public class TopIndexedFilter implements IndexedFilter {

    private Comparator c;
    private int n;
    private boolean top;
    private Vector filterValueProvider;
    private Object cutoff;

    /**
     * When top is set, the comparator is reversed so sorting puts the largest values first.
     */
    public TopIndexedFilter(boolean top, int n, Comparator c) {
        this.top = top;
        this.n = n;
        if (top) {
            c = Collections.reverseOrder(c);
        }
        this.c = c;
    }

    /**
     * With no cutoff every non-null value is kept; otherwise a value is kept only if it sorts strictly before the cutoff. Values equal to the cutoff are
     * dropped, so ties can leave fewer than n rows.
     */
    public boolean accept(int index) {
        Object value = filterValueProvider.getValue(index);
        if (cutoff == null) {
            return value != null;
        }
        return c.compare(cutoff, value) > 0;
    }


    /**
     * This must be called before accept.
     */
    public void setValueProvider(Vector filterValueProvider) {
        this.filterValueProvider = filterValueProvider;
        List<Object> list = new ArrayList<Object>();
        int rows = filterValueProvider.size();
        for (int i = 0; i < rows; i++) {
            Object value = filterValueProvider.getValue(i);
            if (value != null) {
                list.add(value);
            }
        }
        Collections.sort(list, c);
        // Example: values 5, 3, 9, 1 with n = 2 and top set sort to 9, 5, 3, 1. The cutoff is 3,
        // so 9 and 5 are accepted. Nulls are left out of the sort. When n is not below the count
        // of non-null values there is no cutoff.
        cutoff = n < list.size() ? list.get(n) : null;
    }

}
