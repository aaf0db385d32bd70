/*
 * Compares two lists by their medians, giving m1 / m2 on a linear scale, or m1 - m2 when
 * setLogScale(true) marks the values as logarithms.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.math.stat.function.Median;
import org.tornenex.genee.matrix.FloatList;

public class RatioOfMedians implements BivariateFloatListFunction {
    private Median median = new Median();
    private boolean logScale = false;

    @Override
    public float evaluate(FloatList list, FloatList list2) {
        final float m1 = median.evaluate(list);
        final float m2 = median.evaluate(list2);

        // Example: medians 8 and 2 give 4, while their log2 values 3 and 1 give 2, which is log2
        // of 4.
        return !logScale ? (m1 / m2) : (m1 - m2);
    }

    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

    @Override
    public String toString() {
        return "Ratio of medians";
    }
}
