/*
 * Paints every series of an XY dataset as horizontal range bars. paint loops over the series and
 * calls paintRange for each. paintRange first draws two light gray vertical lines at the mapped x
 * minimum and maximum, spanning the mapped y range. It then fills one bar per item from its x
 * start to its x end, centred vertically on its y value, with bar size and color taken from
 * chartPropertiesSupplier. Every position goes through the coordinate mapper into pixels.
 */
package org.tornenex.genee.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.tornenex.genee.heatmap.CoordinateMapper;

/**
 * Draws each item as a horizontal bar from its x start to its x end, between
 * vertical lines at the dataset's x minimum and maximum.
 */
public class RangeRenderer extends AbstractChartRenderer {

    @Override
    public void paint(XYChartDataset chartDataset, int datasetIndex, Graphics2D g2, CoordinateMapper worldCoordinateMapper) {
        int count = chartDataset.getSeriesCount();
        for (int seriesIndex = 0; seriesIndex < count; seriesIndex++) {
            paintRange(chartDataset, datasetIndex, seriesIndex, g2, worldCoordinateMapper);
        }
    }

    /**
     * The boundary lines depend only on dataset-wide extents, so they are redrawn identically for
     * each series.
     */
    private void paintRange(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, Graphics2D g2, CoordinateMapper worldCoordinateMapper) {
        Rectangle2D.Float rect = new Rectangle2D.Float();
        float xpixStart = 0;
        g2.setColor(Color.LIGHT_GRAY);
        float xminPix = worldCoordinateMapper.xToPix(chartDataset.getXMin());
        float ytop = worldCoordinateMapper.yToPix(
                chartDataset.getYMin()
        );
        float ybottom = worldCoordinateMapper.yToPix(
                chartDataset.getYMax()
        );
        Line2D.Float line = new Line2D.Float(
                xminPix,
                ytop,
                xminPix,
                ybottom
        );
        // The same Line2D is drawn once at the x minimum, then reset to the x maximum and drawn
        // again.
        g2.draw(line);
        float xmaxPix = worldCoordinateMapper.xToPix(chartDataset.getXMax());
        line.setLine(xmaxPix, ytop, xmaxPix, ybottom);
        g2.draw(line);
        int nitems = chartDataset.getItemCount(seriesIndex);
        for (int itemIndex = 0; itemIndex < nitems; itemIndex++) {
            float xpixEnd = worldCoordinateMapper.xToPix(chartDataset.getXEnd(seriesIndex, itemIndex));
            float barWidth = chartPropertiesSupplier.getBarSize(chartDataset, datasetIndex, seriesIndex, itemIndex);
            // The item color replaces the light gray used for the boundary lines, so the lines
            // must be drawn before the loop.
            g2.setColor(chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesIndex, itemIndex));
            xpixStart = worldCoordinateMapper.xToPix(chartDataset.getXStart(seriesIndex, itemIndex));
            // Rectangle2D needs a non-negative width, so the bar always starts at the smaller
            // pixel x; for example, a start at 120 and an end at 80 give a rectangle at x 80 with
            // width 40.
            if (xpixEnd < xpixStart) {
                float length = xpixStart - xpixEnd;
                // Subtracting half the bar size centres the bar on the item's y pixel; y 50 with
                // bar size 6 spans 47 to 53.
                rect.setRect(
                        xpixEnd,
                        worldCoordinateMapper.yToPix(chartDataset.getY(seriesIndex, itemIndex)) - barWidth / 2,
                        length,
                        barWidth
                );
            } else {
                float length = xpixEnd - xpixStart;
                rect.setRect(
                        xpixStart,
                        worldCoordinateMapper.yToPix(chartDataset.getY(seriesIndex, itemIndex)) - barWidth / 2,
                        length,
                        barWidth
                );
            }
            g2.fill(rect);
        }
    }

}
