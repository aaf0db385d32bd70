/*
 * Returns the project's sorted index order computed by SortingHelper from the stored keys, or null
 * when the key list is null or empty.
 */
package org.tornenex.genee.table;

import org.tornenex.genee.heatmap.Project;

public class ColumnSorter extends AbstractProjectSorter {
    @Override
    public int[] getSortedIndices(Project project) {
        return sortKeys == null || sortKeys.size() == 0 ? null : SortingHelper.getSortOrder(project, sortKeys, false);
    }
}
