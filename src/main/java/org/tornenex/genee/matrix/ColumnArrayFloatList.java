/*
 * Presents one column of a row-major float[][] as a FloatList. setColumnIndex picks the column,
 * which starts at 0, and size is the row count.
 */
package org.tornenex.genee.matrix;

public class ColumnArrayFloatList implements FloatList {

    private int rows;
    private float[][] data;
    private int columnIndex;

    /**
     * Fills a new rows-by-columns array through DatasetUtil.copy, so writes through this list go
     * to that array and not to the dataset.
     */
    public ColumnArrayFloatList(Dataset dataset) {
        this.rows = dataset.getRowCount();
        int columns = dataset.getColumnCount();
        this.data = new float[rows][columns];
        DatasetUtil.copy(dataset, data);
    }

    /**
     * Keeps the caller's array; size is fixed from its outer length at this point.
     */
    public ColumnArrayFloatList(float[][] data) {
        this.rows = data.length;
        this.data = data;
    }

    public float getValue(int index) {
        return data[index][columnIndex];
    }

    public float[][] getArray() {
        return data;
    }

    public void setValue(int index, float value) {
        data[index][columnIndex] = value;
    }

    public void setColumnIndex(int index) {
        this.columnIndex = index;
    }

    public int size() {
        return rows;
    }
}
