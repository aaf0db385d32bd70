package org.tornenex.genee.matrix;

/**
 * Wraps a flat double array in column-major order without copying: (i, j) is
 * array[i + j * rows]. Values are read and written as floats.
 */
public class ColumnMajorArray1DDoubleDataset extends FixedSizeAbstractDataset {
    private double[] array;

    public ColumnMajorArray1DDoubleDataset(String name, int rows, int columns, double[] array) {
        super(name, rows, columns);
        this.array = array;
    }

    public float getValue(int rowIndex, int columnIndex) {
        return (float) array[rowIndex + columnIndex * getRowCount()];
    }

    public void setValue(int rowIndex, int columnIndex, float value) {
        array[rowIndex + columnIndex * getRowCount()] = value;
    }
}
