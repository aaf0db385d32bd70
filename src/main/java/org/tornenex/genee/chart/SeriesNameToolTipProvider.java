/*
 * Tooltip text for any item is its series' name, whatever the item index.
 */
package org.tornenex.genee.chart;

public class SeriesNameToolTipProvider implements ChartToolTipProvider {

    @Override
    public String getToolTipText(XYChartDataset chartDataset, int seriesIndex, int itemIndex) {
        return chartDataset.getSeriesName(seriesIndex);
    }

}
