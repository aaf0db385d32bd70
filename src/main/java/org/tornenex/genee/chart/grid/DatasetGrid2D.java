/*
 * Splits a dataset selection into a grid of subsets for small multiples charts. setGroupBy takes
 * the grouping vectors for grid rows and grid columns and forms every combination of their values.
 * For each grid cell it intersects the model row and column indices those values pick out. A
 * dimension no grouping restricts falls back to the selection passed to setSelectedModelIndices,
 * which therefore has to be set before setGroupBy runs. Grid rows and columns whose cells are all
 * empty are then dropped together with their labels, and the getters expose each cell's indices
 * and the labels.
 */
package org.tornenex.genee.chart.grid;

import com.google.common.collect.Sets;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.tornenex.genee.cmap.rankedlist.HighlightTrack;
import org.tornenex.genee.gui.CartesianProduct;
import org.tornenex.genee.gui.Combination;
import org.tornenex.genee.gui.TextSpanPair;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * Sets grouping (primarily used to create a chart grid, faceted view, or "small multiples").
 */
public class DatasetGrid2D implements CartesianProduct
{
	/**
	 * Grouping vectors for grid columns and grid rows; null when a side is not grouped, because
	 * empty arrays are turned into null.
	 */
	private ModelIndicesVector[] groupColumnsBy;
	/**
	 * One cell per grid row and column, holding the model row and column indices of its subset; 1
	 * x 1 when nothing is grouped.
	 */
	private RowAndColumnIndices[][] matrix;
	private ModelIndicesVector[] groupRowsBy;
	
	/**
	 * Used for any dimension a cell's grouping leaves unrestricted; read only while setGroupBy
	 * runs.
	 */
	private int[] selectedModelRowIndices; 
	private int[] selectedModelColumnIndices;
	/**
	 * Labels per grid row and column, built from the value combinations; null on an ungrouped
	 * side, which then counts as a single row or column.
	 */
	private List<TextSpanPair>[] rowTextSpanPairs;
	private List<TextSpanPair>[] columnTextSpanPairs;

	// -----------------------------------------------------------------------------------------------------------------
	// CartesianProduct overrides
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public int getColumnCount()
	{
		return columnTextSpanPairs == null ? 1 : columnTextSpanPairs.length;
	}

	/**
	 * Returns the indices of each column in the i,j'TH subsetted dataset.
	 */
	public int[] getColumnIndices(int i, int j)
	{
		return matrix == null ? null : matrix[i][j].columns; 
	}
	
	@Override
	public List<TextSpanPair>[] getColumnNames()
	{
		return columnTextSpanPairs;
	}
	
	public ModelIndicesVector[] getGroupColumnsBy()
	{
		return groupColumnsBy;
	}

	@Override
	public int getGroupColumnsByCount()
	{
		return groupColumnsBy == null ? 0 : groupColumnsBy.length;
	}
	
	public ModelIndicesVector[] getGroupRowsBy()
	{
		return groupRowsBy;
	}
	
	@Override
	public int getGroupRowsByCount()
	{
		return groupRowsBy == null ? 0 : groupRowsBy.length;
	}

	@Override
	public int getRowCount()
	{
		return rowTextSpanPairs == null ? 1 : rowTextSpanPairs.length;
	}

	/**
	 * Returns the indices of each row in the i,j'TH subsetted dataset.
	 */
	public int[] getRowIndices(int i, int j)
	{
		return matrix == null ? null : matrix[i][j].rows;
	}

	@Override
	public List<TextSpanPair>[] getRowNames()
	{
		return rowTextSpanPairs;
	}

	public int[] getSelectedModelColumnIndices()
	{
		return selectedModelColumnIndices;
	}

	public int[] getSelectedModelRowIndices()
	{
		return selectedModelRowIndices;
	}

