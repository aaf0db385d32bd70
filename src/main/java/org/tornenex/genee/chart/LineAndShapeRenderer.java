/*
 * Draws an XY dataset in one of three modes chosen by boolean flags: connected lines (optionally
 * with a marker at each point), bare points, or filled areas down to y = 0. paint checks the flags
 * in that order and draws only the first one that is on, so lines take priority over points, and
 * polygons are drawn only when both are off. Item colours, strokes, sizes, shapes and selection
 * state all come from the chart properties supplier. The static paintSinglePoint places and fills
 * one marker and is shared with DotPlotRenderer. Flags are read and written by name through
 * getProperty and setProperty.
 */
package org.tornenex.genee.chart;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import org.tornenex.genee.chart.grid.ChartUtil;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.matrix.FloatList;

public class LineAndShapeRenderer extends AbstractChartRenderer {

    /**
     * Property names accepted by getProperty and setProperty; setProperty ignores any other name
     * and getProperty reads it as false.
     */
    public final static String LINES = "lines";

    public final static String POINTS = "points";

    public final static String POLYGONS = "polygons";

    /**
     * By default, lines are drawn with markers and polygons are off.
     */
    private boolean lines = true;

    private boolean points = true;

    private boolean polygons = false;

    @Override
    public float getGutter() {
        // Markers need room at the plot edges only when points are drawn; otherwise no gutter is
        // reserved.
        return points ? chartPropertiesSupplier.getGutter() : 0;
    }

    public boolean getProperty(String property) {
        if (LINES.equals(property)) {
            return lines;
        } else if (POINTS.equals(property)) {
            return points;
        } else if (POLYGONS.equals(property)) {
            return polygons;
        }
        return false;
    }

