package org.tornenex.genee.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.stats.Sorting;

/**
 * Helper class to sort array of identifiers.
 */
public class SortingHelper 
{

	private SortingHelper()
	{
	}

	/**
	 * Create identifier for the given object
	 * @param sortkeys sort keys
	 * @param nkeys number of sort keys
	 * @param index   index of the element considered
	 * @return identifier for the given object
	 */
	public static Identifier createIdentifier( ProjectSortKey[] sortkeys, int nkeys, int index)
	{
		// Reads only the first nkeys keys, so nkeys must not exceed sortkeys.length.
		Object[] array = new Object[nkeys];
		for (int n = 0; n < nkeys; n++)
		{
			array[n] = sortkeys[n].getValue(index);
		}
		return new Identifier<Object>(array);
	}

	/**
	 * Create array of comparables
	 *
	 * @param project  project to work on
	 * @param sortKeys keys for sorting
	 * @return array of comparables
	 */
	public static Comparable<?>[][] createComparableArray( Project project, List<? extends ProjectSortKey> sortKeys, boolean byRows )
	{

		// Size comes from the original dataset, so the resulting indices refer to original
		// positions. For example, 100 rows and 2 keys give a 100 by 2 array.
		int size = byRows ? project.getOriginalDataset().getRowCount() : project.getOriginalDataset().getColumnCount();
		final int sortLevels = sortKeys.size();
		Comparable<?>[][] items = new Comparable[size][sortLevels];
		Comparable<?> value;
		ProjectSortKey sortKey;
		for (int level = 0; level < sortLevels; level++)
		{
			sortKey = sortKeys.get(level);
			// init must run before the key's values are read.
			sortKey.init(project);
			for (int i = 0; i < size; i++)
			{
				value = sortKey.getValue(i);
				items[i][level] = value;
			}
		}
		return items;
	}

	/**
	 * Returns an appropriate comparator
	 *
	 * @param sortKeys sort keys
	 * @return an instance of ItemComparator
	 */
	public static ItemComparator createComparableArrayComparator(List<? extends SortKey> sortKeys)
	{

		// For a vector key the comparator is the vector's own, else case-insensitive for String
		// vectors, else null, meaning natural compareTo. Only DESCENDING reverses, so UNSORTED
		// keys compare ascending.
		boolean[] ascending = new boolean[sortKeys.size()];
		Comparator[] comparators = new Comparator[sortKeys.size()];
		for (int i = 0; i < ascending.length; i++)
		{
			SortKey sortKey = sortKeys.get(i);
			if (sortKey instanceof SortKeys.VectorSortKey)
			{
				SortKeys.VectorSortKey metadataSortKey = (SortKeys.VectorSortKey) sortKey;
				Vector col = metadataSortKey.getVector();
				if (col.getComparator() != null)
				{
					comparators[i] = col.getComparator();
				} else if (String.class.isAssignableFrom(col.getColumnClass()))
				{
					comparators[i] = String.CASE_INSENSITIVE_ORDER;
				}
			}

			ascending[i] = !sortKey.getSortOrder().equals(SortOrder.DESCENDING);
		}
		return new ItemComparator(ascending, comparators);

	}

	public static Icon getIcon(List<? extends ProjectSortKey> sortKeys, ProjectSortKey sortKey)
	{
		Icon arrowIcon;
		// No icon for unsorted keys or keys outside the list. The first key gets a plain arrow,
		// and later keys get a numbered one: index 1 shows "2".
		if (sortKeys == null || sortKeys.size() == 0)
			return null;

		if (sortKey.getSortOrder().equals(SortOrder.UNSORTED))
			return null;
		else
		{
			int sortIndex = sortKeys.indexOf(sortKey);
			if (sortIndex == -1)
				return null;
			if (sortKey.getSortOrder().equals(SortOrder.ASCENDING))
			{
				arrowIcon = (sortIndex == 0) ? AbstractSortableHeaderRenderer.ASC_ICON : new IconAdapter(AbstractSortableHeaderRenderer.ASC_ICON2, sortIndex);
			} else if (sortKey.getSortOrder().equals(SortOrder.DESCENDING))
			{
				arrowIcon = (sortIndex == 0) ? AbstractSortableHeaderRenderer.DESC_ICON : new IconAdapter(AbstractSortableHeaderRenderer.DESC_ICON2, sortIndex);
			} else
			{
				return null;
			}
		}

		return arrowIcon;
	}

