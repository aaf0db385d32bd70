/*
 * Extends the XY blend to box-plot statistics using the inherited source, dest and fraction
 * fields. Every numeric summary (min, max, mean, median, quartiles, adjacent values, standard
 * deviation) is interpolated as source + fraction * (dest - source). Item names and outlier lists
 * are taken from the destination alone, so outliers appear at their final positions while the
 * boxes move. Both datasets must be BoxPlotChartDataset instances for the casts to succeed. The
 * series and item must exist on both sides, because these getters call straight through without
 * the bounds checks used by the inherited x/y getters.
 */
package org.tornenex.genee.chart;

import org.tornenex.genee.matrix.FloatList;

public class InterpolatedBoxPlotChartDataset extends DefaultXYInterpolatedChartDataset implements BoxPlotChartDataset {

    @Override
    public String getItemName(int series, int index) {
        // Names come from the destination so labels show the target state throughout the
        // transition.
        return ((BoxPlotChartDataset) dest).getItemName(series, index);
    }

    @Override
    public float getLowerAdjacentValue(int series, int index) {
        // Example: fraction 0.5, source value 2 and dest value 6 give 2 + 0.5 * 4 = 4.
        return ((BoxPlotChartDataset) source).getLowerAdjacentValue(series, index) +
                fraction * (((BoxPlotChartDataset) dest).getLowerAdjacentValue(series, index) -
                        ((BoxPlotChartDataset) source).getLowerAdjacentValue(series, index));
    }

    @Override
    public FloatList getLowerOutliers(int series, int index) {
        // Outlier lists are returned from the destination as they are, since lists of different
        // lengths cannot be paired up value by value.
        return ((BoxPlotChartDataset) dest).getLowerOutliers(series, index);
    }

    @Override
    public float getMax(int series, int index) {
        return ((BoxPlotChartDataset) source).getMax(series, index) +
                fraction * (((BoxPlotChartDataset) dest).getMax(series, index) -
                        ((BoxPlotChartDataset) source).getMax(series, index));
    }

    @Override
    public float getMean(int series, int index) {
        return ((BoxPlotChartDataset) source).getMean(series, index) +
                fraction * (((BoxPlotChartDataset) dest).getMean(series, index) -
                        ((BoxPlotChartDataset) source).getMean(series, index));
    }

    @Override
    public float getMedian(int series, int index) {
        return ((BoxPlotChartDataset) source).getMedian(series, index) +
                fraction * (((BoxPlotChartDataset) dest).getMedian(series, index) -
                        ((BoxPlotChartDataset) source).getMedian(series, index));
    }

    @Override
    public float getMin(int series, int index) {
        return ((BoxPlotChartDataset) source).getMin(series, index) +
                fraction * (((BoxPlotChartDataset) dest).getMin(series, index) -
                        ((BoxPlotChartDataset) source).getMin(series, index));
    }

    @Override
    public float getQ1(int series, int index) {
        return ((BoxPlotChartDataset) source).getQ1(series, index) +
                fraction * (((BoxPlotChartDataset) dest).getQ1(series, index) -
                        ((BoxPlotChartDataset) source).getQ1(series, index));
    }

    @Override
    public float getQ3(int series, int index) {
        return ((BoxPlotChartDataset) source).getQ3(series, index) +
                fraction * (((BoxPlotChartDataset) dest).getQ3(series, index) -
                        ((BoxPlotChartDataset) source).getQ3(series, index));
    }

    @Override
    public float getStandardDeviation(int series, int index) {
        // The standard deviation is blended linearly like the other statistics, not recomputed
        // from blended data.
        return ((BoxPlotChartDataset) source).getStandardDeviation(series, index) +
                fraction * (((BoxPlotChartDataset) dest).getStandardDeviation(series, index) -
                        ((BoxPlotChartDataset) source).getStandardDeviation(series, index));
    }

    @Override
    public float getUpperAdjacentValue(int series, int index) {
        return ((BoxPlotChartDataset) source).getUpperAdjacentValue(series, index) +
                fraction * (((BoxPlotChartDataset) dest).getUpperAdjacentValue(series, index) -
                        ((BoxPlotChartDataset) source).getUpperAdjacentValue(series, index));
    }

    @Override
    public FloatList getUpperOutliers(int series, int index) {
        return ((BoxPlotChartDataset) dest).getUpperOutliers(series, index);
    }
}
