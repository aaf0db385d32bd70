/*
 * Chart data organised as series of indexed items, with per-item values and overall and per-series
 * extents.
 */
package org.tornenex.genee.chart;

/**
 * Supplies data for an XYChart.
 */
public interface XYChartDataset {

    int getItemCount(int series);

    int getSeriesCount();

    String getSeriesName(int series);

    float getX(int series, int index);

    float getXEnd(int series, int index);

    float getXMax();

    float getXMax(int series);

    float getXMin();

    float getXMin(int series);

    /**
     * Start and end give an item's extent; RangeRenderer draws each bar from getXStart to getXEnd.
     */
    float getXStart(int series, int index);

    float getY(int series, int index);

    float getYEnd(int series, int index);

    float getYMax();

    float getYMax(int series);

    float getYMin();

    float getYMin(int series);

    float getYStart(int series, int index);

}
