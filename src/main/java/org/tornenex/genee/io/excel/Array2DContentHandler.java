/*
 * Collects sheet cells into a String[][] and records each cell's background color under its (row,
 * column) element. When the row count is known, storage is allocated up front. A count of -1 makes
 * rows go into a growing list that end copies into the array. Trailing blank rows are then
 * trimmed.
 */
package org.tornenex.genee.io.excel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.tornenex.genee.chart.MatrixElement;

public class Array2DContentHandler implements ExcelReaderContentHandler {

    private String[] array;
    private Map<MatrixElement, Color> colors;
    private int columns;
    private String[][] data;
    private ArrayList<String[]> list;
    /**
     * Starts at -1 so that the first nextRow call moves it to row 0.
     */
    protected int rowIndex = -1;

    @Override
    public void color(int c, String value, Color bg) {
        // Keyed by the current rowIndex, so this must come after that row's nextRow call.
        colors.put(new MatrixElement(rowIndex, c), bg);
    }

    @Override
    public void end() {
        if (data == null) {
            if (list == null) {
                // With neither array nor list, getData stays null.
                return;
            }
            data = new String[list.size()][];
            int rows = data.length;
            for (int i = 0; i < rows; i++) {
                data[i] = list.get(i);
            }
        }
        trimEmpty();
    }

    public String[][] getData() {
        return data;
    }

    public Map<MatrixElement, Color> getElementColors() {
        return colors;
    }

    @Override
    public void init(int rows, int columns) {
        this.columns = columns;
        colors = new HashMap<MatrixElement, Color>();
        if (rows != -1) {
            data = new String[rows][columns];
        } else {
            list = new ArrayList<String[]>();
        }
    }

    @Override
    public boolean nextRow() {
        rowIndex++;
        if (data != null) {
            // Preallocated row arrays are filled in place.
            array = data[rowIndex];
        } else {
            array = new String[columns];
            list.add(array);
        }

        return true;
    }

    @Override
    public void value(int columnIndex, String string) {
        array[columnIndex] = string;
    }

    /**
     * Scans upward from the last row and counts rows whose cells are all null or empty. It stops
     * at the first row with content. For example, 5 rows with the last two blank leave 3 row
     * references.
     */
    private void trimEmpty() {
        int rowsToRemove = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            boolean rowEmpty = true;
            int cols = data[0].length;
            for (int j = 0; j < cols; j++) {
                String val = data[i][j];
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
            String[][] copy = new String[data.length - rowsToRemove][];
            int length = copy.length;
            for (int i = 0; i < length; i++) {
                copy[i] = data[i];
            }
            data = copy;
        }
    }
}
