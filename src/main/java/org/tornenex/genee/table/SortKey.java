package org.tornenex.genee.table;

import org.tornenex.genee.heatmap.SortOrder;

/**
 * A sort key for column sorting.
 */
public interface SortKey 
{

	/**
	 * Value of the element at index, used for comparison. It may be null, and SortingHelper orders
	 * nulls before other values.
	 */
	Comparable<?> getValue(int index);

	SortOrder getSortOrder();

	void setSortOrder(SortOrder sortOrder);
	
}
