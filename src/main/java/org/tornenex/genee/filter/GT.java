/*
 * Passes values strictly greater than the threshold unless the inherited ignore check rejects
 * them; copy duplicates the threshold.
 */
package org.tornenex.genee.filter;

public class GT extends AbstractFloatFilter {
    @Override
    public boolean apply(float d) {
        return ignore(d) ? false : d > value;
    }

    @Override
    public AbstractFloatFilter copy() {
        GT filter = new GT();
        filter.value = value;
        return filter;
    }

    public String toString() {
        return ">";
    }
}
