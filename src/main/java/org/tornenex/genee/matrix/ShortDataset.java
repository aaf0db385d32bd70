package org.tornenex.genee.matrix;

/**
 * Wraps a flat short array in column-major order without copying: (i, j) is array[i + j * rows].
 * Written values are cast to short, so fractions are dropped.
 */
public class ShortDataset extends FixedSizeAbstractDataset {
    private short[] array;

    public ShortDataset(String name, int rows, int columns, short[] array) {
        super(name, rows, columns);
        this.array = array;
    }

    public float getValue(int rowIndex, int columnIndex) {
        return array[rowIndex + columnIndex * getRowCount()];
    }

    public void setValue(int rowIndex, int columnIndex, float value) {
        array[rowIndex + columnIndex * getRowCount()] = (short) value;
    }
}