    @Override
    public void paint(XYChartDataset chartDataset, int datasetIndex, Graphics2D g2, CoordinateMapper worldCoordinateMapper) {

        // When lines are on, the points flag is passed down so markers are drawn in the same pass
        // as the segments rather than in a second loop.
        if (lines) {
            int nseries = chartDataset.getSeriesCount();
            for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
                paintLines(g2, worldCoordinateMapper, chartDataset, datasetIndex, seriesIndex, points);
            }
        } else if (points) {
            int nseries = chartDataset.getSeriesCount();
            for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
                paintPoints(g2, worldCoordinateMapper, chartDataset, datasetIndex, seriesIndex);
            }
        } else if (polygons) {
            // Polygons handle all series in one call because series are interleaved per item to
            // control paint order.
            paintPolygons(chartDataset, datasetIndex, g2, worldCoordinateMapper);
        }
    }

    public void setProperty(String property, boolean visible) {
        if (LINES.equals(property)) {
            lines = visible;
        } else if (POINTS.equals(property)) {
            points = visible;
        } else if (POLYGONS.equals(property)) {
            polygons = visible;
        }
    }

    private void paintLines(
            Graphics2D g2,
            CoordinateMapper worldCoordinateMapper,
            XYChartDataset chartDataset,
            int datasetIndex,
            int seriesIndex,
            boolean paintPoints) {

        // An empty series draws nothing, and a single item has no segment, so it falls back to
        // drawing its marker.
        if (chartDataset.getItemCount(seriesIndex) == 0) {
            return;
        }

        if (chartDataset.getItemCount(seriesIndex) == 1) {
            paintPoints(g2, worldCoordinateMapper, chartDataset, datasetIndex, seriesIndex);
            return;
        }

        Line2D.Float line = new Line2D.Float();

        // With markers on, segments use the default stroke. Without markers, the series stroke is
        // used, or the per-item stroke when sizes are not set per series.
        Stroke seriesStroke = !paintPoints ?
                chartPropertiesSupplier.getSeriesStroke(chartDataset, datasetIndex, seriesIndex) :
                DefaultChartPropertiesSupplier.DEFAULT_STROKE;
        // Loops over segments, one fewer than the items. Each pass draws the segment from item i
        // to i+1 and the marker at item i. With 4 items, passes 0..2 draw three segments and
        // markers 0..2, and marker 3 is drawn after the loop.
        int nitems = chartDataset.getItemCount(seriesIndex) - 1;
        for (int itemIndex = 0; itemIndex < nitems; itemIndex++) {

            float xpix = worldCoordinateMapper.xToPix(chartDataset.getX(seriesIndex, itemIndex));
            float ypix = worldCoordinateMapper.yToPix(chartDataset.getY(seriesIndex, itemIndex));
            float xpixItemIndexPlusOne = worldCoordinateMapper.xToPix(chartDataset.getX(seriesIndex, itemIndex + 1));
            float ypixItemIndexPlusOne = worldCoordinateMapper.yToPix(chartDataset.getY(seriesIndex, itemIndex + 1));

            Color c = chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesIndex, itemIndex);
            Color colorIndexPlusOne =
                    chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesIndex, itemIndex + 1);
            // The gradient runs from this item's colour at its pixel to the next item's colour at
            // its pixel, so a colour change blends along the segment.
            GradientPaint paint = new GradientPaint(
                    xpix,
                    ypix,
                    c,
                    xpixItemIndexPlusOne,
                    ypixItemIndexPlusOne,
                    colorIndexPlusOne);

            g2.setPaint(paint);
            if (paintPoints) {
                g2.setStroke(seriesStroke);
            } else {
                if (chartPropertiesSupplier.isSizeBySeries()) {
                    g2.setStroke(seriesStroke);
                } else {
                    g2.setStroke(chartPropertiesSupplier.getItemStroke(chartDataset, datasetIndex, seriesIndex, itemIndex));
                }
            }
            line.setLine(xpix, ypix, xpixItemIndexPlusOne, ypixItemIndexPlusOne);
            g2.draw(line);

            // Paint and stroke are reset so the marker is filled solid in the item colour rather
            // than with the gradient.
            g2.setPaint(c);
            g2.setStroke(DefaultChartPropertiesSupplier.DEFAULT_STROKE);
            // Without markers, a selected item still gets its marker so its selection ring stays
            // visible.
            if (paintPoints || chartPropertiesSupplier.isSelected(chartDataset, datasetIndex, seriesIndex, itemIndex)) {
                paintSinglePoint(chartPropertiesSupplier, g2, xpix, ypix, chartDataset, datasetIndex, seriesIndex, itemIndex);
            }
        }

        // The last item is never the start of a segment, so its marker is handled here with the
        // same rule.
        int itemIndex = chartDataset.getItemCount(seriesIndex) - 1;
        if (paintPoints || chartPropertiesSupplier.isSelected(chartDataset, datasetIndex, seriesIndex, itemIndex)) {
            Color itemColor = chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesIndex, itemIndex);
            g2.setColor(itemColor);
            float xpix = worldCoordinateMapper.xToPix(chartDataset.getX(seriesIndex, itemIndex));
            float ypix = worldCoordinateMapper.yToPix(chartDataset.getY(seriesIndex, itemIndex));
            paintSinglePoint(
                    chartPropertiesSupplier,
                    g2,
                    xpix,
                    ypix,
                    chartDataset,
                    datasetIndex,
                    seriesIndex,
                    chartDataset.getItemCount(seriesIndex) - 1);
        }
    }

    private void paintPoints(Graphics2D g2, CoordinateMapper worldCoordinateMapper, XYChartDataset chartDataset, int datasetIndex, int seriesIndex) {

        int nitems = chartDataset.getItemCount(seriesIndex);
        for (int itemIndex = 0; itemIndex < nitems; itemIndex++) {
            float x = chartDataset.getX(seriesIndex, itemIndex);
            float y = chartDataset.getY(seriesIndex, itemIndex);
            float xpix = worldCoordinateMapper.xToPix(x);
            float ypix = worldCoordinateMapper.yToPix(y);
            Color itemColor = chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesIndex, itemIndex);
            g2.setColor(itemColor);
            paintSinglePoint(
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

    private void paintPolygons(XYChartDataset chartDataset, int datasetIndex, Graphics2D g2, CoordinateMapper worldCoordinateMapper) {

        Path2D.Float path = new Path2D.Float();
        // A fixed 1-pixel stroke is used for polygon outlines, independent of the supplier's
        // strokes.
        g2.setStroke(new BasicStroke(1f));

        // Pixel row of y = 0, the baseline that each area trapezoid closes down to.
        float zero = worldCoordinateMapper.yToPix(0);

        Composite composite = g2.getComposite();
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
        // With more than one series, fills are drawn at 20% opacity so overlapping areas stay
        // visible. A single series keeps the current composite, and the original composite is
        // restored at the end.
        g2.setComposite(chartDataset.getSeriesCount() > 1 ? ac : composite);

        // The item count of series 0 sets the loop bound for every series. The loop starts at 1
        // because each polygon spans items i-1 to i.
        int maxItemCount = chartDataset.getItemCount(0);
        float[] values = new float[chartDataset.getSeriesCount()];
        for (int itemIndex = 1; itemIndex < maxItemCount; itemIndex++) {

            // The series order for this item comes from ChartUtil.getSeriesPaintOrder; values is a
            // scratch buffer sized to the series count and reused for every item.
            int[] seriesPaintOrderForItem = ChartUtil.getSeriesPaintOrder(chartDataset, itemIndex, values, false);
            int nseries = chartDataset.getSeriesCount();
            for (int seriesCounter = 0; seriesCounter < nseries; seriesCounter++) {

                int seriesIndex = seriesPaintOrderForItem[seriesCounter];
                path.reset();
                // Each trapezoid takes the colour of its left item.
                Color c = chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesIndex, itemIndex - 1);

                g2.setColor(c);

                float xpix1 = worldCoordinateMapper.xToPix(chartDataset.getX(seriesIndex, itemIndex));
                float ypix1 = worldCoordinateMapper.yToPix(chartDataset.getY(seriesIndex, itemIndex));
                float xpix0 = worldCoordinateMapper.xToPix(chartDataset.getX(seriesIndex, itemIndex - 1));
                float ypix0 = worldCoordinateMapper.yToPix(chartDataset.getY(seriesIndex, itemIndex - 1));
                // Trapezoid: baseline under the left item, up to it, across to the right item,
                // then down to the baseline. It is both drawn and filled, so the outline shows
                // over the translucent fill.
                path.moveTo(xpix0, zero);
                path.lineTo(xpix0, ypix0);
                path.lineTo(xpix1, ypix1);
                path.lineTo(xpix1, zero);
                path.closePath();
                g2.draw(path);
                g2.fill(path);
            }
        }

        g2.setComposite(composite);
    }

    /**
     * Draws one marker for each y value of each item, all at the item's x position and in the
     * item's colour.
     */
    private void paintYPoints(Graphics2D g2, CoordinateMapper worldCoordinateMapper, MultiYValueXYChartDataset chartDataset, int datasetIndex, int seriesIndex) {
        int nitems = chartDataset.getItemCount(seriesIndex);
        for (int itemIndex = 0; itemIndex < nitems; itemIndex++) {
            float xpix = worldCoordinateMapper.xToPix(chartDataset.getX(seriesIndex, itemIndex));
            FloatList ypoints = chartDataset.getYValues(seriesIndex, itemIndex);
            Color itemColor = chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesIndex, itemIndex);
            g2.setColor(itemColor);
            int npoints = ypoints.size();
            for (int i = 0; i < npoints; i++) {
                float ypix = worldCoordinateMapper.yToPix(ypoints.getValue(i));
                paintSinglePoint(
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

    public static void paintSinglePoint(
            ChartPropertiesSupplier chartPropertiesSupplier,
            Graphics2D g2,
            float xpix,
            float ypix,
            XYChartDataset chartDataset,
            int datasetIndex,
            int seriesIndex,
            int itemIndex) {

        // The shape is built at pointSize and shifted by half the size, so a shape spanning
        // 0..pointSize is centred on (xpix, ypix). For example, size 8 at (100, 50) puts the box
        // corner at (96, 46).
        float pointSize = chartPropertiesSupplier.getItemSize(chartDataset, datasetIndex, seriesIndex, itemIndex);
        Shape originalShape = chartPropertiesSupplier.getItemShape(chartDataset, datasetIndex, seriesIndex, itemIndex, pointSize);
        AffineTransform transform = AffineTransform.getTranslateInstance(xpix - pointSize / 2, ypix - pointSize / 2);
        Shape shape = transform.createTransformedShape(originalShape);

        // A selected item first gets a black shape 6 pixels larger (3 per side), so the normal
        // marker filled on top leaves a black ring. The caller's paint and stroke are restored so
        // the final fill uses the item colour.
        if (chartPropertiesSupplier.isSelected(chartDataset, datasetIndex, seriesIndex, itemIndex)) {
            Paint paint = g2.getPaint();
            Stroke stroke = g2.getStroke();
            g2.setColor(Color.BLACK);
            float drawPointSize = pointSize + 6;
            Shape bigShape = chartPropertiesSupplier.getItemShape(chartDataset, datasetIndex, seriesIndex, itemIndex, drawPointSize);
            transform = AffineTransform.getTranslateInstance(xpix - drawPointSize / 2, ypix - drawPointSize / 2);
            Shape drawShape = transform.createTransformedShape(bigShape);
            g2.fill(drawShape);
            g2.setPaint(paint);
            g2.setStroke(stroke);
        }
        // Fills with whatever paint the caller set, which is why every caller sets the item colour
        // before calling.
        g2.fill(shape);
    }
}
