/*
 * Lets one x position carry several y values, returned as a float list.
 */
package org.tornenex.genee.chart;

import org.tornenex.genee.matrix.FloatList;

public interface MultiYValueXYChartDataset extends XYChartDataset {

    FloatList getYValues(int series, int index);
}
