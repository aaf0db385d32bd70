/*
 * Contract for painting one dataset through a coordinate mapper and mapping pixels back to series
 * and item indices, with the tooltip provider and properties supplier it uses.
 */
package org.tornenex.genee.chart;

import java.awt.Graphics2D;

import org.tornenex.genee.heatmap.CoordinateMapper;

public interface ChartRenderer {

    public ChartToolTipProvider getChartToolTipProvider();

    public void setChartToolTipProvider(ChartToolTipProvider toolTipProvider);

    ChartPropertiesSupplier getChartPropertiesSupplier();

    public float getGutter();

    /**
     * Returns the item under pixel (xpix, ypix) within one series.
     */
    public int getItemIndex(GENEEChart chart, CoordinateMapper chartCoordinateMapper,
                            XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int xpix, int ypix) ;

    public int getSeriesIndex(GENEEChart chart, CoordinateMapper chartCoordinateMapper,
                              XYChartDataset chartDataset, int datasetIndex, int xpix, int ypix);

    public void paint(
            XYChartDataset chartDataset,
            int datasetIndex,
            Graphics2D g2,
            CoordinateMapper chartCoordinateMapper);

    public void setChartPropertiesSupplier(ChartPropertiesSupplier chartPropertiesSupplier);
}