	/**
	 * Sets grouping (primarily used to create a chart grid, faceted view, or "small multiples").
	 */
	public void setGroupBy
	(
		ModelIndicesVector[] rowModelIndicesVectors,
		ModelIndicesVector[] columnModelIndicesVectors
	)
	{
		this.matrix = null;

		// An empty vector array means no grouping on that side.
		if ((rowModelIndicesVectors != null) && (rowModelIndicesVectors.length == 0)) rowModelIndicesVectors = null;
		if ((columnModelIndicesVectors != null) && (columnModelIndicesVectors.length == 0)) columnModelIndicesVectors = null;

		this.groupRowsBy = rowModelIndicesVectors;
		this.groupColumnsBy = columnModelIndicesVectors;
		
		// No grouping at all gives a single cell holding the whole selection, with no labels.
		if ((columnModelIndicesVectors == null) && (rowModelIndicesVectors == null))
		{
			this.rowTextSpanPairs = null;
			this.columnTextSpanPairs = null;
			this.matrix = new RowAndColumnIndices[][]
			{
				{ new RowAndColumnIndices
				(
					this.selectedModelRowIndices, this.selectedModelColumnIndices)
				}
			};
			return;
		}

		// Every combination of the vectors' values, one per grid column or row; each combination
		// lists its values in vector order, and getIndices relies on that order to pair each value
		// with its vector.
		List<Combination> columnProduct = columnModelIndicesVectors == null ? null :
			VectorUtil.getCombinations(columnModelIndicesVectors);
		List<Combination> rowProduct = rowModelIndicesVectors == null ? null :
			VectorUtil.getCombinations(rowModelIndicesVectors);

		Collection<Object>[] columnGroups = null;
		if (columnProduct != null)
		{
			columnGroups = new List[columnProduct.size()];
			int index = 0;
			for (Combination item: columnProduct)
			{
				columnGroups[index++] = item.getValues();
			}
		}

		Collection<Object>[] rowGroups = null;
		if (rowProduct != null)
		{
			rowGroups = new List[rowProduct.size()];
			int index = 0;
			for (Combination item: rowProduct)
			{
				rowGroups[index++] = item.getValues();
			}
		}
		
		this.rowTextSpanPairs = rowProduct != null ? new List[rowProduct.size()] : null;
		this.columnTextSpanPairs = columnProduct != null ? new List[columnProduct.size()] : null;

		// A side without grouping still gets one grid row or column.
		this.matrix = new RowAndColumnIndices[rowProduct != null ? rowProduct.size() : 1][columnProduct != null ? columnProduct.size() : 1];
		
		if (rowGroups != null)
		{
			this.rowTextSpanPairs = new List[this.matrix.length];
			for (int i = 0; i < this.matrix.length; i++)
			{
				this.rowTextSpanPairs[i] = new ArrayList<TextSpanPair>();
			}
			// Fills the label list of each grid row from its combination.
			HighlightTrack.createNames(this.rowTextSpanPairs, rowProduct, this.groupRowsBy.length);
		}
		
		if (columnGroups != null)
		{
			this.columnTextSpanPairs = new List[this.matrix[0].length];
			for (int i = 0; i < this.matrix[0].length; i++)
			{
				this.columnTextSpanPairs[i] = new ArrayList<TextSpanPair>();
			}	
			HighlightTrack.createNames(this.columnTextSpanPairs, columnProduct, this.groupColumnsBy.length);
		}
		
		int nrows = this.matrix.length;
		for (int i = 0; i < nrows; i++)
		{
			// Row and column index sets picked out by this grid row's values; null when grid rows
			// are not grouped.
			Set<Integer>[] rowGroupIndices = rowGroups != null ? getIndices(rowModelIndicesVectors, rowGroups[i]) : null;

			int ncols = this.matrix[0].length;
			for (int j = 0; j < ncols; j++)
			{
				Set<Integer>[] columnGroupIndices =
					(columnGroups == null) || (columnGroups[j] == null) ? null :
					getIndices(columnModelIndicesVectors, columnGroups[j]);
				// Merges the grid row's and grid column's sets for each dimension: intersected
				// when both have a set, otherwise whichever exists; e.g. rows {0, 1} from value A
				// and {1, 2} from value X give rows {1}. A null result falls back to the
				// selection.
				Set<Integer> rowIndices = getIndices(rowGroupIndices, columnGroupIndices, 0);
				Set<Integer> columnIndices = getIndices(rowGroupIndices, columnGroupIndices, 1);
				this.matrix[i][j] = new RowAndColumnIndices
				(
					rowIndices != null ? IOUtil.toIntArray(rowIndices) : this.selectedModelRowIndices,
					columnIndices != null ? IOUtil.toIntArray(columnIndices) : this.selectedModelColumnIndices
				);
			}
		}
		
		// A grouped grid row is dropped when all its cells have no row indices, and a grouped grid
		// column when all its cells have no column indices.
		boolean removeEmpty = true;
		// An ungrouped side keeps its single index 0, and labels are subset only when something
		// was dropped, while the matrix is always rebuilt from the kept indices.
		if (removeEmpty)
		{
			// Remove rows and columns that are empty.

			TIntArrayList rowIndices = this.rowTextSpanPairs == null ?
				new TIntArrayList(new int[] { 0 }) : getNonEmptyRowIndices();
			TIntArrayList columnIndices = this.columnTextSpanPairs == null ?
				new TIntArrayList(new int[] { 0 }) : getNonEmptyColumnIndices();
			if ((this.columnTextSpanPairs != null) && (columnIndices.size() != this.columnTextSpanPairs.length))
			{
				this.columnTextSpanPairs = IOUtil.subset(this.columnTextSpanPairs, columnIndices);
			}
			if ((this.rowTextSpanPairs != null) && (rowIndices.size() != this.rowTextSpanPairs.length))
			{
				this.rowTextSpanPairs = IOUtil.subset(this.rowTextSpanPairs, rowIndices);
			}
			
			this.matrix = subset(this.matrix, rowIndices, columnIndices);
		}
	}

	/**
	 * Sets grouping by columns (primarily used to create a chart grid, faceted view, or "small multiples").
	 */
	public void setGroupByColumns(ModelIndicesVector[] columns)
	{
		setGroupBy(this.groupRowsBy, columns);
	}
	
