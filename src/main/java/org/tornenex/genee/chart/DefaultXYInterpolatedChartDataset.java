/*
 * Blends two XY datasets into one whose coordinates and ranges move linearly from the source
 * dataset to the destination dataset as the fraction goes from 0 to 1, so a chart can move
 * smoothly between them. Each blended value is computed on demand as source + fraction * (dest -
 * source). Nothing is cached, so changing the source, destination or fraction takes effect on the
 * next read. Point coordinates missing on one side are read as 0, while start/end extents and
 * series names come from the destination alone. Source and destination must both be set before any
 * getter is called.
 */
package org.tornenex.genee.chart;

public class DefaultXYInterpolatedChartDataset implements XYInterpolatedChartDataset {
    protected XYChartDataset dest;
    /**
     * Blend weight: 0 (the default) yields source values and 1 yields destination values. It is
     * not clamped, so values outside 0..1 extrapolate past either end.
     */
    protected float fraction;
    protected XYChartDataset source;

    /**
     * Leaves source and destination null, so setSource and setDestination must be called before
     * any value is read.
     */
    public DefaultXYInterpolatedChartDataset() {
    }

    public DefaultXYInterpolatedChartDataset(XYChartDataset source, XYChartDataset dest) {
        this.source = source;
        this.dest = dest;
    }

    @Override
    public XYChartDataset getDestination() {
        return dest;
    }

    public float getFraction() {
        return fraction;
    }

    @Override
    public int getItemCount(int series) {
        // Counts items on whichever side has more, so a series that grows or shrinks still shows
        // every point during the blend. A series index past one side's series count counts as 0
        // items on that side.
        return Math.max(series < source.getSeriesCount() ? source.getItemCount(series) : 0,
                series < dest.getSeriesCount() ? dest.getItemCount(series) : 0);
    }

    @Override
    public int getSeriesCount() {
        // Series count is taken from the source only, so series that exist only in the destination
        // are not reported.
        return source.getSeriesCount();
    }

    @Override
    public String getSeriesName(int series) {
        // Names come from the destination so labels show the target state; a series beyond the
        // destination's count gets an empty name.
        return series < dest.getSeriesCount() ? dest.getSeriesName(series) : "";
    }

    public XYChartDataset getSource() {
        return source;
    }

    @Override
    public float getX(int series, int index) {
        // Example: fraction 0.25, source x 10 and dest x 30 give 10 + 0.25 * 20 = 15. A point
        // present on only one side is blended to or from 0 through _getX.
        return _getX(source, series, index) + fraction * (_getX(dest, series, index) - _getX(source, series, index));
    }

    @Override
    public float getXEnd(int series, int index) {
        // Extents are not interpolated: they come straight from the destination, or are 0 past its
        // last item.
        return index < dest.getItemCount(series) ? dest.getXEnd(series, index) : 0f;
    }

    @Override
    public float getXMax() {
        // Global and per-series ranges use the same linear blend, so axes rescale in step with the
        // points.
        return source.getXMax() + fraction * (dest.getXMax() - source.getXMax());
    }

    @Override
    public float getXMax(int series) {
        return source.getXMax(series) + fraction * (dest.getXMax(series) - source.getXMax(series));
    }

    @Override
    public float getXMin() {
        return source.getXMin() + fraction * (dest.getXMin() - source.getXMin());
    }

    @Override
    public float getXMin(int series) {
        return source.getXMin(series) + fraction * (dest.getXMin(series) - source.getXMin(series));
    }

    @Override
    public float getXStart(int series, int index) {
        return index < dest.getItemCount(series) ? dest.getXStart(series, index) : 0f;
    }

    @Override
    public float getY(int series, int index) {
        return _getY(source, series, index) + fraction * (_getY(dest, series, index) - _getY(source, series, index));
    }

    @Override
    public float getYEnd(int series, int index) {
        return index < dest.getItemCount(series) ? dest.getYEnd(series, index) : 0f;
    }

    @Override
    public float getYMax() {
        return source.getYMax() + fraction * (dest.getYMax() - source.getYMax());
    }

    @Override
    public float getYMax(int series) {
        return source.getYMax(series) + fraction * (dest.getYMax(series) - source.getYMax(series));
    }

    @Override
    public float getYMin() {
        return source.getYMin() + fraction * (dest.getYMin() - source.getYMin());
    }

    @Override
    public float getYMin(int series) {
        return source.getYMin(series) + fraction * (dest.getYMin(series) - source.getYMin(series));
    }

    @Override
    public float getYStart(int series, int index) {
        return index < dest.getItemCount(series) ? dest.getYStart(series, index) : 0f;
    }

    @Override
    public void setDestination(XYChartDataset dest) {
        this.dest = dest;
    }

    @Override
    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

    @Override
    public void setSource(XYChartDataset source) {
        this.source = source;
    }

    private float _getX(XYChartDataset d, int series, int index) {
        // Returns 0 instead of reading out of range when the series or item does not exist in d,
        // which lets getX and getY blend datasets of different sizes.
        return series < d.getSeriesCount() && index < d.getItemCount(series) ? d.getX(series, index) : 0;
    }

    private float _getY(XYChartDataset d, int series, int index) {
        return series < d.getSeriesCount() && index < d.getItemCount(series) ? d.getY(series, index) : 0;
    }
}
