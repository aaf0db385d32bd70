/*
 * Extends an XY chart dataset with the box plot statistics for each series and item, matching the
 * values that BoxAndWhiskerItem stores for a single box, plus an item name and the lower and upper
 * outlier lists.
 */
package org.tornenex.genee.chart;

import org.tornenex.genee.matrix.FloatList;

public interface BoxPlotChartDataset extends XYChartDataset
{
    public String getItemName(int seriesIndex, int itemIndex);

    public float getLowerAdjacentValue(int seriesIndex, int itemIndex);

    public FloatList getLowerOutliers(int seriesIndex, int itemIndex);

    public float getMax(int seriesIndex, int itemIndex);

    public float getMean(int seriesIndex, int itemIndex);

    public float getMedian(int seriesIndex, int itemIndex);

    public float getMin(int seriesIndex, int itemIndex);

    public float getQ1(int seriesIndex, int itemIndex);

    public float getQ3(int seriesIndex, int itemIndex);

    public float getStandardDeviation(int seriesIndex, int itemIndex);

    public float getUpperAdjacentValue(int seriesIndex, int itemIndex);

    public FloatList getUpperOutliers(int seriesIndex, int itemIndex);
}
