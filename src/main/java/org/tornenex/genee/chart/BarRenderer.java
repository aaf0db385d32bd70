/*
 * Paints the series of a chart dataset as bars, either vertical or horizontal as set by
 * setHorizontal. Vertical bars are drawn item by item, with series in the order ChartUtil gives
 * for each item, and may be stacked so that each bar starts where the previous one ended.
 * Horizontal bars are drawn one series at a time, either from a common baseline or, in range mode,
 * from each item's own start value, with gray lines marking the x range. Bar sizes and colors come
 * from the inherited properties supplier.
 */
package org.tornenex.genee.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.tornenex.genee.chart.grid.ChartUtil;
import org.tornenex.genee.heatmap.CoordinateMapper;

public class BarRenderer extends AbstractChartRenderer
{
    /**
     * False by default, so paint uses the vertical path until setHorizontal(true) is called.
     */
    private boolean horizontal; // Horizontal bars or not
    private boolean rangeChart;
    private boolean sumValues;

    /**
     * @param sumValues If true values of series are stacked on top of each other
     */
    public BarRenderer(boolean sumValues)
    {
        this.sumValues = sumValues;
    }

    public int getItemIndex(GENEEChart chart, CoordinateMapper chartCoordinateMapper, XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int xpix, int ypix)
    {
        return ChartUtil.findSortedBarItemIndex(
                chartPropertiesSupplier,
                chartCoordinateMapper,
                chartDataset,
                datasetIndex,
                seriesIndex,
                xpix,
                ypix);
    }

