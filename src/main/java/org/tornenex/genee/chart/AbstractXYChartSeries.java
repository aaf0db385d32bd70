package org.tornenex.genee.chart;

/**
 * Base series holding its name and bounds. The bounds start inverted (min at +infinity, max at
 * -infinity) so the first value seen sets both ends. Items are points: start and end equal the value.
 */
public abstract class AbstractXYChartSeries implements XYChartSeries {

    protected float xmin = Float.POSITIVE_INFINITY;
    protected float xmax = Float.NEGATIVE_INFINITY;
    protected float ymin = Float.POSITIVE_INFINITY;
    protected float ymax = Float.NEGATIVE_INFINITY;
    private String name;

    public AbstractXYChartSeries(String name) {
        this.name = name;
    }

    /**
     * Sets the x bounds to the smallest start and largest end of the items, skipping NaN.
     */
    public void autoscaleX() {
        xmin = Float.POSITIVE_INFINITY;
        xmax = Float.NEGATIVE_INFINITY;
        for (int i = 0, count = getItemCount(); i < count; i++) {
            float start = getXStart(i);
            float end = getXEnd(i);
            if (!Float.isNaN(start)) {
                xmin = Math.min(xmin, start);
                xmax = Math.max(xmax, start);
            }
            if (!Float.isNaN(end)) {
                xmin = Math.min(xmin, end);
                xmax = Math.max(xmax, end);
            }
        }
    }

    /**
     * Sets the y bounds to the smallest start and largest end of the items, skipping NaN.
     */
    public void autoscaleY() {
        ymin = Float.POSITIVE_INFINITY;
        ymax = Float.NEGATIVE_INFINITY;
        for (int i = 0, count = getItemCount(); i < count; i++) {
            float start = getYStart(i);
            float end = getYEnd(i);
            if (!Float.isNaN(start)) {
                ymin = Math.min(ymin, start);
                ymax = Math.max(ymax, start);
            }
            if (!Float.isNaN(end)) {
                ymin = Math.min(ymin, end);
                ymax = Math.max(ymax, end);
            }
        }
    }

    @Override
    public float getXStart(int index) {
        return getX(index);
    }

    @Override
    public float getXEnd(int index) {
        return getX(index);
    }

    @Override
    public float getYStart(int index) {
        return getY(index);
    }

    @Override
    public float getYEnd(int index) {
        return getY(index);
    }

    @Override
    public float getXMin() {
        return xmin;
    }

    @Override
    public float getXMax() {
        return xmax;
    }

    @Override
    public float getYMin() {
        return ymin;
    }

    @Override
    public float getYMax() {
        return ymax;
    }

    public void setXMin(float xmin) {
        this.xmin = xmin;
    }

    public void setXMax(float xmax) {
        this.xmax = xmax;
    }

    public void setYMin(float ymin) {
        this.ymin = ymin;
    }

    public void setYMax(float ymax) {
        this.ymax = ymax;
    }

    @Override
    public String getName() {
        return name;
    }
}
