/*
 * Presents one row of a 2D float array as a FloatList. setRowIndex picks the row, and the row
 * index starts at 0, so the first row is used until it is set. get and set then address columns
 * within that row.
 */
package org.tornenex.genee.matrix;

public class RowArrayFloatList implements FloatList {
    private int rowIndex;
    private float[][] data;
    private int columns;

    /**
     * Copies the dataset into a new rows-by-columns array, so later changes to either one do not
     * affect the other.
     */
    public RowArrayFloatList(Dataset dataset){
        if(dataset==null) throw new NullPointerException("dataset is null");
        int rows = dataset.getRowCount();
        this.columns = dataset.getColumnCount();
        data = new float[rows][columns];
        DatasetUtil.copy(dataset, data);
    }

    /**
     * Uses the given array directly; the column count comes from the first row, so an empty outer
     * array throws here.
     */
    public RowArrayFloatList(float[][] data){
        this.columns   = data[0].length;
        this.data = data;
    }
    public float getValue(int index) {
        return data[rowIndex][index];
    }

    public float[][] getArray(){
        return data;
    }

    public void setValue(int index, float value) {
        data[rowIndex][index]=value;
    }

    public void setRowIndex(int index){
        this.rowIndex = index;
    }

    /**
     * Size is the column count, the same for every row, whichever row is selected.
     */
    public int size() {
        return columns;
    }
}
