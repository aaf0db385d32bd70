package org.tornenex.genee.matrix;

/**
 * Column-major values split into chunks of whole columns, for data too big for one Java array.
 * Chunk k holds columns k * ncolsPerChunk onwards, so (i, j) is
 * chunks[j / ncolsPerChunk][i + (j % ncolsPerChunk) * rows].
 */
public class BigColumnMajorArray1DDataset extends FixedSizeAbstractDataset {
    private float[][] chunks;
    private int ncolsPerChunk;

    public BigColumnMajorArray1DDataset(String name, int rows, int columns, float[][] chunks, int ncolsPerChunk) {
        super(name, rows, columns);
        this.chunks = chunks;
        this.ncolsPerChunk = ncolsPerChunk;
    }

    public float getValue(int rowIndex, int columnIndex) {
        return chunks[columnIndex / ncolsPerChunk][rowIndex + (columnIndex % ncolsPerChunk) * getRowCount()];
    }

    public void setValue(int rowIndex, int columnIndex, float value) {
        chunks[columnIndex / ncolsPerChunk][rowIndex + (columnIndex % ncolsPerChunk) * getRowCount()] = value;
    }
}
