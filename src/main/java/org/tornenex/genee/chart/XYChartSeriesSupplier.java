package org.tornenex.genee.chart;

/**
 * Supplies individual series for an XYChartDataset.
 */
public interface XYChartSeriesSupplier {

    /**
     * Returns an XYChartSeries for the given series index.
     *
     * @param seriesIndex
     * @return an XYChartSeries for the given series index
     */
    XYChartSeries getSeries(int seriesIndex);

}
