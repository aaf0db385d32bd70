/*
 * Supplies the tooltip text for one item of one series in a dataset.
 */
package org.tornenex.genee.chart;

public interface ChartToolTipProvider {

    public String getToolTipText(XYChartDataset chartDataset, int seriesIndex, int itemIndex);
}
