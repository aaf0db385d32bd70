/*
 * Gives a fixed-size dataset float storage taken from an array of column arrays, which every
 * getValue and setValue call reads or changes directly.
 */
package org.tornenex.genee.matrix;

/**
 * Wraps an array of columns without copying: (i, j) is array[j][i].
 */
public class ColumnMajorArray2DDataset extends FixedSizeAbstractDataset {
    private float[][] array;

    /**
     * The array is expected to hold at least columns inner arrays of at least rows values each; an
     * access outside them throws ArrayIndexOutOfBoundsException.
     */
    public ColumnMajorArray2DDataset(String name, int rows, int columns, float[][] array) {
        super(name, rows, columns);
        this.array = array;
    }

    public float getValue(int rowIndex, int columnIndex) {
        return array[columnIndex][rowIndex];
    }

    public void setValue(int rowIndex, int columnIndex, float value) {
        array[columnIndex][rowIndex] = value;
    }
}
