package org.tornenex.genee.math.adjust;

import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.FloatList;

/**
 * each element in this data list is replaced by 2^element
 *
 */
public class InverseLog2 implements FloatListFunction {

    /**
     * evaluate the list using this univariateFunction
     *
     * @param floatListInput a list of values
     * @return 0 (which is a placeholder)
     */
    public float evaluate(final FloatList floatListInput) {
        final int length = floatListInput.size();
        for (int j = 0; j < length; j++) {
            final float d = floatListInput.getValue(j);

            // For example, 3 becomes 8 and -1 becomes 0.5. Exponents of 128 or more exceed the
            // float range and become Infinity after the cast. NaN stays NaN.
            floatListInput.setValue(j, (float) Math.pow(2, d));
        }
        return 0;
    }

    /**
     * raise 2 to the power of the value
     *
     * @param f the exponent
     *
     * @return 2^f
     */

    public static float inverselog2(final float f) {
        return (float) Math.pow(2, f);
    }

    /**
     * get a string description of this function
     *
     * @return a descriptive string.
     */
    public String toString() {
        return "Inverse log 2";
    }
}
