/*
 * Box plot chart data built from DefaultBoxPlotChartSeries kept in a list, so a series index is
 * its position in addSeries call order. Each per-item getter looks up the series by index and, for
 * box statistics, that series' BoxAndWhiskerItem by item index, so an index out of range ends in
 * the list's IndexOutOfBoundsException. Dataset-wide bounds are delegated to
 * DefaultXYChartDataset's static helpers over the whole series list.
 */
package org.tornenex.genee.chart;

import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.matrix.FloatList;

public class DefaultBoxPlotChartDataset implements BoxPlotChartDataset,
        XYInterpolatedChartDatasetSupplier {
    private List<DefaultBoxPlotChartSeries> seriesList = new ArrayList<>();

    public DefaultBoxPlotChartDataset() {
    }

    public void addSeries(DefaultBoxPlotChartSeries series) {
        seriesList.add(series);
    }

    /**
     * A box plot destination gets an InterpolatedBoxPlotChartDataset; any other destination,
     * including null, gets a DefaultXYInterpolatedChartDataset.
     */
    public XYInterpolatedChartDataset createXYInterpolatedChartDataset(
            XYChartDataset dest) {
        return dest instanceof BoxPlotChartDataset ?
                new InterpolatedBoxPlotChartDataset() :
                new DefaultXYInterpolatedChartDataset();
    }

    public int getItemCount(int series) {
        return seriesList.get(series).getItemCount();
    }

    /**
     * The item index is ignored; the result is the series' item count, the same as the
     * one-argument form.
     */
    public int getItemCount(int series, int index) {
        return seriesList.get(series).getItemCount();
    }

    public String getItemName(int series, int index) {
        return seriesList.get(series).getItemName(index);
    }

    public float getLowerAdjacentValue(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getLowerAdjacentValue();
    }

    public FloatList getLowerOutliers(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getLowerOutliers();
    }

    public float getMax(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getMax();
    }

    public float getMean(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getMean();
    }

    public float getMedian(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getMedian();
    }

    public float getMin(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getMin();
    }

    /**
     * Returns the series name for every index; getItemName returns the per-item name.
     */
    public String getName(int series, int index) {
        return seriesList.get(series).getName();
    }

    public float getQ1(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getQ1();
    }

    public float getQ3(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getQ3();
    }

    public DefaultBoxPlotChartSeries getSeries(int series) {
        return seriesList.get(series);
    }

    public int getSeriesCount() {
        return seriesList.size();
    }

    public String getSeriesName(int series) {
        return seriesList.get(series).getName();
    }

    public float getStandardDeviation(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getStandardDeviation();
    }

    public float getUpperAdjacentValue(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getUpperAdjacentValue();
    }

    public FloatList getUpperOutliers(int series, int index) {
        return seriesList.get(series).getBoxAndWhiskerItem(index).getUpperOutliers();
    }

    /**
     * X positions come from the series layout: item i is centered at i and spans i - 0.5 to i +
     * 0.5.
     */
    public float getX(int series, int index) {
        return seriesList.get(series).getX(index);
    }

    public float getXEnd(int series, int index) {
        return seriesList.get(series).getXEnd(index);
    }

    /**
     * Bounds across all series; the one-argument overloads return only that series' range.
     */
    public float getXMax() {
        return DefaultXYChartDataset.getXMax(this.seriesList);
    }

    public float getXMax(int series) {
        return seriesList.get(series).getXMax();
    }

    public float getXMin() {
        return DefaultXYChartDataset.getXMin(this.seriesList);
    }

    public float getXMin(int series) {
        return seriesList.get(series).getXMin();
    }

    public float getXStart(int series, int index) {
        return seriesList.get(series).getXStart(index);
    }

    /**
     * Y is the item's median, and Y start and end are its Q1 and Q3, as the series defines them.
     */
    public float getY(int series, int index) {
        return seriesList.get(series).getY(index);
    }

    public float getYEnd(int series, int index) {
        return seriesList.get(series).getYEnd(index);
    }

    public float getYMax() {
        return DefaultXYChartDataset.getYMax(this.seriesList);
    }

    public float getYMax(int series) {
        return seriesList.get(series).getYMax();
    }

    public float getYMin() {
        return DefaultXYChartDataset.getYMin(this.seriesList);
    }

    public float getYMin(int series) {
        return seriesList.get(series).getYMin();
    }

    public float getYStart(int series, int index) {
        return seriesList.get(series).getYStart(index);
    }
}
