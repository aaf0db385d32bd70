package org.tornenex.genee.chart;

import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.heatmap.XYChartDatasetCollection;

/**
 * Ordered list of series. Dataset-wide axis bounds can be fixed through the setters; otherwise
 * they are computed over all series.
 */
public class DefaultXYChartDataset implements XYChartDataset, XYInterpolatedChartDatasetSupplier, XYChartSeriesSupplier {

    protected List<XYChartSeries> seriesList;
    /**
     * NaN means the bound is not fixed and is computed from the series.
     */
    private float xMax = Float.NaN;
    private float xMin = Float.NaN;
    private float yMax = Float.NaN;
    private float yMin = Float.NaN;

    public DefaultXYChartDataset() {
        this.seriesList = new ArrayList<XYChartSeries>();
    }

    public DefaultXYChartDataset(XYChartSeries series) {
        this();
        this.seriesList.add(series);
    }

    public DefaultXYChartDataset(XYChartDatasetCollection chartDatasetCollection) {
        this();
    }

    public void addSeries(XYChartSeries series) {
        this.seriesList.add(series);
    }

    public void clear() {
        this.seriesList.clear();
    }

    @Override
    public XYInterpolatedChartDataset createXYInterpolatedChartDataset(XYChartDataset dest) {
        return new DefaultXYInterpolatedChartDataset();
    }

    @Override
    public int getItemCount(int series) {
        return this.seriesList.get(series).getItemCount();
    }

    @Override
    public XYChartSeries getSeries(int seriesIndex) {
        return this.seriesList.get(seriesIndex);
    }

    @Override
    public int getSeriesCount() {
        return this.seriesList.size();
    }

    @Override
    public String getSeriesName(int series) {
        return this.seriesList.get(series).getName();
    }

    /**
     * The x value of the item at <code>index</code> index in series at <code>series</code> index
     * @param series the series
     * @param index the item in series
     */
    @Override
    public float getX(int series, int index) {
        return this.seriesList.get(series).getX(index);
    }

    /**
     * The upper bound of x value of the bar at <code>index</code> index in series at <code>series</code> index
     */
    @Override
    public float getXEnd(int series, int index) {
        return this.seriesList.get(series).getXEnd(index);
    }

    /**
     * The maximal x value to be displayed
     */
    @Override
    public float getXMax() {
        // A fixed bound takes precedence over the series' values.
        if (!Float.isNaN(xMax)) return xMax;
        return getXMax(seriesList);
    }

    /**
     * The maximal x value for series with <code>seriesIndex</code>
     */
    @Override
    public float getXMax(int seriesIndex) {
        return seriesList.get(seriesIndex).getXMax();
    }

    /**
     * The minimal x value to be displayed
     */
    @Override
    public float getXMin() {
        if (!Float.isNaN(xMin)) return xMin;
        return getXMin(seriesList);
    }

    /**
     * The minimal x value for series with <code>seriesIndex</code>
     */
    @Override
    public float getXMin(int seriesIndex) {
        return seriesList.get(seriesIndex).getXMin();
    }

    /**
     * The lower bound of x value of the bar at <code>index</code> index in series at <code>series</code> index
     */
    @Override
    public float getXStart(int series, int index) {
        return this.seriesList.get(series).getXStart(index);
    }

    /**
     * Returns the backing list itself, so changes to it change this dataset.
     */
    public List<XYChartSeries> getXYChartSeries() {
        return seriesList;
    }

    @Override
    public float getY(int series, int index) {
        return this.seriesList.get(series).getY(index);
    }

    @Override
    public float getYEnd(int series, int index) {
        return this.seriesList.get(series).getYEnd(index);
    }
    /**
     * The maximal y value to be displayed
     */
    @Override
    public float getYMax() {
        if (!Float.isNaN(yMax)) return yMax;
        return getYMax(seriesList);
    }

    /**
     * The maximal y value for series with <code>seriesIndex</code>
     */
    @Override
    public float getYMax(int seriesIndex) {
        return seriesList.get(seriesIndex).getYMax();
    }

    /**
     * The minimal y value to be displayed
     */
    @Override
    public float getYMin() {
        if (!Float.isNaN(yMin)) return yMin;
        return getYMin(seriesList);
    }

    /**
     * The minimal y value for series with <code>seriesIndex</code>
     */
    @Override
    public float getYMin(int seriesIndex) {
        return seriesList.get(seriesIndex).getYMin();
    }

    /**
     * The lower bound of y value of the bar at <code>index</code> index in series at <code>series</code> index
     */
    @Override
    public float getYStart(int series, int index) {
        return this.seriesList.get(series).getYStart(index);
    }

    /**
     * Passing NaN goes back to computing the bound from the series.
     */
    public void setXMax(float max) {
        xMax = max;
    }

    public void setXMin(float min) {
        xMin = min;
    }

    public void setYMax(float max) {
        yMax = max;
    }

    public void setYMin(float min) {
        yMin = min;
    }


    /**
     * Series whose bound is NaN are skipped. An empty list, or one where every series is NaN,
     * returns -Float.MAX_VALUE.
     */
    public static float getXMax(List<? extends XYChartSeries> seriesList) {
        float max = -Float.MAX_VALUE;
        for (XYChartSeries series : seriesList) {
            float seriesMax = series.getXMax();
            if (!Float.isNaN(seriesMax)) max = Math.max(max, seriesMax);
        }
        return max;
    }

    public static float getXMin(List<? extends XYChartSeries> seriesList) {
        // Returns Float.MAX_VALUE when no series has a non-NaN bound, so min is then greater than
        // max.
        float min = Float.MAX_VALUE;
        for (XYChartSeries series : seriesList) {
            float seriesMin = series.getXMin();
            if (!Float.isNaN(seriesMin)) min = Math.min(min, seriesMin);
        }
        return min;
    }

    public static float getYMax(List<? extends XYChartSeries> seriesList) {
        float max = -Float.MAX_VALUE;
        for (XYChartSeries series : seriesList) {
            float seriesMax = series.getYMax();
            if (!Float.isNaN(seriesMax)) max = Math.max(max, seriesMax);
        }
        return max;
    }

    public static float getYMin(List<? extends XYChartSeries> seriesList) {
        float min = Float.MAX_VALUE;
        for (XYChartSeries series : seriesList) {
            float seriesMin = series.getYMin();
            if (!Float.isNaN(seriesMin)) min = Math.min(min, seriesMin);
        }
        return min;
    }
}
