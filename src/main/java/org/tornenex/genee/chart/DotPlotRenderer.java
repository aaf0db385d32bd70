/*
 * Renders every series of an XY dataset as unconnected points. Each item's world x/y is mapped to
 * pixels through the coordinate mapper, the graphics colour is set to the item's colour, and
 * LineAndShapeRenderer.paintSinglePoint fills the item's shape, including the selection ring.
 * Sizes, shapes, colours and the gutter all come from the chart properties supplier.
 */
package org.tornenex.genee.chart;

import java.awt.Color;
import java.awt.Graphics2D;

import org.tornenex.genee.heatmap.CoordinateMapper;

public class DotPlotRenderer extends AbstractChartRenderer {

    @Override
    public float getGutter() {
        // Points are drawn in every case here, so the supplier's gutter is reserved
        // unconditionally.
        return chartPropertiesSupplier.getGutter();
    }

    @Override
    public void paint(XYChartDataset chartDataset, int datasetIndex, Graphics2D g2, CoordinateMapper worldCoordinateMapper) {

        int nseries = chartDataset.getSeriesCount();
        for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
            paintPoints(g2, worldCoordinateMapper, chartDataset, datasetIndex, seriesIndex);
        }
    }

    private void paintPoints(Graphics2D g2, CoordinateMapper worldCoordinateMapper, XYChartDataset chartDataset, int datasetIndex, int seriesIndex) {

        int nitems = chartDataset.getItemCount(seriesIndex);
        for (int itemIndex = 0; itemIndex < nitems; itemIndex++) {
            float y = chartDataset.getY(seriesIndex, itemIndex);
            float x = chartDataset.getX(seriesIndex, itemIndex);
            float xpix = worldCoordinateMapper.xToPix(x);
            float ypix = worldCoordinateMapper.yToPix(y);
            // The colour must be set first because paintSinglePoint fills with the current paint.
            Color itemColor = chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesIndex, itemIndex);
            g2.setColor(itemColor);
            LineAndShapeRenderer.paintSinglePoint(
                    chartPropertiesSupplier,
                    g2,
                    xpix,
                    ypix,
                    chartDataset,
                    datasetIndex,
                    seriesIndex,
                    itemIndex);
        }

    }
}
