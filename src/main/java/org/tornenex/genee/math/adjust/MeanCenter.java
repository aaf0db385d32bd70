package org.tornenex.genee.math.adjust;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.FloatList;

/**
 * A class used to mean center datasets or rows of data
 *
 */
public class MeanCenter implements FloatListFunction {
    /**
     * evaluate the list using this univariateFunction
     *
     * @param floatListInput a list of values
     * @return the mean
     */
    public float evaluate(final FloatList floatListInput) {
        // The mean ignores NaN values and is fixed before the loop, so every element has the same
        // value subtracted. NaN elements stay NaN.
        float mean = FloatListStatUtils.mean(floatListInput);
        final int length = floatListInput.size();
        for (int j = 0; j < length; j++) {
            floatListInput.setValue(j, floatListInput.getValue(j) - mean);
        }
        // Returns the subtracted mean.
        return mean;
    }

    @Override
    public String toString() {
        return "Mean center";
    }
}
