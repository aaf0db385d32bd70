/*
 * Header renderer that keeps row sort state in a Project: it reads the current keys from the
 * project and writes order, clearing and grouping back to it. A project must be set before
 * sorting, clearing or grouping is triggered; only getSortKeys copes with none, by returning an
 * empty list.
 */
package org.tornenex.genee.table;

import java.util.Collections;
import java.util.List;

import javax.swing.table.JTableHeader;

import org.tornenex.genee.heatmap.HeatMapEditorKit;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.math.stat.function.FloatListFunction;

/**
 * HeaderRenderer that respect the values from
 * the Project when sorting.
 */
public class ProjectSortableHeaderRenderer extends AbstractSortableHeaderRenderer
{

	private Project project;


	public ProjectSortableHeaderRenderer(JTableHeader tableHeader) {
		super(tableHeader, true);
	}

	public void setProject(Project project)
	{
		this.project = project;
	}

	@Override
	protected void clearSorting() 
	{
		// A null order clears row sorting in the project.
		project.setRowSortOrder( null );
	}

	/**
	 * Create sort key for the column
	 */
	@Override
	protected SortKey createSortKey(String columnName)
	{

		SortKey sortKey;
		// "Id" is checked first, so it stays sortable even when it isn't a row metadata column.
		if (columnName.equals("Id")) {
			sortKey = new SortKeys.VectorSortKey("Id", SortOrder.UNSORTED, true);
		} else if (project.getOriginalDataset().getRowMetadata().getColumnIndex(columnName) != -1)
		{
			// Any name found in the original dataset's row metadata sorts by that metadata vector.
			sortKey = new SortKeys.VectorSortKey(columnName, SortOrder.UNSORTED, true);
		} else
		{
			// Other headers are looked up as statistic functions by name; a name that matches
			// nothing yields null, and that column gets no sort key.
			FloatListFunction function = HeatMapEditorKit.getFunction(columnName);
			sortKey = (function != null) ? new SortKeys.FunctionRow(function, SortOrder.UNSORTED) : null;
		}

		return sortKey;
	}

	@Override
	protected List<? extends SortKey> getSortKeys()
	{
		return (project != null) ?  project.getRowSortKeys() : Collections.EMPTY_LIST;
	}

	@Override
	protected void setGroupBy(SortKey[] sortKeys)
	{
		// Every key must be a ProjectSortKey, or the cast throws ClassCastException.
		ProjectSortKey[] tmp = new ProjectSortKey[sortKeys.length];
		for (int i = 0; i < tmp.length; i++)
		{
			tmp[i] = (ProjectSortKey)sortKeys[i];
		}
		project.setRowGroupBy(tmp);
	}

	@Override
	protected void setOrder(List<? extends SortKey> newSortKeys) 
	{
		project.setRowSortOrder( (List)newSortKeys );
	}

	
	
	
	
}
