/*
 * Serves as the base for dataset views: a subclass overrides only the counts, indices or metadata
 * it remaps, and every other call reaches the wrapped dataset unchanged, so views can be stacked.
 */
package org.tornenex.genee.matrix;

import java.util.Collection;

/**
 * Passes every call on to the wrapped dataset. Subclasses override the calls they change.
 */
public class DatasetAdapter implements Dataset {

    /**
     * Protected so that subclasses such as SlicedDatasetView and TransposedDataset can call the
     * wrapped dataset directly while remapping.
     */
    protected Dataset dataset;

    public DatasetAdapter(Dataset dataset) {
        this.dataset = dataset;
    }

    public Dataset getDataset() {
        return dataset;
    }

    public int getColumnCount() {
        return dataset.getColumnCount();
    }

    public MetadataModel getColumnMetadata() {
        return dataset.getColumnMetadata();
    }

    public String getName() {
        return dataset.getName();
    }

    public Object getObjectValue(int rowIndex, int columnIndex, int seriesIndex) {
        return dataset.getObjectValue(rowIndex, columnIndex, seriesIndex);
    }

    public Object getProperty(Object key) {
        return dataset.getProperty(key);
    }

    public Collection<Object> getPropertyKeys() {
        return dataset.getPropertyKeys();
    }

    public int getRowCount() {
        return dataset.getRowCount();
    }

    public MetadataModel getRowMetadata() {
        return dataset.getRowMetadata();
    }

    public Class<?> getSeriesClass(int series) {
        return dataset.getSeriesClass(series);
    }

    public int getSeriesCount() {
        return dataset.getSeriesCount();
    }

    public String getSeriesName(int series) {
        return dataset.getSeriesName(series);
    }

    public float getValue(int rowIndex, int columnIndex) {
        return dataset.getValue(rowIndex, columnIndex);
    }

    public float getValue(int rowIndex, int columnIndex, int series) {
        return dataset.getValue(rowIndex, columnIndex, series);
    }

    /**
     * Name and properties live on the wrapped dataset, so a change made here is seen by every
     * other view of it; DatasetAdapterProperties keeps a separate property map instead.
     */
    public void setName(String name) {
        dataset.setName(name);
    }

    public void setProperty(Object key, Object value) {
        dataset.setProperty(key, value);
    }

    /**
     * Nothing is copied, so the written value shows through the wrapped dataset and every other
     * view over it.
     */
    public void setValue(int rowIndex, int columnIndex, float value) {
        dataset.setValue(rowIndex, columnIndex, value);
    }
}
