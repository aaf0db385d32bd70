package org.tornenex.genee.math.adjust;

import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.FloatList;

/**
 * a FloatListFunction that can be applied
 * to a FloatList Object
 *
 */
public class DivideByFloatListFunction implements FloatListFunction {

    /**
     * Evaluated once per list to produce the divisor.
     */
    private FloatListFunction divideBy;

    /**
     * create this function with the function to evaluate the divide by
     * @param divideBy  the function to divide data by
     */
    public DivideByFloatListFunction(FloatListFunction divideBy) {
        this.divideBy = divideBy;
    }

    /**
     * evaluate the list using this univariateFunction
     *
     * @param floatListInput a list of values
     * @return the function's evaluate value run against the floatListInput
     */
    public float evaluate(final FloatList floatListInput) {

        // The divisor is taken before any element changes, so every element is divided by the same
        // value, which comes from the unmodified list.
        float divisor = divideBy.evaluate(floatListInput);

        final int length = floatListInput.size();
        for (int j = 0; j < length; j++) {
            float d = floatListInput.getValue(j);

            // A zero divisor gives Infinity or NaN under float rules, not an exception. NaN
            // elements stay NaN.
            d /= divisor;

            floatListInput.setValue(j, d);
        }
        // Returns the divisor, unlike the other adjusters, which return 0.
        return divisor;
    }

    /**
     * get a string description of this function
     *
     * @return a descriptive string.
     */
    public String toString() {
        return "Divide by";
    }
}
