/*
 * Checks that an X-Y series works out each axis range while skipping NaN coordinates, and that
 * autoscaling drops bounds set by hand.
 */
package org.tornenex.genee.chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefaultXYChartSeriesTest {

    @Test
    public void rangeFollowsTheDataSkippingNaN() {
        DefaultXYChartSeries series = new DefaultXYChartSeries("s", 4);
        series.add(1, 5);
        // Only x is NaN here, so the y value of 2 still counts and is the y minimum; likewise the
        // next point gives the x maximum of 3.
        series.add(Float.NaN, 2);
        series.add(3, Float.NaN);
        series.add(-2, 7);
        assertEquals(-2, series.getXMin(), 0);
        assertEquals(3, series.getXMax(), 0);
        assertEquals(2, series.getYMin(), 0);
        assertEquals(7, series.getYMax(), 0);

        series.setXMax(100);
        series.setYMin(0);
        series.autoscaleX();
        series.autoscaleY();
        assertEquals(3, series.getXMax(), 0);
        assertEquals(2, series.getYMin(), 0);
    }
}
