// Stand-in for the TIGR MeV FloatMatrix, written from what this program calls.
package org.tigr.util;

/**
 * A dense rows x columns matrix of floats, all 0 at first.
 */
public class FloatMatrix {

    private final float[][] values;

    public FloatMatrix(int rows, int cols) {
        this.values = new float[rows][cols];
    }

    public int getColumnDimension() {
        return values.length > 0 ? values[0].length : 0;
    }

    public int getRowDimension() {
        return values.length;
    }

    public float get(int row, int col) {
        return values[row][col];
    }

    public void set(int row, int col, float value) {
        values[row][col] = value;
    }
}
