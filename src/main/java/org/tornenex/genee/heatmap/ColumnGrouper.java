/*
 * For each view column of the sorted and filtered dataset, computes the gap to draw after it. The
 * gap is 10 where the group-by identifier changes between that column and the next, and 0
 * otherwise. With no group-by keys, every entry stays 0.
 */
package org.tornenex.genee.heatmap;

import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.table.SortingHelper;

/**
 * Finds gaps between columns.
 */
public class ColumnGrouper implements Grouper {
	public float[] group(Project project) {
		ProjectSortKey[] sortKeys = project.getColumnGroupBy();
		Dataset dataset = project.getSortedFilteredDataset();

		float[] sizes = new float[dataset.getColumnCount()];

		if (sortKeys != null && sortKeys.length > 0) {
			int nkeys = sortKeys.length;
			for (int n = 0; n < nkeys; n++) {
				sortKeys[n].init(project);
			}

			// Identifiers are built from model indices, but they are compared in view order, one
			// neighbouring pair at a time.
			Object previous = SortingHelper.createIdentifier(sortKeys, nkeys, project.convertViewColumnIndexToModel(0));

			int cols = dataset.getColumnCount();
			for (int i = 1; i < cols; i++) {
				int currentIndex = project.convertViewColumnIndexToModel(i);
				Object current = SortingHelper.createIdentifier(sortKeys, nkeys, currentIndex);

				// A null followed by a non-null counts as a change, and two nulls do not. For
				// example, identifiers A, A, B give sizes [0, 10, 0].
				if (previous == null) {
					if (current != null) {
						sizes[i - 1] = 10;
					}
				} else if (!previous.equals(current)) {
					sizes[i - 1] = 10;
				}
				previous = current;
			}
		}
		return sizes;
	}
}