	/**
	 * @param project project to work on
	 * @param sortKeys sort keys
	 * @return sorted indices
	 */
	public static int[] getSortOrder( Project project, List<? extends ProjectSortKey> sortKeys, boolean byRows )
	{

		// No keys gives null, the same convention as RowSorter.
		if ( (sortKeys == null ) || (sortKeys.size() == 0) )
			return null;

		Comparable<?>[][] items = createComparableArray( project, sortKeys, byRows );
		return Sorting.index(items, createComparableArrayComparator(sortKeys), true);
	}

	/**
	 * Sets the sort order for the given table column
	 *
	 * @param sortKey     the sort key
	 * @param additionalSort  true if you want not to clear previous order
	 * @param byRows     true for row order
	 * @param groupBy    optional group by columns
	 */
	public static void setSortOrder(Project project, ProjectSortKey sortKey, boolean additionalSort, boolean byRows, ProjectSortKey[] groupBy)
	{

		List<? extends ProjectSortKey> sortKeys = byRows ? project.getRowSortKeys() : project.getColumnSortKeys();

		// An unsorted key without additionalSort clears the whole order, and group-by with it.
		if (sortKey.getSortOrder() == SortOrder.UNSORTED && !additionalSort)
		{
			if (byRows)
				project.setRowSortOrder(null);
			else
				project.setColumnSortOrder( null );
		} else
		{

			// An additional sort with nothing sorted yet behaves like a plain sort.
			if ( additionalSort && (sortKeys.size() == 0))
				additionalSort = false;

			List<ProjectSortKey> newSortKeys = null;
			if (! additionalSort )
			{
				// This list is fixed-size, which callers that modify it must keep in mind.
				newSortKeys = Arrays.asList(sortKey);
			} else
			{
				int sortKeyIndex = (sortKeys != null) ? sortKeys.indexOf(sortKey) : -1;

				// Matching uses equals. A known key is replaced in place and keeps its priority. A
				// new key is appended with the lowest priority.
				if (sortKeyIndex == -1) // was not found
				{
					newSortKeys = new ArrayList<ProjectSortKey>(sortKeys);
					newSortKeys.add(sortKey);
				} else
				{
					newSortKeys = new ArrayList<ProjectSortKey>(sortKeys);
					newSortKeys.set(sortKeyIndex, sortKey);
				}
			}

			if ( byRows )
			{
				project.setRowSortOrder( newSortKeys);
				project.setRowGroupBy(groupBy);
			}
			else
			{
				project.setColumnSortOrder(newSortKeys);
				project.setColumnGroupBy(groupBy);
			}

		}

	}

	
	/**
	 * Cycles UNSORTED to ASCENDING to DESCENDING, and back to UNSORTED for any other order.
	 */
	public static SortOrder toggleSortOrder( ProjectSortKey sortKey )
	{
		SortOrder sortOrder = null;
		if (sortKey.getSortOrder() == SortOrder.UNSORTED)
		{
			sortOrder = SortOrder.ASCENDING;
		} else if (sortKey.getSortOrder() == SortOrder.ASCENDING)
		{
			sortOrder = SortOrder.DESCENDING;
		} else // descending
		{
			sortOrder = SortOrder.UNSORTED;
		}

		return sortOrder;

	}

	private static class ItemComparator implements Comparator<Comparable<?>[]>
	{
		private boolean[] ascending;
		private Comparator<Object>[] comparators;

		public ItemComparator(boolean[] ascending, Comparator<Object>[] comparators)
		{
			this.ascending = ascending;
			this.comparators = comparators;
		}

		public int compare(Comparable<?>[] o1, Comparable<?>[] o2)
		{
			int result = 0;
			// Lexicographic: the first differing key decides. Both arrays come from one
			// createComparableArray call, so their lengths match.
			final int length = o1.length;
			for (int i = 0; i < length; i++)
			{
				Comparator<Object> c = comparators[i];
				// Descending swaps the operands, which also moves nulls last.
				result = ascending[i] ? _compare(o1[i], o2[i], c) : _compare(o2[i], o1[i], c);
				if (result != 0)
				{
					return result;
				}
			}
			return 0;
		}

		private static int _compare(Comparable c1, Comparable c2, Comparator comparator)
		{
			int result = 0;
			// Nulls sort before any non-null value when ascending.
			if (c1 == null && c2 == null)
				return 0;
			if (c1 == null)
				return -1;
			if (c2 == null)
				return 1;

			if (comparator != null)
				result = comparator.compare(c1, c2);
			else
				result = c1.compareTo(c2);

			return result;

		}
	}
}
