/*
 * Collects sheet cells column by column into lists of strings and records background colors by row
 * and sheet column. It can keep only the columns whose first-row header is in a given name set.
 * end drops trailing blank rows.
 */
package org.tornenex.genee.io.excel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tornenex.genee.chart.MatrixElement;

public class ColumnMajorContentHandler implements ExcelReaderContentHandler {

    private Map<MatrixElement, Color> colors;
    private List<String>[] columns;
    private int rowIndex = -1;
    /**
     * Maps a sheet column to a list slot, numbered in the order matching headers appear. It exists
     * only when names are given and is filled during row 0.
     */
    private Map<Integer, Integer> columnIndicesToInclude;
    private Set<String> columnNames;

    public ColumnMajorContentHandler() {
    }

    public ColumnMajorContentHandler(Set<String> columnNames) {
        this.columnNames = columnNames;
    }

    @Override
    public void color(int c, String value, Color bg) {
        // Keyed by the sheet column c, not by the mapped slot.
        colors.put(new MatrixElement(rowIndex, c), bg);
    }

    @Override
    public void end() {
        int rowsToRemove = 0;
        if (columns != null) {
            // Columns can differ in length, because a value is added only when its cell is
            // delivered. Shorter columns count as null at missing rows.
            for (int rowIndex = columns[0].size() - 1; rowIndex >= 0; rowIndex--) {
                boolean rowEmpty = true;
                int ncols = columns.length;
                for (int j = 0; j < ncols; j++) {
                    String val = (rowIndex < columns[j].size() ? columns[j].get(rowIndex) : null);
                    if (val != null && !val.equals("")) {
                        rowEmpty = false;
                    }
                }
                if (!rowEmpty) {
                    break;
                }
                rowsToRemove++;
            }
            if (rowsToRemove > 0) {
                System.out.println("Removing " + rowsToRemove + " rows.");
                // Each trailing blank row removes one entry from every column that reaches that row.
                int keep = columns[0].size() - rowsToRemove;
                for (int i = 0; i < rowsToRemove; i++) {
                    for (int j = 0; j < columns.length; j++) {
                        // For example, sizes 5 and 4 with two blank rows give keep=3. The first
                        // pass cuts them to 4 and 3, and the second cuts only the first column, to
                        // 3.
                        if (columns[j].size() > keep) {
                            columns[j].remove(columns[j].size() - 1);
                        }
                    }
                }
            }
        }
    }

    public Map<MatrixElement, Color> getBackgroundColors() {
        return colors;
    }

    public List<String>[] getColumns() {
        return columns;
    }

    @Override
    public void init(int rows, int columns) {
        // Without names there is one list per sheet column. With names there is one list per name,
        // and a name that never matches a header leaves its list empty.
        if (columnNames == null) {
            this.columns = new List[columns];
        } else {
            columnIndicesToInclude = new HashMap<Integer, Integer>();
            this.columns = new List[columnNames.size()];
        }

        for (int i = 0; i < this.columns.length; i++) {
            this.columns[i] = new ArrayList<String>();
        }
        colors = new HashMap<MatrixElement, Color>();
    }

    @Override
    public boolean nextRow() {
        rowIndex++;
        return true;
    }

    @Override
    public void value(int columnIndex, String text) {
        if (rowIndex == 0 && columnNames != null && columnNames.contains(text)) {
            // The mapping is stored before the lookup below, so each matched header text becomes
            // the first element of its list.
            columnIndicesToInclude.put(columnIndex, columnIndicesToInclude.size());
        }
        if (columnIndicesToInclude == null) {
            columns[columnIndex].add(text);
        } else {
            Integer mappedIndex = columnIndicesToInclude.get(columnIndex);
            if (mappedIndex != null) {
                columns[mappedIndex].add(text);
            }
        }
    }
}
