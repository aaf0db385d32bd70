/*
 * Base for a FloatList over one row or column of a Dataset, chosen by an index that the subclass
 * interprets. An optional indices array lets the view cover a subset of positions in a given
 * order. Subclasses supply value access and naming, and toString joins all values with tabs.
 */
package org.tornenex.genee.matrix;

import org.tornenex.genee.io.util.Formatter;

public abstract class AbstractDatasetView implements FloatList {

    protected Dataset dataset;
    protected int index;
    /**
     * When non-null, view position k reads dataset element indices[k]; when null, positions map
     * directly to dataset positions.
     */
    protected int[] indices;

    public AbstractDatasetView() {
        super();
    }

    public AbstractDatasetView(final Dataset dataset) {
        this.dataset = dataset;
    }

    public AbstractDatasetView(final Dataset dataset, final int[] indices) {
        this.dataset = dataset;
        this.indices = indices;
    }

    public Dataset getDataset() {
        return dataset;
    }

    public abstract int getIndex();

    public int[] getIndices() {
        return indices;
    }

    public abstract String getName(final int i);

    public abstract Object getObjectValue(int rowIndex, int seriesIndex);

    public void setDataset(final Dataset dataset) {
        this.dataset = dataset;
    }

    public abstract void setIndex(final int index);

    public void setIndices(final int[] indices) {
        this.indices = indices;
    }

    @Override
    public String toString() {

        final StringBuilder buf = new StringBuilder();
        int size = size();
        for (int i = 0; i < size; i++) {
            if (i > 0) buf.append("\t");
            // Each value goes through Formatter before joining, so the text follows that formatter
            // rather than Float.toString.
            buf.append(Formatter.format(getValue(i)));
        }

        return buf.toString();

    }
}
