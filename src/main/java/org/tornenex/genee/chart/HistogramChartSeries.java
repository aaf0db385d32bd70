/*
 * Adds a bin width to an XY chart series for histogram bars.
 */
package org.tornenex.genee.chart;

public interface HistogramChartSeries extends XYChartSeries {

    float getBinSize();

}
