/*
 * Threshold test that passes a float only when the inherited ignore check lets it through and it
 * is at least value.
 */
package org.tornenex.genee.filter;

public class GTE extends AbstractFloatFilter {

    @Override
    public boolean apply(float d) {
        if (ignore(d)) return false;
        return d >= value;
    }

    @Override
    public AbstractFloatFilter copy() {
        GTE filter = new GTE();
        filter.value = this.value;
        return filter;
    }

    @Override
    public String toString() {
        return ">=";
    }
}
