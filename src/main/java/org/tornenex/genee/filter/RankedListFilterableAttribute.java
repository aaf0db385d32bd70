package org.tornenex.genee.filter;

import org.tornenex.genee.cmap.rankedlist.IdSupplier;

/**
 * Pairs a filter UI with a supplier of the values that filter is applied to.
 */
public interface RankedListFilterableAttribute {

    FilterUI createFilterUI();
    IdSupplier getFilterValuesSupplier();
}
