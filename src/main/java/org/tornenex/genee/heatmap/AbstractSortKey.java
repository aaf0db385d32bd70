package org.tornenex.genee.heatmap;

import org.tornenex.genee.table.SortKey;

/**
 * A sort key that holds its sort order.
 */
public abstract class AbstractSortKey implements SortKey {
	private SortOrder sortOrder;

	public AbstractSortKey(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}
}
