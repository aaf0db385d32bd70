package org.tornenex.genee.math.adjust;

import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.FloatList;

/**
 * used to truncate all values
 * larger than the ceiling
 * to that value
 */
public class Ceiling implements FloatListFunction {
    /**
     * Defaults to 0 until setCeiling is called.
     */
    private float ceiling;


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

            // A NaN compares false, so missing values are left as NaN. The list is changed in
            // place.
            if (d > ceiling) {
                floatListInput.setValue(j, ceiling);
            }
        }
        return 0;
    }

    /**
     * get a string description of this function
     *
     * @return a descriptive string.
     */
    public String toString() {
        return "Ceiling values to " + Formatter.format(ceiling);
    }


    public float getCeiling() {
        return ceiling;
    }

    public void setCeiling(float f) {
        ceiling = f;
    }

}
