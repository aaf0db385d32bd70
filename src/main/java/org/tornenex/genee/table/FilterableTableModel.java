/*
 * Wraps another table model and shows its rows reordered and filtered, while column calls go
 * straight through. setSortOrder and setFilter each store their input and then call filter().
 * filter() walks the sort order, or the natural order when there is none, keeps the rows the
 * predicate accepts, and stores them in rowOrder. Every row-indexed accessor maps a view row to a
 * wrapped row through rowOrder, or uses the index unchanged when rowOrder is null.
 */
package org.tornenex.genee.table;

import com.jidesoft.grid.TableModelWrapper;

import gnu.trove.list.array.TIntArrayList;

import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.tornenex.genee.heatmap.LuceneSearchParser;

/**
 * A table model that supports filtering and sorting.
 */
public class FilterableTableModel extends AbstractTableModel implements TableModelWrapper {
    private LuceneSearchParser.IndexedSearchPredicate filter;
    /**
     * Wrapped-model row indices in display order; null means view and wrapped rows coincide.
     */
    private int[] rowOrder;
    private int[] rowSortOrder;
    private List<? extends SortKey> sortKeys;
    protected TableModel tableModel;

    public FilterableTableModel(TableModel tableModel) {
        this.tableModel = tableModel;
    }

    public void filter() {
        // With a sort order present only its entries are walked, so wrapped rows missing from that
        // array are never shown.
        int rows = rowSortOrder == null ? tableModel.getRowCount() : rowSortOrder.length;
        if (filter != null) {
            // The predicate gets this wrapper before testing, but accept is called with
            // wrapped-model indices, not view indices.
            filter.setData(this);
            TIntArrayList indices = new TIntArrayList();
            for (int i = 0; i < rows; i++) {
                int index = rowSortOrder == null ? i : rowSortOrder[i];
                // Example: sort order {4, 1, 3} with a predicate accepting rows 1 and 4 gives
                // rowOrder {4, 1}.
                if (filter.accept(index)) {
                    indices.add(index);
                }
            }
            rowOrder = indices.toArray();
        } else {
            // Without a filter the sort-order array itself is used, or null when unsorted, which
            // restores identity mapping.
            rowOrder = rowSortOrder;
        }
        fireTableStructureChanged();
    }

    @Override
    public TableModel getActualModel() {
        return tableModel;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return tableModel.getColumnClass(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return tableModel.getColumnName(columnIndex);
    }

    public int getModelIndex(int rowIndex) {
        // Translates a view row into the wrapped model's row, the same mapping the value accessors
        // use.
        return rowOrder != null ? rowOrder[rowIndex] : rowIndex;
    }

    public int getOriginalRowCount() {
        return tableModel.getRowCount();
    }

    /**
     * Reads the wrapped model directly, so rowIndex here is a wrapped-model index, not a view
     * index.
     */
    public Object getOriginalValueAt(int rowIndex, int columnIndex) {
        return tableModel.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public int getRowCount() {
        return rowOrder != null ? rowOrder.length : tableModel.getRowCount();
    }

    public List<? extends SortKey> getSortKeys() {
        return sortKeys;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return tableModel.getValueAt(rowOrder != null ? rowOrder[rowIndex] : rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return tableModel.isCellEditable(rowOrder != null ? rowOrder[rowIndex] : rowIndex, columnIndex);
    }

    public void setFilter(LuceneSearchParser.IndexedSearchPredicate predicate) {
        filter = predicate;
        filter();
    }

    public void setSortOrder(int[] sortOrder, List<? extends SortKey> newSortKeys) {
        rowSortOrder = sortOrder;
        sortKeys = newSortKeys;
        filter();
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        tableModel.setValueAt(aValue, rowOrder != null ? rowOrder[rowIndex] : rowIndex, columnIndex);
    }
}
