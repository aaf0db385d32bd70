/*
 * Threshold test that passes a float only when the inherited ignore check lets it through and it
 * is strictly below value.
 */
package org.tornenex.genee.filter;

public class LT extends AbstractFloatFilter {

    @Override
    public boolean apply(float d) {
        if (ignore(d)) return false;
        return d < value;
    }

    @Override
    public AbstractFloatFilter copy() {
        LT filter = new LT();
        filter.value = this.value;
        return filter;
    }

    @Override
    public String toString() {
        return "<";
    }
}
