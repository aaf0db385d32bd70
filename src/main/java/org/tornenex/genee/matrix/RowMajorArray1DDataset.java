package org.tornenex.genee.matrix;

/**
 * Wraps a flat array in row-major order without copying: (i, j) is array[i * columns + j].
 */
public class RowMajorArray1DDataset extends FixedSizeAbstractDataset {
    private float[] array;

    public RowMajorArray1DDataset(String name, int rows, int columns, float[] array) {
        super(name, rows, columns);
        this.array = array;
    }

    public float getValue(int rowIndex, int columnIndex) {
        return array[rowIndex * getColumnCount() + columnIndex];
    }

    public void setValue(int rowIndex, int columnIndex, float value) {
        array[rowIndex * getColumnCount() + columnIndex] = value;
    }
}