    public void paint(XYChartDataset chartDataset, int datasetIndex, Graphics2D g2, CoordinateMapper worldCoordinateMapper)
    {
        if (!horizontal)
        {
            paintVertical(chartDataset, datasetIndex, g2, worldCoordinateMapper);
        } else
        {
            int nseries = chartDataset.getSeriesCount();
            for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++)
            {
                paintNoStackHorizontalBars(g2, worldCoordinateMapper, chartDataset, datasetIndex, seriesIndex, rangeChart);
            }
        }
    }

    public void setHorizontal(boolean b)
    {
        horizontal = b;
    }

    protected void paintVertical(XYChartDataset chartDataset, int datasetIndex, Graphics2D g2, CoordinateMapper worldCoordinateMapper)
    {
        Rectangle2D.Float rect = new Rectangle2D.Float();

        float ymin = chartDataset.getYMin();
        // The baseline is clamped to zero, so bars of data that is all positive still start at
        // zero.
        if (ymin < 0) ymin = 0;
        float yminPix = worldCoordinateMapper.yToPix(ymin);
        // The item count is taken from series 0, so every series is expected to have at least that
        // many items.
        int itemCount = chartDataset.getItemCount(0);

        // Scratch array reused for every item when computing the series paint order.
        float[] values = new float[chartDataset.getSeriesCount()];

        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
        {
            int[] seriesPaintOrder = ChartUtil.getSeriesPaintOrder(chartDataset, itemIndex, values, true);

            // Each bar spans from the previous bar's top to its own top; stacking values 2 then 3
            // gives spans 0 to 2 and 2 to 5.
            float itemSum = 0;
            float previousYPix = yminPix;
            int nseries = chartDataset.getSeriesCount();

            for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++)
            {
                float value = chartDataset.getY(seriesPaintOrder[seriesIndex], itemIndex);
                // Missing values are skipped and leave the previous bar top unchanged.
                if (Float.isNaN(value))
                    continue;

                float y = value;
                if (sumValues)
                {
                    itemSum += value;
                    y = itemSum;
                }

                float xpix = worldCoordinateMapper.xToPix(chartDataset.getX(seriesPaintOrder[seriesIndex], itemIndex));

                // If bars are summed than bar size is adjusted by length of series item
                // along X axes. Otherwise bar rect is defined by bar size property.
                float barWidth;
                // Stacked bars are as wide as the item's x start to x end span in pixels;
                // otherwise the supplier's bar size is used.
                if (sumValues)
                {
                    float xpix0 = worldCoordinateMapper.xToPix(chartDataset.getXStart(seriesPaintOrder[seriesIndex], itemIndex));
                    float xpix1 = worldCoordinateMapper.xToPix(chartDataset.getXEnd(seriesPaintOrder[seriesIndex], itemIndex));
                    barWidth = xpix1 - xpix0;
                } else
                {
                    barWidth = chartPropertiesSupplier.getBarSize(chartDataset, datasetIndex, seriesPaintOrder[seriesIndex], itemIndex);
                }

                float ypixBarTop = worldCoordinateMapper.yToPix(y);

                g2.setColor(chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesPaintOrder[seriesIndex], itemIndex));

                // Taking the absolute height and the smaller y keeps the rectangle valid whichever
                // of the two tops lies higher on screen.
                float height = Math.abs(previousYPix - ypixBarTop);
                float rectY = previousYPix >= ypixBarTop ? ypixBarTop : previousYPix;
                // Bars are centered on the item's x pixel.
                rect.setRect(xpix - barWidth / 2, rectY, barWidth, height);
                g2.fill(rect);
                previousYPix = ypixBarTop;
            }
        }
    }

    private void paintNoStackHorizontalBars(Graphics2D g2, CoordinateMapper worldCoordinateMapper, XYChartDataset chartDataset, int datasetIndex, int seriesIndex, boolean isRangeChart)
    {
        Rectangle2D.Float rect = new Rectangle2D.Float();
        if (chartDataset.getSeriesCount() == 0)
            return;
        float xpixStart = 0;
        // Non-range bars grow from a common baseline at the data's x minimum, clamped to zero.
        if (!isRangeChart)
        {
            float x0 = chartDataset.getXMin();
            if (x0 < 0)
                x0 = 0;
            xpixStart = worldCoordinateMapper.xToPix(x0);
        } else
        {
            // Draw range
            g2.setColor(Color.LIGHT_GRAY);
            // Range mode draws gray vertical lines at the x minimum and maximum across the y
            // range.
            float xminPix = worldCoordinateMapper.xToPix(chartDataset.getXMin());
            float ytop = worldCoordinateMapper.yToPix(chartDataset.getYMin());
            float ybottom = worldCoordinateMapper.yToPix(chartDataset.getYMax());
            Line2D.Float line = new Line2D.Float(xminPix, ytop, xminPix, ybottom);
            g2.draw(line);

            float xmaxPix = worldCoordinateMapper.xToPix(chartDataset.getXMax());
            line.setLine(xmaxPix, ytop, xmaxPix, ybottom);
            g2.draw(line);
        }

        int nitems = chartDataset.getItemCount(seriesIndex);

        for (int itemIndex = 0; itemIndex < nitems; itemIndex++)
        {

            float end = chartDataset.getXEnd(seriesIndex, itemIndex);
            // Items with no end value draw no bar.
            if (Float.isNaN(end))
                continue;

            float xpixEnd = worldCoordinateMapper.xToPix(end);

            float barWidth = chartPropertiesSupplier.getBarSize(chartDataset, datasetIndex, seriesIndex, itemIndex);

            g2.setColor(chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesIndex, itemIndex));

            if (isRangeChart)
            {
                // In range mode each bar starts at its own item's x start rather than the common
                // baseline.
                xpixStart = worldCoordinateMapper.xToPix(chartDataset.getXStart(seriesIndex, itemIndex));
            }
            // When the end lies left of the start, the rectangle begins at the end so its width
            // stays positive.
            if (xpixEnd < xpixStart)
            {
                float length = xpixStart - xpixEnd;
                rect.setRect(
                        xpixEnd,
                        worldCoordinateMapper.yToPix(chartDataset.getY(seriesIndex, itemIndex)) - barWidth / 2,
                        length,
                        barWidth);
            } else
            {
                float length = xpixEnd - xpixStart;
                rect.setRect(
                        xpixStart,
                        worldCoordinateMapper.yToPix(chartDataset.getY(seriesIndex, itemIndex)) - barWidth / 2,
                        length,
                        barWidth);
            }
            g2.fill(rect);
        }
    }
}
