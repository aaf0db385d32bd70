/*
 * Creates an interpolated dataset that starts from the given source dataset.
 */
package org.tornenex.genee.chart;

public interface XYInterpolatedChartDatasetSupplier {

    XYInterpolatedChartDataset createXYInterpolatedChartDataset(XYChartDataset source);

}
