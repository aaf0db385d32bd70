/*
 * Stores a fixed-size dataset in a row-major float[][] array, where array[row][column] holds each
 * cell. The array can be wrapped as given, created empty, or replaced.
 */
package org.tornenex.genee.matrix;

public class RowMajorArray2DDataset extends FixedSizeAbstractDataset {
    private float[][] array;

    /**
     * Row and column counts come from array.length and the first row's length, so an empty outer
     * array throws.
     */
    public RowMajorArray2DDataset(String name, float[][] array){
        super(name, array.length, array[0].length);
        this.array = array;
    }

    public RowMajorArray2DDataset(String name, int rows, int columns){
        super(name, rows, columns);
        this.array =  new float[rows][columns];
    }

    public float[][] getArray(){
        return array;
    }

    public float getValue(int row, int column) {
        return array[row][column];
    }

    /**
     * The counts given to the superclass stay as set in the constructor, so a replacement array
     * should keep the same shape.
     */
    public void setArray(float[][] array) {
        this.array = array;
    }

    public void setValue(int rowIndex, int columnIndex, float value) {
        this.array[rowIndex][columnIndex] = value;
    }

}
