package org.tornenex.genee.matrix;

/**
 * A view of a dataset with rows and columns switched: row i, column j of the view is row j,
 * column i of the wrapped dataset, for every series. Writes go through.
 */
public class TransposedDataset extends DatasetAdapter {

    public TransposedDataset(Dataset dataset) {
        super(dataset);
    }

    @Override
    public int getColumnCount() {
        return dataset.getRowCount();
    }

    @Override
    public MetadataModel getColumnMetadata() {
        return dataset.getRowMetadata();
    }

    @Override
    public Object getObjectValue(int rowIndex, int columnIndex, int seriesIndex) {
        return dataset.getObjectValue(columnIndex, rowIndex, seriesIndex);
    }

    @Override
    public int getRowCount() {
        return dataset.getColumnCount();
    }

    @Override
    public MetadataModel getRowMetadata() {
        return dataset.getColumnMetadata();
    }

    @Override
    public float getValue(int rowIndex, int columnIndex) {
        return dataset.getValue(columnIndex, rowIndex);
    }

    @Override
    public float getValue(int rowIndex, int columnIndex, int series) {
        return dataset.getValue(columnIndex, rowIndex, series);
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, float value) {
        dataset.setValue(columnIndex, rowIndex, value);
    }
}
