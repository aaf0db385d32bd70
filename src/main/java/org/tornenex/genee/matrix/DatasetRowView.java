/*
 * A FloatList over one row of a Dataset, where the inherited index selects the row and list
 * positions are columns, optionally remapped through a column-index array. Reads use the Dataset
 * interface, while setValue casts to RowMajorArray2DDataset. The no-argument constructor leaves
 * the dataset null until setDataset is called.
 */
package org.tornenex.genee.matrix;

import org.tornenex.genee.io.util.ToStringUtil;

public class DatasetRowView extends AbstractDatasetView {

    public DatasetRowView() {
        super();
    }

    public DatasetRowView(final Dataset dataset) {
        super(dataset);
    }

    public DatasetRowView(final Dataset dataset, final int[] columnIndices) {
        super(dataset, columnIndices);
    }

    public float getValue(final int columnIndex) {
        // With indices {2, 0}, position 0 reads column 2 and position 1 reads column 0 of the
        // current row.
        return indices == null ? dataset.getValue(index, columnIndex) : dataset.getValue(index, indices[columnIndex]);
    }

    /**
     * @return The row index for this view.
     */
    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getName(int i) {
        // The name comes from the column metadata for the column behind position i.
        return ToStringUtil.toString(dataset.getColumnMetadata(), indices == null ? i : indices[i]);
    }

    @Override
    public Object getObjectValue(int columnIndex, int seriesIndex) {
        return indices == null ? dataset.getObjectValue(index, columnIndex, seriesIndex) : dataset.getObjectValue(index, indices[columnIndex], seriesIndex);
    }

    public void setValue(final int columnIndex, final float value) {
        // The cast throws ClassCastException for any other Dataset type.
        RowMajorArray2DDataset d = (RowMajorArray2DDataset) dataset;
        if (indices == null) d.setValue(index, columnIndex, value);
        else d.setValue(index, indices[columnIndex], value);
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public int size() {
        // Size follows the column subset when one is given, and otherwise covers all dataset
        // columns.
        return indices == null ? dataset.getColumnCount() : indices.length;
    }
}
