/*
 * Gives per-axis counts, grouping depth and text-span label lists that CartesianProductHeader lays
 * out.
 */
package org.tornenex.genee.gui;

import java.util.List;

public interface CartesianProduct {
	int getGroupColumnsByCount();
	int getColumnCount();
	List<TextSpanPair>[] getColumnNames();
	int getGroupRowsByCount();
	int getRowCount();
	List<TextSpanPair>[] getRowNames();
}
