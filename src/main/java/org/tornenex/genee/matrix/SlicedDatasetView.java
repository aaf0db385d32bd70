package org.tornenex.genee.matrix;

/**
 * A view of selected rows and columns of a dataset: row i, column j of the view is row
 * rowIndices[i], column columnIndices[j] of the wrapped dataset. A null index array keeps every
 * row (column) in its order. Values, series and metadata are read and written through.
 */
public class SlicedDatasetView extends DatasetAdapter {

    private int[] rowIndices;
    private int[] columnIndices;
    private MetadataModel rowMetadata;
    private MetadataModel columnMetadata;

    public SlicedDatasetView(Dataset dataset, int[] rowIndices, int[] columnIndices) {
        super(dataset);
        this.rowIndices = rowIndices;
        this.columnIndices = columnIndices;
        rowMetadata = rowIndices == null ? null : new MetadataModelItemView(dataset.getRowMetadata(), rowIndices);
        columnMetadata = columnIndices == null ? null : new MetadataModelItemView(dataset.getColumnMetadata(), columnIndices);
    }

    @Override
    public int getColumnCount() {
        return columnIndices == null ? dataset.getColumnCount() : columnIndices.length;
    }

    @Override
    public MetadataModel getColumnMetadata() {
        return columnMetadata == null ? dataset.getColumnMetadata() : columnMetadata;
    }

    @Override
    public Object getObjectValue(int rowIndex, int columnIndex, int seriesIndex) {
        return dataset.getObjectValue(row(rowIndex), column(columnIndex), seriesIndex);
    }

    @Override
    public int getRowCount() {
        return rowIndices == null ? dataset.getRowCount() : rowIndices.length;
    }

    @Override
    public MetadataModel getRowMetadata() {
        return rowMetadata == null ? dataset.getRowMetadata() : rowMetadata;
    }

    @Override
    public float getValue(int rowIndex, int columnIndex) {
        return dataset.getValue(row(rowIndex), column(columnIndex));
    }

    @Override
    public float getValue(int rowIndex, int columnIndex, int series) {
        return dataset.getValue(row(rowIndex), column(columnIndex), series);
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, float value) {
        dataset.setValue(row(rowIndex), column(columnIndex), value);
    }

    private int column(int columnIndex) {
        return columnIndices == null ? columnIndex : columnIndices[columnIndex];
    }

    private int row(int rowIndex) {
        return rowIndices == null ? rowIndex : rowIndices[rowIndex];
    }
}
