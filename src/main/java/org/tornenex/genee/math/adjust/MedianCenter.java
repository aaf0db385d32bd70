package org.tornenex.genee.math.adjust;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.FloatList;

/**
 * Subtract the median from each information
 * element in the row/column.
 *
 */
public class MedianCenter implements FloatListFunction {


    /**
     * evaluate the list using this univariateFunction
     *
     * @param floatListInput a list of values
     * @return the median
     */
    public float evaluate(final FloatList floatListInput) {
        // The median ignores NaN values and is computed once, before any element is changed.
        float median = FloatListStatUtils.percentile(floatListInput, 50);

        final int length = floatListInput.size();
        for (int j = 0; j < length; j++) {
            float d = floatListInput.getValue(j);
            // NaN minus the median remains NaN, so missing values stay missing.
            d -= median;

            floatListInput.setValue(j, d);
        }
        // Returns the subtracted median.
        return median;
    }

    /**
     * get a string description of this function
     *
     * @return a descriptive string.
     */
    public String toString() {
        return "Median center";
    }
}
