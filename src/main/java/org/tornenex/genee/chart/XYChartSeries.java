/*
 * One series of chart data: indexed items with x, y and start and end values, plus the series'
 * extents and name.
 */
package org.tornenex.genee.chart;

/**
 * Data for an XYChart.
 */
public interface XYChartSeries {

    float getX(int index);

    float getXMax();

    float getXMin();

    float getY(int index);

    float getYStart(int index);

    float getYEnd(int index);

    float getXStart(int index);

    float getXEnd(int index);

    float getYMax();

    float getYMin();

    int getItemCount();

    String getName();

}
