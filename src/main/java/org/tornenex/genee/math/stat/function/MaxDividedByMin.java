package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.FloatList;

/**
 * MaxDividedByMin: Calculate the maximum value divided by the minimum value in a row of data.
 */
public class MaxDividedByMin implements FloatListFunction {

    @Override
    public float evaluate(FloatList values) {
        float max = FloatListStatUtils.max(values);
        float min = FloatListStatUtils.min(values);

        // Returns NaN instead of the infinity that float division by zero would give.
        if (min == 0) return Float.NaN;

        return max / min;
    }

    @Override
    public String toString() {
        return "Max/Min";
    }
}
