/*
 * Stores a dataset whose column count is fixed at construction and whose rows are appended one at
 * a time. A list of float arrays holds the cell values. nextRow keeps three stores in step: the
 * value rows, each extra object matrix and each row metadata vector all gain one empty row. The
 * row metadata model reports its item count straight from the number of value rows.
 */
package org.tornenex.genee.matrix;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This Dataset implementation is useful if you know the number of
 * columns in advance and add rows one at a time.  Rows/columns
 * cannot be deleted or moved.
 */
public class ResizableRowsDataset extends AbstractDataset{
    /**
     * Fixed for the life of the dataset; every row array and every ResizableMatrix row is
     * allocated with this length.
     */
    private int columnCount;
    private MetadataModel columnMetadataModel;

    private MetadataModel rowMetadataModel;
    /**
     * One float array per row; its size is the row count, and new rows start as all zeros.
     */
    private List<float[]> values = new ArrayList<float[]>();

    public ResizableRowsDataset(String name, int columnCount) {
        this.name = name;
        this.columnCount = columnCount;
        columnMetadataModel = new DefaultMetadataModel(columnCount);
        // The anonymous subclass ties the row metadata item count to values.size(), so it always
        // matches getRowCount().
        rowMetadataModel = new ResizableMetadataModel(){
            public int getItemCount() {
                return ResizableRowsDataset.this.getRowCount();
            }
        };
    }




    public int getColumnCount() {
        return columnCount;
    }

    public MetadataModel getColumnMetadata() {
        return columnMetadataModel;
    }

    public MetadataModel getColumnMetadataModel() {
        return columnMetadataModel;
    }

    public int getRowCount() {

        return values.size();
    }

    public MetadataModel getRowMetadata() {
        return rowMetadataModel;
    }

    public MetadataModel getRowMetadataModel() {
        return rowMetadataModel;
    }

    public float getValue(int rowIndex, int columnIndex) {
        return values.get(rowIndex)[columnIndex];
    }

    /**
     * Grows every store by one row in a fixed order: values first, then each matrix, then each
     * metadata vector. Rows must be added with this method before setValue or getValue can use
     * their index.
     */
    public void nextRow(){
        // The cast requires rowMetadataModel to still be a ResizableMetadataModel; a different
        // model passed to setRowMetadata makes this throw ClassCastException.
        ResizableMetadataModel rowModel = (ResizableMetadataModel) rowMetadataModel;
        values.add(new float[columnCount]);

        // Each matrix is cast to ResizableMatrix, which holds because createMatrix builds only
        // that type.
        for(Matrix m: matrices){
           ((ResizableMatrix) m).next();
        }

        rowModel.next();
    }


    public void setColumnMetadata(MetadataModel columnMetadataModel) {
        this.columnMetadataModel = columnMetadataModel;
    }

    public void setRowMetadata(MetadataModel rowMetadataModel) {
        this.rowMetadataModel = rowMetadataModel;
    }



    public void setValue(int rowIndex, int columnIndex, float value) {
        values.get(rowIndex)[columnIndex] = value;
    }

    /**
     * Holds object values per cell as a list of rows, grown in step with the dataset by next().
     */
    private class ResizableMatrix implements Matrix{
        private List<Object[]> values = new ArrayList<Object[]>();
        public void next(){
            values.add(new Object[columnCount]);
        }
        public Object get(int row, int column) {
            return values.get(row)[column];
        }

        public void set(int row, int column, Object value) {
            values.get(row)[column] = value;
        }
    }

    protected Matrix createMatrix() {
        return new ResizableMatrix();
    }

    /**
     * Row metadata whose vectors are all ResizableVector, so next() can append one null slot to
     * each.
     */
    private static abstract class ResizableMetadataModel extends AbstractMetadataModel {

        public void next(){
            int count = getMetadataCount();
            for(int i=0; i < count; i++){
                ((ResizableVector)get(i)).next();
            }
        }

        /**
         * A vector made here starts empty and grows only through next(), so it has no slots for
         * rows added before it was created.
         */
        protected Vector createVector(String name, Class<?> c) {
            return new ResizableVector(name, c);
        }
    }
}
