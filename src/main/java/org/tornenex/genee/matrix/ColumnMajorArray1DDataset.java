package org.tornenex.genee.matrix;

/**
 * Wraps a flat array in column-major order without copying: (i, j) is array[i + j * rows].
 */
public class ColumnMajorArray1DDataset extends FixedSizeAbstractDataset {
    private float[] array;

    public ColumnMajorArray1DDataset(String name, int rows, int columns, float[] array) {
        super(name, rows, columns);
        this.array = array;
    }

    public float getValue(int rowIndex, int columnIndex) {
        return array[rowIndex + columnIndex * getRowCount()];
    }

    public void setValue(int rowIndex, int columnIndex, float value) {
        array[rowIndex + columnIndex * getRowCount()] = value;
    }
}
