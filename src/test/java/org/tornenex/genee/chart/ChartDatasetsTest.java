package org.tornenex.genee.chart;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

/**
 * The series the chart grid builds for one cell of X-Y, histogram and box plots, from a slice of
 * the dataset as ConvertToXYChart, ConvertToHistogramChart and ConvertToBoxplot take it.
 */
public class ChartDatasetsTest {

    private static final Dataset DATASET = new RowMajorArray2DDataset("d", new float[][]{
            {1, 2, 3, 4},
            {0, 8, Float.NaN, 6},
            {10, 20, 30, 40}});

    /**
     * An X-Y row plot: the selected columns are the points, one row gives x and another y.
     */
    @Test
    public void xyRowPlotPairsTwoRowsOverTheSelectedColumns() {
        Dataset cell = DatasetUtil.transposeView(DatasetUtil.sliceView(DATASET, null, new int[]{0, 1, 3}));
        DatasetBackedXYChartSeries series = new DatasetBackedXYChartSeries(
                DatasetUtil.sliceView(cell, null, new int[]{0}), DatasetUtil.sliceView(cell, null, new int[]{2}), "");
        assertEquals(3, series.getItemCount());
        assertEquals(4, series.getX(2), 0);
        assertEquals(40, series.getY(2), 0);
        assertEquals(1, series.getXMin(), 0);
        assertEquals(4, series.getXMax(), 0);
        assertEquals(10, series.getYMin(), 0);
        assertEquals(40, series.getYMax(), 0);
    }

    /**
     * Equal-width bins over the cell's range; NaN is left out and the maximum falls in the last
     * bin.
     */
    @Test
    public void histogramCountsEveryValueOfTheCellInOneBin() {
        Dataset cell = DatasetUtil.sliceView(DATASET, new int[]{0, 1}, null);
        DefaultHistogramChartSeries series = DefaultHistogramChartSeries.createInstance(cell, 4, Float.NaN, Float.NaN);
        assertEquals(4, series.getItemCount());
        assertEquals(2, series.getBinSize(), 0);
        float[] counts = new float[4];
        for (int i = 0; i < 4; i++) {
            counts[i] = series.getY(i);
        }
        assertEquals(Arrays.toString(new float[]{2, 2, 1, 2}), Arrays.toString(counts));
        assertEquals(6, series.getX(3), 0);
        assertEquals(8, series.getXEnd(3), 0);
        assertEquals(2, series.getYMax(), 0);
    }

    /**
     * One box over all values of the cell: far values become outliers and the whiskers end at
     * the last values inside the fences.
     */
    @Test
    public void boxPlotSummarisesTheCellWithOutliersBeyondTheFences() {
        Dataset d = new RowMajorArray2DDataset("d", new float[][]{{1, 2, 3}, {4, 5, 6}, {7, 8, 100}});
        DefaultBoxPlotChartSeries series = new DefaultBoxPlotChartSeries("Boxplot", 1);
        series.addItem(null, DatasetUtil.asFloatList(DatasetUtil.sliceView(d, null, null)));
        DefaultBoxPlotChartDataset dataset = new DefaultBoxPlotChartDataset();
        dataset.addSeries(series);
        assertEquals(5, dataset.getMedian(0, 0), 0);
        assertEquals(136 / 9f, dataset.getMean(0, 0), 1e-4);
        assertEquals(1, dataset.getLowerAdjacentValue(0, 0), 0);
        assertEquals(8, dataset.getUpperAdjacentValue(0, 0), 0);
        assertEquals(1, dataset.getUpperOutliers(0, 0).size());
        assertEquals(100, dataset.getUpperOutliers(0, 0).getValue(0), 0);
        assertEquals(0, dataset.getLowerOutliers(0, 0).size());
    }
}
