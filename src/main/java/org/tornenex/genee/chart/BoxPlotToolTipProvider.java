/*
 * Builds the tooltip for one box-plot item as an HTML table string, one row per statistic, reading
 * the same BoxPlotChartDataset accessors the renderer draws from.
 */
package org.tornenex.genee.chart;

import org.tornenex.genee.io.util.Formatter;

public class BoxPlotToolTipProvider implements ChartToolTipProvider {

    public String getToolTipText(XYChartDataset chartDataset, int seriesIndex, int itemIndex) {
        StringBuilder buf = new StringBuilder();
        // Any dataset that is not a BoxPlotChartDataset makes this cast throw ClassCastException.
        BoxPlotChartDataset dataset = (BoxPlotChartDataset) chartDataset;
        buf.append("<table>");
        buf.append("<tr><td>UAV:<td>");
        buf.append(Formatter.format(dataset.getUpperAdjacentValue(seriesIndex, itemIndex)));
        buf.append("<tr><td>Q3:<td>");
        buf.append(Formatter.format(dataset.getQ3(seriesIndex, itemIndex)));
        buf.append("<tr><td>Median:<td>");
        buf.append(Formatter.format(dataset.getMedian(seriesIndex, itemIndex)));
        buf.append("<tr><td>Mean:<td>");
        buf.append(Formatter.format(dataset.getMean(seriesIndex, itemIndex)));
        buf.append("<tr><td>Q1:<td>");
        buf.append(Formatter.format(dataset.getQ1(seriesIndex, itemIndex)));
        buf.append("<tr><td>LAV:<td>");
        buf.append(Formatter.format(dataset.getLowerAdjacentValue(seriesIndex, itemIndex)));
        buf.append("<tr><td>Min:<td>");
        buf.append(Formatter.format(dataset.getMin(seriesIndex, itemIndex)));
        buf.append("<tr><td>Max:<td>");
        buf.append(Formatter.format(dataset.getMax(seriesIndex, itemIndex)));
        buf.append("<tr><td># of outliers:<td>");
        // The outlier row shows only a count, the sizes of the upper and lower lists added
        // together: 2 upper and 3 lower give 5.
        int noutliers = dataset.getUpperOutliers(seriesIndex, itemIndex).size() +
                dataset.getLowerOutliers(seriesIndex, itemIndex).size();
        buf.append(noutliers);
        return buf.toString();
    }
}
