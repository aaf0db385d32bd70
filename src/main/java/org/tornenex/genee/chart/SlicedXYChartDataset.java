package org.tornenex.genee.chart;

/**
 * The dataset is a window onto consecutive items of another dataset.
 */
public class SlicedXYChartDataset implements XYChartDataset {

    private XYChartDataset chartDataset;
    private int itemStartIndex;
    private int nitems;

    /**
     * Constructs an instance of this class that provides a slice of data from the given chart dataset, starting at the given
     * start index and has the given number of items. Item indices passed to the per-item methods are relative to the slice;
     * series and range methods delegate to the whole dataset.
     * @param chartDataset
     * @param itemStartIndex
     * @param nitems
     */
    public SlicedXYChartDataset(XYChartDataset chartDataset, int itemStartIndex, int nitems) {
        this.chartDataset = chartDataset;
        this.itemStartIndex = itemStartIndex;
        this.nitems = nitems;
    }

    /**
     * Every series reports the same count. The caller must keep itemStartIndex + nitems within
     * each series of the wrapped dataset.
     */
    public int getItemCount(int series) {
        return nitems;
    }

    public int getSeriesCount() {
        return chartDataset.getSeriesCount();
    }

    public String getSeriesName(int series) {
        return chartDataset.getSeriesName(series);
    }

    /**
     * Slice indices are offset into the wrapped dataset. With a start of 10, index 2 reads item
     * 12.
     */
    public float getX(int series, int index) {
        return chartDataset.getX(series, index + itemStartIndex);
    }

    public float getXEnd(int series, int index) {
        return chartDataset.getXEnd(series, index + itemStartIndex);
    }

    /**
     * Bounds come from the whole dataset, not the slice, so a sliced chart keeps the same axes as
     * the full one.
     */
    public float getXMax() {
        return chartDataset.getXMax();
    }

    public float getXMax(int series) {
        return chartDataset.getXMax(series);
    }

    public float getXMin() {
        return chartDataset.getXMin();
    }

    public float getXMin(int series) {
        return chartDataset.getXMin(series);
    }

    public float getXStart(int series, int index) {
        return chartDataset.getXStart(series, index + itemStartIndex);
    }

    public float getY(int series, int index) {
        return chartDataset.getY(series, index + itemStartIndex);
    }

    public float getYEnd(int series, int index) {
        return chartDataset.getYEnd(series, index + itemStartIndex);
    }

    public float getYMax() {
        return chartDataset.getYMax();
    }

    public float getYMax(int series) {
        return chartDataset.getYMax(series);
    }

    public float getYMin() {
        return chartDataset.getYMin();
    }

    public float getYMin(int series) {
        return chartDataset.getYMin(series);
    }

    public float getYStart(int series, int index) {
        return chartDataset.getYStart(series, index + itemStartIndex);
    }

}
