/*
 * Standard deviation as the square root of the Variance result, so NaN skipping and the n - 1
 * divisor follow that class.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.matrix.FloatList;

public class Stdev implements FloatListFunction {

    private Variance variance = new Variance();

    @Override
    public float evaluate(FloatList values) {
        return (float) Math.sqrt(variance.evaluate(values));
    }

    public float evaluate(FloatList values, float mean) {
        return (float) Math.sqrt(variance.evaluate(values, mean));
    }

    @Override
    public String toString() {
        return "Standard deviation";
    }
}