	/**
	 * Sets grouping by rows (primarily used to create a chart grid, faceted view, or "small multiples").
	 */
	public void setGroupByRows(ModelIndicesVector[] rows)
	{
		setGroupBy(rows, this.groupColumnsBy);
	}
	
	public void setSelectedModelIndices(int[] selectedModelRowIndices, int[] selectedModelColumnIndices)
	{
		this.selectedModelRowIndices = selectedModelRowIndices;
		this.selectedModelColumnIndices = selectedModelColumnIndices;
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	// Private
	// -----------------------------------------------------------------------------------------------------------------

	/**
	 * Column indices with at least one cell with column indices > 0.
	 */
	private TIntArrayList getNonEmptyColumnIndices()
	{
		TIntArrayList columnIndices = new TIntArrayList();
		
		// Guards the matrix[0] access; with no grid rows, no column can be kept.
		if (this.matrix.length == 0)
		{
			return columnIndices;
		}
		
		for (int j = 0; j < this.matrix[0].length; j++)
		{
			boolean empty = true;
			for (int i = 0; i < this.matrix.length; i++)
			{
				if (this.matrix[i][j].columns.length > 0)
				{
					empty = false;
					break;
				}
			}
			if (!empty)
			{
				columnIndices.add(j);
			}
		}

		return columnIndices;
	}

	/**
	 * Row indices with at least one cell with row indices > 0.
	 */
	private TIntArrayList getNonEmptyRowIndices()
	{
		TIntArrayList rowIndices = new TIntArrayList();
		
		for (int i = 0; i < this.matrix.length; i++)
		{
			boolean empty = true;
			for (int j = 0; j < this.matrix[0].length; j++)
			{
				if (this.matrix[i][j].rows.length > 0)
				{
					empty = false;
					break;
				}
			}
			if (!empty)
			{
				rowIndices.add(i);
			}
		}

		return rowIndices;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Private static
	// -----------------------------------------------------------------------------------------------------------------

	private static Set<Integer>[] getIndices(ModelIndicesVector[] supplier, Collection<Object> values)
	{
		// Walks the values alongside their vectors: each value selects a set of model indices,
		// which is intersected into the row or column set according to the vector's type; e.g. two
		// row vectors giving {0, 1, 2} and {1, 2, 5} leave rows {1, 2} and columns null. A null
		// value list returns null.
		Set<Integer> rowIndices = null;
		Set<Integer> columnIndices = null;
		
		if (values != null)
		{
			int groupIndex = 0;
			for (Object value: values)
			{
				boolean isRows = supplier[groupIndex].isRowVector();
				
				Set<Integer> indices = supplier[groupIndex].getModelIndices(value);
				if (!isRows)
				{
					if (columnIndices == null)
					{
						// Copying into a LinkedHashSet keeps the first vector's order, and later
						// retainAll calls change only this copy.
						columnIndices = new LinkedHashSet<Integer>();
						columnIndices.addAll(indices);
					}
					else
					{
						columnIndices.retainAll(indices);
					}
				}
				else
				{
					if (rowIndices == null)
					{
						rowIndices = new LinkedHashSet<Integer>();
						rowIndices.addAll(indices);
					}
					else
					{
						rowIndices.retainAll(indices);
					}
				}
	
				groupIndex++;
			}
			
			return new Set[] { rowIndices, columnIndices };
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private static Set<Integer> getIndices(Set<Integer>[] rowIndices, Set<Integer>[] columnIndices, int index)
	{
		// Index 0 selects the row sets, 1 the column sets.
		Object o;
		if ((rowIndices == null) || (columnIndices == null))
		{
			o = rowIndices != null ? rowIndices[index] : columnIndices[index];
		}
		else if ((rowIndices[index] == null) || (columnIndices[index] == null))
		{
			o = rowIndices[index] != null ? rowIndices[index] : columnIndices[index];
		}
		else
		{
			// Sets.intersection returns a live view of both sets; the caller converts it to an int
			// array straight away.
			o = Sets.intersection(rowIndices[index], columnIndices[index]);
		}

		return (Set<Integer>)o;
	}
	
	private static RowAndColumnIndices[][] subset
	(
		RowAndColumnIndices[][] existingArray, TIntArrayList rowIndices, TIntArrayList columnIndices
	)
	{
		// Builds a smaller grid holding only the listed grid rows and columns, in listed order;
		// the cell objects are reused, not copied.
		RowAndColumnIndices[][] tmp = new RowAndColumnIndices[rowIndices.size()][columnIndices.size()];
		
		for (int i = 0; i < rowIndices.size(); i++)
		{
			for (int j = 0; j < columnIndices.size(); j++)
			{
				tmp[i][j] = existingArray[rowIndices.getQuick(i)][columnIndices.getQuick(j)];
			}
		}
		
		return tmp;
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	// Inner classes
	// -----------------------------------------------------------------------------------------------------------------

	private static class RowAndColumnIndices
	{
		/**
		 * When no grouping restricts a dimension, this holds the grid's selected index array
		 * itself rather than a copy.
		 */
		private int[] rows;
		private int[] columns;

		public RowAndColumnIndices(int[] rows, int[] columns)
		{
			this.rows = rows;
			this.columns = columns;
		}
	}
}
