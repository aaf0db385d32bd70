/*
 * Pairs a collection of values with a set of integer indices; a combination's identity comes from
 * the values alone.
 */
package org.tornenex.genee.gui;

import java.util.Collection;
import java.util.Set;

import org.tornenex.genee.io.util.Formatter;

public class Combination {
    private Collection<Object> values;
    private Set<Integer> indices;

    public Combination(Collection<Object> values, Set<Integer> indices) {
        this.values = values;
        this.indices = indices;
    }

    /**
     * Equality and hashCode use only the values, so two combinations with equal values but
     * different indices are treated as the same key.
     */
    public boolean equals(Object object) {
        if (object instanceof Combination) {
            return getValues().equals(((Combination) object).getValues());
        } else {
            return false;
        }

    }

    public Set<Integer> getIndices() {
        return indices;
    }

    public Collection<Object> getValues() {
        return values;
    }

    public int hashCode() {
        return getValues().hashCode();
    }

    /**
     * Joins the formatted values with commas and appends the number of indices; values a and b
     * with three indices give "a, b (3)".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object val : getValues()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(Formatter.toString(val));
        }
        sb.append(" (").append(getIndices().size()).append(")");
        return sb.toString();
    }
}
