/*
 * Read-only table model over a ragged grid of strings that can be shown as is or transposed. The
 * column count is the length of the longest row. Cells beyond a shorter row's end read as null.
 * setTransposed swaps the roles of rows and columns and then fires a structure change so that any
 * attached table rebuilds its columns.
 */
package org.tornenex.genee.heatmap.menu.file;

import javax.swing.table.AbstractTableModel;

public class StringTableModel extends AbstractTableModel implements Transposable {
    private String[][] data;
    private boolean transposed;
    private int columnCount;

    public StringTableModel(final String[][] data) {
        this.data = data;
        // Example: {{"a","b"},{"c"}} gives columnCount 2. Transposed, the model has 2 rows and 2
        // columns, and cell (1,1) reads data[1][1], which is past {"c"}, so it returns null.
        columnCount = 0;
        for (String[] aData : data) {
            columnCount = Math.max(columnCount, aData.length);
        }
    }

    @Override
    public Class<?> getColumnClass(final int col) {
        return String.class;
    }

    @Override
    public int getColumnCount() {
        return !transposed ? columnCount : data.length;
    }

    @Override
    public String getColumnName(final int column) {
        return null; // Display as empty string
    }

    @Override
    public int getRowCount() {
        return !transposed ? data.length : columnCount;
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        // rows may be shorter than the widest row
        final String[] array = !transposed ? data[row] : data[col];
        final int index = !transposed ? col : row;
        return index < array.length ? array[index] : null;
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {

        return false;
    }

    @Override
    public void setTransposed(final boolean orientation) {
        transposed = orientation;
        // A structure change, not a data change, is fired because the row and column counts swap.
        fireTableStructureChanged();
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
    }
}
