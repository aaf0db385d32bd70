package org.tornenex.genee.matrix;

/**
 * Ascending order of Comparable values, with nulls first. Shared through INSTANCE.
 */
public class ComparableComparator extends Comparators.AscendingComparator {

    public static final ComparableComparator INSTANCE = new ComparableComparator();

    private ComparableComparator() {
    }
}
