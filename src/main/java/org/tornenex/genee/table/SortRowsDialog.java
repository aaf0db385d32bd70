/*
 * Fills a row sort dialog's choices from the application's current project and passes the chosen
 * order and grouping back to that project's row settings. The list holds, in order, the empty key,
 * one key per row metadata column, a correlation key for each numeric column metadata entry, one
 * key per default statistic function, and one value key per data column.
 */
package org.tornenex.genee.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.heatmap.AbstractSortDialog;
import org.tornenex.genee.heatmap.HeatMapEditorKit;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.MetadataModel;

/**
 * Dialog for sorting the rows of a heatmap.
 */
public class SortRowsDialog extends AbstractSortDialog
{

	public SortRowsDialog(HeatMapPanel heatmapPanel)
	{
		super(heatmapPanel, true);
	}

	protected List<ProjectSortKey> createComboBoxItems()
	{

		Project project = Application.getProject();
		List<ProjectSortKey> sortColumns = new ArrayList<ProjectSortKey>();
		// The empty key comes first, so the first choice stands for no sort.
		sortColumns.add(EmptySortKey.INSTANCE);
		int j;
		MetadataModel rowMetadata = project.getOriginalDataset().getRowMetadata();
		int size = rowMetadata.getMetadataCount();
		for (j = 0; j < size; j++)
		{
			sortColumns.add(new SortKeys.VectorSortKey(rowMetadata.getColumnName(j), SortOrder.UNSORTED, true));
		}

		MetadataModel columnMetadata = project.getOriginalDataset().getColumnMetadata();
		int size1 = columnMetadata.getMetadataCount();
		for (j = 0; j < size1; j++)
		{
			// Only column metadata whose class is a Number gives a correlation key; a text
			// annotation column is skipped.
			if (Number.class.isAssignableFrom(columnMetadata.get(j).getColumnClass()))
				sortColumns.add(new SortKeys.CorrelationSortKey(columnMetadata.getColumnName(j), SortOrder.UNSORTED));
		}


		Collection<FloatListFunction> stats = HeatMapEditorKit.getDefaultFunctions();
		FloatListFunction f;
		for (FloatListFunction stat : stats)
		{
			f = stat;
			sortColumns.add(new SortKeys.FunctionRow(f,SortOrder.UNSORTED));
		}

		// One value key is added for each data column, so the list grows with the width of the
		// original dataset.
		int columns = project.getOriginalDataset().getColumnCount();
		for(j=0; j<columns; j++)
		{
			sortColumns.add( new SortKeys.SortByValues(project, j, SortOrder.UNSORTED, true) );
		}

		return sortColumns;

	}

	protected void setGroupBy( ProjectSortKey[] sortKeys )
	{
		// Both setters act on whatever project the application holds at call time, not on one
		// captured when the list was built.
		Application.getProject().setRowGroupBy(sortKeys);
	}

	protected void setSortOrder(List<ProjectSortKey> sortKeys) 
	{
		Application.getProject().setRowSortOrder(sortKeys);
	}

	
}
