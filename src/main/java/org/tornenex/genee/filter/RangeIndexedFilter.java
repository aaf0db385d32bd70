/*
 * Inclusive range test on numeric vector values: with min 1 and max 3, the values 1 and 3 pass and
 * 3.01 fails.
 */
package org.tornenex.genee.filter;

import org.tornenex.genee.matrix.Vector;

public class RangeIndexedFilter implements IndexedFilter {
    private Vector filterValueProvider;
    private float min, max;

    public RangeIndexedFilter(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public boolean accept(int index) {
        Number val = (Number) filterValueProvider.getValue(index);
        // Missing values never pass, and when min exceeds max no value passes either.
        if (val == null) return false;
        float _val = val.floatValue();
        return _val >= min && _val <= max;
    }

    public void setValueProvider(Vector filterValueProvider) {
        this.filterValueProvider = filterValueProvider;
    }
}
