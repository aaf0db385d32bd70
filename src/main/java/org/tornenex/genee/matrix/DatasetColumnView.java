/*
 * A FloatList over one column of a Dataset, where the inherited index is the column and list
 * positions are rows, optionally remapped through a row-index array. Reads go through the Dataset
 * interface, but setValue casts to RowMajorArray2DDataset, so writing needs that dataset type.
 */
package org.tornenex.genee.matrix;

import org.tornenex.genee.io.util.ToStringUtil;

public class DatasetColumnView extends AbstractDatasetView {

    public DatasetColumnView(final Dataset dataset) {
        super(dataset);
    }

    public DatasetColumnView(final Dataset dataset, final int[] rowIndices) {
        super(dataset, rowIndices);
    }

    public float getValue(final int rowIndex) {
        // With indices {4, 1}, position 0 reads row 4 and position 1 reads row 1 of the current
        // column.
        return indices == null ? dataset.getValue(rowIndex, index) : dataset.getValue(indices[rowIndex], index);
    }

    @Override
    public Object getObjectValue(int rowIndex, int seriesIndex) {
        return indices == null ? dataset.getObjectValue(rowIndex, index, seriesIndex) : dataset.getObjectValue(indices[rowIndex], index, seriesIndex);
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getName(int i) {
        // The name comes from the row metadata for the dataset row behind position i.
        return ToStringUtil.toString(dataset.getRowMetadata(), indices == null ? i : indices[i]);
    }

    public void setValue(final int rowIndex, final float value) {
        // The cast throws ClassCastException when the dataset is any other Dataset implementation.
        RowMajorArray2DDataset d = (RowMajorArray2DDataset) dataset;
        if (indices == null) d.setValue(rowIndex, index, value);
        else d.setValue(indices[rowIndex], index, value);
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public int size() {
        // Size follows the row subset when one is given, and otherwise covers all dataset rows.
        return indices == null ? dataset.getRowCount() : indices.length;
    }
}
