/*
 * Wraps a Dataset so that the two-argument getValue reads a chosen series instead of series 0,
 * with the series given by index or looked up by name.
 */
package org.tornenex.genee.matrix;

public class DatasetSeriesAdapter extends DatasetAdapter {

    private int series;

    public DatasetSeriesAdapter(final Dataset dataset, final String seriesName) {
        super(dataset);
        // The index comes from DatasetUtil.getSeriesIndex; only the two-argument getValue is
        // overridden here to use it.
        series = DatasetUtil.getSeriesIndex(dataset, seriesName);
    }

    public DatasetSeriesAdapter(final Dataset dataset, final int series) {
        super(dataset);
        this.series = series;
    }

    public int getSeries() {
        return series;
    }

    @Override
    public float getValue(final int rowIndex, final int columnIndex) {
        return dataset.getValue(rowIndex, columnIndex, series);
    }

    public void setSeries(final int series) {
        this.series = series;
    }
}
