/*
 * Draws a box plot for each item of every series in a box-plot dataset, and maps pixel positions
 * back to items for hit testing. paint walks the series and hands each one to
 * paintBoxPlotVertical. For each item, that method draws a quartile box with dashed whiskers and
 * solid caps, a mean diamond with a standard-deviation bar, a median band and outlier markers.
 * Five visibility flags, switched through setProperty with the string constants, decide which of
 * these parts are drawn. The constructor installs a tooltip provider that reports the same
 * statistics as text.
 */
package org.tornenex.genee.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.tornenex.genee.chart.grid.ChartUtil;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.matrix.FloatList;

public class BoxPlotChartRenderer extends AbstractChartRenderer {

    /**
     * Property names accepted by setProperty; each one toggles one part of every box plot.
     */
    public static final String MEAN = "mean";
    public static final String MEDIAN = "median";
    public static final String OUTLIERS = "outliers";
    public static final String QUANTILES = "quantiles";
    public static final String STANDARD_DEVIATION = "standard.deviation";

    /**
     * The flags start true, so a new renderer draws every part; a change applies to all items
     * painted afterwards.
     */
    private boolean meanVisible = true;
    private boolean medianVisible = true;
    private boolean outliersVisible = true;
    private boolean quantilesVisible = true;
    private boolean standardDeviationVisible = true;

    /**
     * BoxPlotToolTipProvider casts the dataset to BoxPlotChartDataset, just as paint does.
     */
    public BoxPlotChartRenderer() {
        setChartToolTipProvider(new BoxPlotToolTipProvider());
    }


    /**
     * Delegates hit testing to ChartUtil.findSortedBarItemIndex, passing the inherited properties
     * supplier along with the mapper and indices.
     */
    public int getItemIndex(GENEEChart chart, CoordinateMapper chartCoordinateMapper, XYChartDataset chartDataset,
                            int datasetIndex,
                            int seriesIndex, int xpix, int ypix) {
        return ChartUtil.findSortedBarItemIndex(chartPropertiesSupplier, chartCoordinateMapper, chartDataset,
                datasetIndex, seriesIndex, xpix, ypix);
    }

    /**
     * The dataset must be a BoxPlotChartDataset, or the cast throws ClassCastException at the
     * first series; a dataset with no series draws nothing.
     */
    public void paint(XYChartDataset chartDataset, int datasetIndex, Graphics2D g2,
                      CoordinateMapper worldCoordinateMapper) {

        int count = chartDataset.getSeriesCount();
        for (int seriesIndex = 0; seriesIndex < count; seriesIndex++) {
            paintBoxPlotVertical(g2, worldCoordinateMapper, (BoxPlotChartDataset)chartDataset, datasetIndex, seriesIndex);
        }
    }


    /**
     * Compares with equals against the constants, so matching is case sensitive and an unknown or
     * null name changes nothing.
     */
    public void setProperty(String property, boolean visible) {
        if (MEAN.equals(property)) meanVisible = visible;
        else if (MEDIAN.equals(property)) medianVisible = visible;
        else if (OUTLIERS.equals(property)) outliersVisible = visible;
        else if (QUANTILES.equals(property)) quantilesVisible = visible;
        else if (STANDARD_DEVIATION.equals(property)) standardDeviationVisible = visible;
    }

    /**
     * Outlines one 6-pixel marker, shaped by ShapeUtil.getShape(0, 6), for each value in list, all
     * at the box centre xpix.
     */
    private void drawOutliers(Graphics2D g2, CoordinateMapper worldCoordinateMapper, FloatList list, float xpix) {
        int pointSize = 6;
        Shape shape = ShapeUtil.getShape(0, pointSize);
        int npoints = list.size();
        for (int i = 0; i < npoints; i ++) {
            float ypix = worldCoordinateMapper.yToPix(list.getValue(i));
            // pointSize / 2 is integer division giving 3, so a value mapped to (100, 40) has its
            // marker translated to (97, 37).
            AffineTransform transform = AffineTransform.getTranslateInstance(
                    xpix - pointSize / 2, ypix - pointSize / 2);
            g2.draw(transform.createTransformedShape(shape));
        }
    }


