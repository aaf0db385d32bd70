/*
 * Draws a histogram for each grid cell with a BarRenderer. When the grid has a color-by vector,
 * DatasetSplitter breaks the cell's data into one dataset per group, and each group is binned into
 * its own series. All series share one value range, so their bins line up, and the y maximum
 * becomes the largest summed count at any bin. Without a color-by vector the whole slice becomes a
 * single series. The bin count is the only property; customize works out its own range, and the
 * xmin/xmax fields are only stored and returned.
 */
package org.tornenex.genee.chart.grid;

import java.util.Arrays;
import java.util.List;

import org.tornenex.genee.chart.Axis;
import org.tornenex.genee.chart.BarRenderer;
import org.tornenex.genee.chart.ChartPropertiesSupplier;
import org.tornenex.genee.chart.ChartToolTipProvider;
import org.tornenex.genee.chart.DefaultHistogramChartSeries;
import org.tornenex.genee.chart.DefaultXYChartDataset;
import org.tornenex.genee.chart.GENEEChart;
import org.tornenex.genee.chart.XYChartDataset;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.OrientedVector;

public class ConvertToHistogramChart implements ConvertToChart {

    private float xmin = Float.NaN;
    private float xmax = Float.NaN;
    /**
     * Set through setProperty or setNumberOfBins and carried over by copy.
     */
    private int numberOfBins = 100;
    public static final String NUMBER_OF_BINS_PROPERTY = "numberOfBins";

    private ChartGrid chartGrid;

    /**
     * Only the bin count is copied; the copy needs init before customize, and its xmin/xmax start
     * at NaN.
     */
    public ConvertToChart copy() {
        ConvertToHistogramChart copy = new ConvertToHistogramChart();
        copy.numberOfBins = numberOfBins;
        return copy;
    }

    public void dispose() {
    }

    public void customize(GENEEChart chartPanel, Dataset modelDataset, int[] gridRowIndices, int[] gridColumnIndices, int rowIndex, int columnIndex) {
        BarRenderer renderer = new BarRenderer(true);
        // Requires init to have run, since chartGrid is dereferenced here.
        chartGrid.setProperties(chartPanel, renderer);
        chartPanel.setChartRenderer(renderer);

        final ChartPropertiesSupplier chartPropertiesSupplier = renderer.getChartPropertiesSupplier();
        final List<Dataset> datasets;
        if (chartGrid.getColorByVector() != null) {
            OrientedVector colorByVector = chartGrid.getColorByVector();
            DatasetSplitter splitter = new DatasetSplitter(colorByVector,
                    modelDataset,
                    gridRowIndices,
                    gridColumnIndices,
                    rowIndex,
                    columnIndex,
                    chartGrid);
            // The supplier takes the splitter's vector rather than the grid's, and colors per
            // series, so each group's series is colored as one unit.
            chartPropertiesSupplier.setColorByVector(splitter.getVector());
            chartPropertiesSupplier.setColorModel(chartGrid.getColorModel(colorByVector.isRowVector()));
            chartPropertiesSupplier.setColorBySeries(true);
            datasets = splitter.getDatasets();
        } else {
            chartPropertiesSupplier.setColorByVector(null);
            // A one-element list lets the range and binning loops below treat both branches alike.
            datasets = Arrays.asList(new Dataset[]{DatasetUtil.sliceView(modelDataset, gridRowIndices, gridColumnIndices)});
        }

        // The range starts inverted so the first dataset's extremes replace it, and it spans every
        // dataset; groups covering 0..4 and 2..10 are therefore both binned over 0..10.
        float xmin = Float.MAX_VALUE;
        float xmax = -Float.MAX_VALUE;
        for (Dataset d : datasets) {
            xmin = Math.min(xmin, DatasetUtil.min(d));
            xmax = Math.max(xmax, DatasetUtil.max(d));
        }

        DefaultXYChartDataset chartDataset = new DefaultXYChartDataset();
        for (Dataset d : datasets) {
            DefaultHistogramChartSeries series = DefaultHistogramChartSeries.createInstance(d, numberOfBins, xmin, xmax);
            chartDataset.addSeries(series);
        }

        // Sums each bin's counts over all series and keeps the largest, e.g. bins with counts 3+5
        // and 4+2 give ymax 8, so the y range covers the combined counts rather than just the
        // tallest single series.
        if (chartGrid.getColorByVector() != null && chartDataset.getSeriesCount() > 0) {
            // find Ymax
            float ymax = -Float.MAX_VALUE;
            // Item count is read from series 0; every series was created with the same bin count
            // and range.
            int nitems = chartDataset.getSeries(0).getItemCount();
            for (int itemIndex = 0; itemIndex < nitems; itemIndex++) {
                float sum = 0f;
                int nseries = chartDataset.getSeriesCount();
                for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
                    float occurences = chartDataset.getY(seriesIndex, itemIndex);
                    sum += occurences;
                }
                ymax = Math.max(ymax, sum);
            }
            chartDataset.setYMax(ymax);
        }

        chartPanel.setChartDataset(chartDataset);

        // The tooltip shows only the formatted y value (the bin count) of the hovered bar.
        renderer.setChartToolTipProvider(new ChartToolTipProvider() {

            public String getToolTipText(XYChartDataset chartDataset, int seriesIndex, int itemIndex) {
                StringBuilder tooltip = new StringBuilder();
                tooltip.append(Formatter.format(chartDataset.getY(seriesIndex, itemIndex)));
                return tooltip.toString();
            }
        });
    }

    public int getNumberOfBins() {
        return numberOfBins;
    }

    public float getXMax() {
        return xmax;
    }

    public float getXMin() {
        return xmin;
    }

    public void init(ChartGrid chartGrid) {
        this.chartGrid = chartGrid;
    }

    public void setNumberOfBins(int numberOfBins) {
        this.numberOfBins = numberOfBins;
    }

    public void setXMax(float xmax) {
        this.xmax = xmax;
    }

    public void setXMin(float xmin) {
        this.xmin = xmin;
    }

    public void setProperty(String property, Object value) {
        if (NUMBER_OF_BINS_PROPERTY.equals(property)) {
            // The value is unboxed as an Integer, so it must be a non-null Integer.
            this.numberOfBins = (Integer) value;
        }
    }

    @Override
    public void customizeXAxis(Axis axis, GENEEChart[][] chartPanelMatrix, int columnINdex) {
        axis.setHorizontalLabelsRotated(false);
    }

    @Override
    public void customizeYAxis(Axis axis, GENEEChart[][] chartPanelMatrix, int rowIndex) {
        // Integer ticks suit the y values, which are bin counts.
        axis.setIntegerTicks(true);
    }

    @Override
    public boolean isXAxisVisible() {
        return true;
    }

    public boolean isSizeBySupported() {
        return false;
    }

    public boolean isShapeBySupported() {
        return false;
    }
}
