/*
 * Base chart renderer holding a properties supplier and a tool tip provider, each with a default
 * that can be replaced through its setter. Hit testing of items and series is handed to ChartUtil,
 * with item lookup using whichever properties supplier is current, so a subclass or caller that
 * swaps the supplier changes both painting and hit testing. The gutter is zero unless a subclass
 * overrides it.
 */
package org.tornenex.genee.chart;

import org.tornenex.genee.chart.grid.ChartUtil;
import org.tornenex.genee.heatmap.CoordinateMapper;

public abstract class AbstractChartRenderer implements ChartRenderer
{
    /**
     * Supplies bar sizes and item colors to subclasses; by default a
     * DefaultChartPropertiesSupplier.
     */
    protected ChartPropertiesSupplier chartPropertiesSupplier = new DefaultChartPropertiesSupplier();
    /**
     * Default tool tips come from SeriesNameToolTipProvider.
     */
    protected ChartToolTipProvider chartToolTipProvider = new SeriesNameToolTipProvider();

    protected AbstractChartRenderer()
    {
        // Do nothing
    }

    public ChartPropertiesSupplier getChartPropertiesSupplier()
    {
        return chartPropertiesSupplier;
    }

    public ChartToolTipProvider getChartToolTipProvider()
    {
        return chartToolTipProvider;
    }

    /**
     * Gutter in pixels.
     *
     * @return gutter in pixels.
     */
    public float getGutter()
    {
        return 0; // No gutter by default
    }

    /**
     * Finds the item at a pixel position using the current properties supplier and coordinate
     * mapper.
     */
    public int getItemIndex(GENEEChart chart, CoordinateMapper chartCoordinateMapper, XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int xpix, int ypix)
    {
        return ChartUtil.findItemIndex(
                chartPropertiesSupplier,
                chartCoordinateMapper,
                chartDataset,
                datasetIndex,
                seriesIndex,
                xpix,
                ypix);
    }

    /**
     * Finds the series at a pixel position through ChartUtil from the chart, mapper and dataset.
     */
    public int getSeriesIndex(GENEEChart chart, CoordinateMapper chartCoordinateMapper, XYChartDataset chartDataset, int datasetIndex, int x, int y)
    {
        return ChartUtil.getSeriesIndex(chart, chartCoordinateMapper, chartDataset, x, y);
    }

    public void setChartPropertiesSupplier(ChartPropertiesSupplier chartPropertiesSupplier)
    {
        this.chartPropertiesSupplier = chartPropertiesSupplier;
    }

    public void setChartToolTipProvider(ChartToolTipProvider chartToolTipProvider)
    {
        this.chartToolTipProvider = chartToolTipProvider;
    }
}
