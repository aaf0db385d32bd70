/*
 * Wraps a string table whose first row holds the column headers. Cells are looked up by data-row
 * index and column name, and rows by a key that each subclass derives from a row through
 * createKey. An optional index array exposes only those table columns, in that order, so view
 * column i reads table column columnIndices[i]. Row indices taken and returned by the public
 * methods exclude the header row.
 */
package org.tornenex.genee.io.matrix.dchip;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.io.util.IOUtil;

public abstract class AbstractSampleInfoFile {
    private String[][] matrix;
    private int[] columnIndices;
    private Map<Object, Integer> keyToRowIndex;
    private Map<String, Integer> columnNameToIndex;
    private String[] columnNames;

    public AbstractSampleInfoFile(String[][] matrix, int[] columnIndices) throws IOException {
        this.matrix = matrix;
        this.columnIndices = columnIndices;

        columnNames = matrix[0];

        if (columnIndices != null) {
            columnNames = new String[columnIndices.length];
            for (int i=0, length=columnIndices.length; i < length; i++) {
                columnNames[i] = matrix[0][columnIndices[i]];
            }
        }

        columnNameToIndex = IOUtil.buildIndexMap(Arrays.asList(columnNames));

        this.keyToRowIndex = new HashMap<Object, Integer>();
        for (int i=1, length=matrix.length; i < length; i++) {
            // createKey is called during this constructor, before any subclass fields are set; if
            // two rows give equal keys, the later row's index is kept.
            keyToRowIndex.put(createKey(matrix[i]), i);
        }
    }

    public int getColumnIndex(String columnName) {
        Integer index = columnNameToIndex.get(columnName);
        return index != null ? index.intValue() : -1;
    }

    public List<String> getColumnNames() {
        return Arrays.asList(columnNames);
    }

    public int getRowCount() {
        return matrix.length-1;
    }

    protected abstract Object createKey(String[] row);

    public int idToRowIndex(Object key) {
        Integer rowIndex = keyToRowIndex.get(key);
        // Stored indices count the header row, so subtracting one gives the data-row index that
        // getValue expects; an unknown key gives -1.
        return rowIndex == null ? -1 : rowIndex.intValue() - 1;
    }

    public String getValue(int rowIndex, int columnIndex) {
        String[] array = matrix[rowIndex+1];

        if (columnIndex >= 0 && columnIndex < columnNames.length) {
            int matrixColumn = columnIndices == null ? columnIndex
                    : columnIndices[columnIndex];
            // A view column out of range, or a row shorter than the mapped table column, gives
            // null instead of an exception.
            return matrixColumn < array.length ? array[matrixColumn] : null;
        } else {
            return null;
        }
    }

    public String getValue(int rowIndex, String column) {
        int columnIndex = getColumnIndex(column);
        return getValue(rowIndex, columnIndex);
    }

}
