package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.FloatList;

/* CoefficientOfVariation: Calculates and returns the coefficient of variation of an array.  */
public class CoefficientOfVariation implements FloatListFunction {


    /**
     * Calculates and returns the coefficient of variation of an array.
     *
     * @param arr array to measure
     * @return the coefficient of variation of array <code>arr</code>
     */
    @Override
    public float evaluate(FloatList arr) {
        return cv(arr);
    }

    /**
     * Divides the standard deviation by the mean, so a mean of zero gives an infinite or NaN
     * result, and an empty or all-NaN list gives NaN.
     */
    public static float cv(FloatList arr) {
        float avg = Mean.mean(arr);
        float sd = FloatListStatUtils.stdev(arr, avg);
        return sd / avg;
    }

    @Override
    public String toString() {
        return "Coefficient of variation";
    }
}
