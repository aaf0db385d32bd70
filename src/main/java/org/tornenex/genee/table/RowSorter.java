package org.tornenex.genee.table;

import org.tornenex.genee.heatmap.Project;

/**
 * Sorts the rows of a project by its sort keys.
 */
public class RowSorter extends AbstractProjectSorter
{
	public RowSorter()
	{
	}

	/**
	 * Return an array of sorted indices of the underlying model
	 * @param project the project
	 * @return  an array of sorted indices of the underlying dataset
	 */
	public int[] getSortedIndices(Project project) 
	{
		// With no keys this returns null rather than an identity order, so callers must treat null
		// as unsorted.
		return ( (sortKeys == null ) || (sortKeys.size()==0)) ? null : SortingHelper.getSortOrder( project, sortKeys, true );
	}

	
}