    /**
     * Paints each item in the item colour from the properties supplier. The caller's stroke is
     * saved per item and restored after every dashed segment, so solid parts and later items keep
     * it.
     */
    private void paintBoxPlotVertical(Graphics2D g2, CoordinateMapper worldCoordinateMapper,
                                      BoxPlotChartDataset chartDataset,  int datasetIndex, int seriesIndex)
    {
        int size = chartDataset.getItemCount(seriesIndex);
        for (int itemIndex = 0; itemIndex < size; itemIndex++) {

            // Get colors for box plot

            Color itemColor = chartPropertiesSupplier.getItemColor(chartDataset, datasetIndex, seriesIndex, itemIndex);
            g2.setColor(itemColor);

            // Get the box x pos and width

            float barWidth = worldCoordinateMapper.getXPixPerUnit() * 0.80f;
            // Width is 80% of the pixels per x unit, capped at 60: 50 pixels per unit gives 40,
            // while 100 gives 80, which is cut to 60.
            if (barWidth > 60) barWidth = 60;
            float xPix = worldCoordinateMapper.xToPix(itemIndex);
            // With xPix 100 and width 40 the box runs from 80 to 120, and caps a quarter of the
            // width long (10) reach from 90 to 110.
            float xPixStart = xPix - barWidth / 2;
            float xPixEnd = xPix + barWidth / 2;

            // Length of horizontal line to draw lav, uav, etc

            float horizontalLineLength = barWidth / 4;


            // Get the stroke

            Stroke stroke = g2.getStroke();

            // Quartiles

            if (quantilesVisible) {

                {
                    // Draw lines and box for Q1 and Q3

                    float q1 = chartDataset.getQ1(seriesIndex, itemIndex);
                    float q1Pix = worldCoordinateMapper.yToPix(q1);

                    float q3Pix = worldCoordinateMapper.yToPix(chartDataset.getQ3(seriesIndex, itemIndex));

                    // min and abs keep the height non-negative whichever quartile maps higher:
                    // q1Pix 200 and q3Pix 150 give a box at y 150 with height 50.
                    Rectangle2D.Float rect = new Rectangle2D.Float(xPixStart, Math.min(q1Pix, q3Pix),
                            xPixEnd - xPixStart, Math.abs(q1Pix - q3Pix));
                    g2.draw(rect);


                    // Dashed lines for UAV, Q3, Q1, LAV

                    g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1, new float[]{4f}, 0f));

                    // UAV to Q3

                    Line2D.Float line = new Line2D.Float();
                    // The dashed whisker runs from the upper adjacent value to the Q3 edge; one
                    // Line2D is reused for every segment below.
                    float uavPix = worldCoordinateMapper.yToPix(
                            chartDataset.getUpperAdjacentValue(seriesIndex, itemIndex));
                    line.setLine(xPix, uavPix, xPix, q3Pix);
                    g2.draw(line);

                    // Q1 to LAV

                    float lav = chartDataset.getLowerAdjacentValue(seriesIndex, itemIndex);
                    float lavPix = worldCoordinateMapper.yToPix(lav);
                    line.setLine(xPix, q1Pix, xPix, lavPix);
                    g2.draw(line);

                    // Restores the saved stroke so the caps are solid.
                    g2.setStroke(stroke);

                    // Cross lines

                    line.setLine(xPix - horizontalLineLength, lavPix, xPix + horizontalLineLength, lavPix);
                    g2.draw(line);

                    line.setLine(xPix - horizontalLineLength, uavPix, xPix + horizontalLineLength, uavPix);
                    g2.draw(line);

                }
            }


            // Mean

            float stdevxpix = xPixEnd - 4;
            // Computed outside the meanVisible check because the deviation bar starts here too;
            // both sit at stdevxpix, 4 pixels inside the right edge of the box.
            float meanPix = worldCoordinateMapper.yToPix(chartDataset.getMean(seriesIndex, itemIndex));
            if (meanVisible) {

                float pointSize = 10;
                Shape meanShape = ShapeUtil.createDiamond(pointSize);
                // Shifts the filled 10-pixel diamond 5 pixels left and up to centre it on the
                // mean.
                AffineTransform transform = AffineTransform.getTranslateInstance(stdevxpix - pointSize / 2,
                        meanPix - pointSize / 2);
                g2.fill(transform.createTransformedShape(meanShape));

            }

            // Standard deviation
            if (standardDeviationVisible) {

                // Drawn independently of quantilesVisible: dashed lines from the mean to mean plus
                // and to mean minus one standard deviation, each ending in a solid cap as wide as
                // the whisker caps.
                Stroke dashedStroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 0, new float[]{4f}, 0f);
                g2.setStroke(dashedStroke);
                Line2D.Float line = new Line2D.Float();
                float ytop = worldCoordinateMapper.yToPix(chartDataset.getMean(seriesIndex, itemIndex) +
                        chartDataset.getStandardDeviation(seriesIndex, itemIndex));
                line.setLine(stdevxpix, meanPix, stdevxpix, ytop);
                g2.draw(line);

                // Solid for the upper cap, then dashed again for the lower half.
                g2.setStroke(stroke);
                line.setLine(stdevxpix - horizontalLineLength, ytop, stdevxpix + horizontalLineLength, ytop);
                g2.draw(line);

                float ybottom = worldCoordinateMapper.yToPix(chartDataset.getMean(seriesIndex, itemIndex) -
                        chartDataset.getStandardDeviation(seriesIndex, itemIndex));
                line.setLine(stdevxpix, meanPix, stdevxpix, ybottom);
                g2.setStroke(dashedStroke);
                g2.draw(line);

                g2.setStroke(stroke);
                line.setLine(stdevxpix - horizontalLineLength, ybottom, stdevxpix + horizontalLineLength, ybottom);
                g2.draw(line);

            }


            // Median

            if (medianVisible) {

                Rectangle2D.Float rect = new Rectangle2D.Float();
                float medianPix = worldCoordinateMapper.yToPix(chartDataset.getMedian(seriesIndex, itemIndex));
                // The median is a filled band 2 pixels tall across the full box width, with its
                // top edge at the median's pixel y.
                rect.setRect(xPixStart, medianPix, xPixEnd - xPixStart, 2);
                g2.fill(rect);

            }


            // Upper and lower outliers

            if (outliersVisible) {

                // Outliers sit at the box centre, not at stdevxpix.
                drawOutliers(g2, worldCoordinateMapper, chartDataset.getUpperOutliers(seriesIndex, itemIndex), xPix);
                drawOutliers(g2, worldCoordinateMapper, chartDataset.getLowerOutliers(seriesIndex, itemIndex), xPix);

            }
        }
    }
}
