package org.tornenex.genee.heatmap;

import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.math.stat.function.UnivariateFloatFunction;

/**
 * A {@link CurveElement} that can be used to store the data
 * points, and can optionally define a smooth curve through a function.
 */
public class DefaultCurveElement implements CurveElement, CurveElementList {
    /** The function used to compute the smooth representation of the data.
     * <code>null</code> if there is no such function
     */
    private UnivariateFloatFunction function;
    /** The x values for the data points. */
    private float[] x;
    /** The y values for the data points. */
    private float[] y;
    /**
     * Stays NaN until setSpecialX is called.
     */
    private float specialX = Float.NaN;
    /** The errors in the y values.  can be null */
    private float[] yErrors;


    /**
     * Returns true if this element can generate a smooth curve representation of the data.
     *
     * @return true if this element can generate a smooth curve representation of the data
     */
    public boolean containsFit() {
        return function != null;
    }

    /**
     * Evaluates the smooth representation at the given value.  This is the same as invoking
     * evaluate on the function returned by {@link #getFunction()}.  Only
     * works if {@link #containsFit()} returns true.
     *
     * @param x0 the x value at which to evaluate the smooth representation
     *
     * @return the value of the smooth representation at the given point
     */
    public float evaluate(final float x0) {
        // Throws NullPointerException when no function has been set.
        return function.evaluate(x0);
    }

    /**
     * The element is its own list of one: the index is ignored and getSeriesCount is always 1.
     */
    public CurveElement get(final int index) {
        return this;
    }

    /**
     * Returns the function used for the smooth representation.
     *
     * @return the function used for the smooth representation or <code>null</code> if there is no such
     * function
     */
    public UnivariateFloatFunction getFunction() {
        return function;
    }

    public int getSeriesCount() {
        return 1;
    }

    public float getSpecialX() {
        return specialX;
    }

    /**
     * Returns the x values of the data points.
     *
     * @return the x values of the data points
     */
    public float[] getX() {
        // The stored array itself is returned, so callers that change it change this element.
        return x;
    }

    /**
     * Returns the ith x value of the data points.
     *
     * @return the ith x value of the data points
     */
    public float getX(final int i) {
        return x[i];
    }

    /**
     * Returns the y values of the data points.
     *
     * @return the y values of the data points
     */
    public float[] getY() {
        return y;
    }

    /**
     * Returns the ith y value of the data points.
     *
     * @return the ith y value of the data points
     */
    public float getY(final int i) {
        return y[i];
    }

    public float getYError(final int i) {
        // yErrors may be null (see setY), in which case this throws NullPointerException.
        return yErrors[i];
    }

    /**
     * Sets the UnivariateFloatFunction that represents the function to generate the smooth curve representation of the data.
     *
     * @param function the UnivariateFloatFunction that represents the function to generate the smooth curve representation of the data
     */
    public void setFunction(final UnivariateFloatFunction function) {
        this.function = function;
    }

    public void setSpecialX(final float specialX) {
        this.specialX = specialX;
    }

    /**
     * Sets the x values to use for the data.
     *
     * @param x the x values to use for the data
     */
    public void setX(final float[] x) {
        this.x = x;
    }

    /**
     * Sets the y values to use for the data.
     *
     * @param y the y values to use for the data
     * @param yErrors the errors in the y values, can be null
     */
    public void setY(final float[] y, final float[] yErrors) {
        // Nothing checks lengths, and size() counts x only, so y must hold at least as many values
        // as x.
        this.y = y;
        this.yErrors = yErrors;
    }

    public int size() {
        // Throws NullPointerException until setX has been called.
        return x.length;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("x: ");
        sb.append(ToStringUtil.toString(x, ", "));
        // The two lines are separated by an HTML break tag rather than a newline.
        sb.append("<br>y: ");
        sb.append(ToStringUtil.toString(y, ", "));
        return sb.toString();
    }
}
