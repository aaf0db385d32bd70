/*
 * Declares a header renderer base whose subclasses must turn a list of sort keys into a
 * two-dimensional array of Comparable values.
 */
package org.tornenex.genee.table;

import java.util.List;

import javax.swing.table.JTableHeader;

public abstract class AbstractComparableSortableHeaderRenderer extends AbstractSortableHeaderRenderer {
    public AbstractComparableSortableHeaderRenderer(JTableHeader tableHeader, boolean allowGroup) {
        super(tableHeader, allowGroup);
    }

    protected abstract Comparable<?>[][] createComparableArray(List<? extends SortKey> sortKeys);
}
