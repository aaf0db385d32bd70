/*
 * Computes a gap size for each view row so that groups can be separated visually. It walks the
 * sorted, filtered rows in view order and builds an identifier for each row from the row group-by
 * keys. When the identifier changes between rows, it writes 10 at the last row of the group that
 * ends. With no group-by keys every entry stays 0.
 */
package org.tornenex.genee.heatmap;

import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.table.SortingHelper;

public class RowGrouper implements Grouper {

    public float[] group(Project project) {
        ProjectSortKey[] sortKeys = project.getRowGroupBy();
        Dataset dataset = project.getSortedFilteredDataset();
        float[] sizes = new float[dataset.getRowCount()];
        if (sortKeys != null && sortKeys.length > 0) {
            int nkeys = sortKeys.length;
            for (int n = 0; n < nkeys; n++) {
                // Every key is bound to the project before any identifier is built.
                sortKeys[n].init(project);
            }
            Object previous = SortingHelper.createIdentifier(sortKeys, nkeys,
                    project.convertViewRowIndexToModel(0));
            int rows = dataset.getRowCount();
            for (int i = 1; i < rows; i++) {
                int currentIndex = project.convertViewRowIndexToModel(i);
                Object current = SortingHelper.createIdentifier(sortKeys, nkeys, currentIndex);
                // A null identifier followed by a non-null one counts as a boundary, while two
                // nulls do not. For identifiers A, A, B the result is [0, 10, 0]. The last entry
                // always stays 0, because the loop writes only up to index rows - 2.
                if (previous == null) {
                    if (current != null) {
                        sizes[i - 1] = 10.0f;
                    }
                } else if (!previous.equals(current)) {
                    sizes[i - 1] = 10.0f;
                }
                previous = current;
            }
        }
        return sizes;
    }
}
