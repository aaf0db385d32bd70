package org.tornenex.genee.table;

import java.util.List;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectSortKey;

/**
 * It can returns sort keys, sorted indices, and information regarding the sort order
 */
public interface ProjectSorter
{
	/**
	 * Keys in list order. Earlier keys take precedence when sorting goes through SortingHelper.
	 */
	List<? extends ProjectSortKey> getSortKeys();

	boolean isDendrogramValid();

	void setSortKeys(List<? extends ProjectSortKey> sortkeys);

	/**
	 * Return an array of sorted indices of the underlying dataset
	 * @param project the project
	 * @return  an array of sorted indices of the underlying dataset
	 */
	int[] getSortedIndices(Project project);
}
