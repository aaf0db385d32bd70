package org.tornenex.genee.math.adjust;

import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.FloatList;

/**
 * Take the log (base 2 by default) of all values in a datamatrix prior to evaluation by the algorithm.
 *
 */
public class LogScale implements FloatListFunction {
    /**
     * Holds the base; every element is passed through it.
     */
    private LogScaleUnivariateFunction f = new LogScaleUnivariateFunction();

    public LogScale() {
        setBase(2);
    }

    public LogScale(float base) {
        setBase(base);
    }

    /**
     * set the base for this logarithm
     * @param base the base
     */
    public void setBase(float base) {
        f.setBase(base);
    }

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

            // Non-positive values become 0 rather than -Infinity, and NaN stays NaN (see
            // LogScaleUnivariateFunction.evaluate).
            floatListInput.setValue(j, f.evaluate(d));
        }
        return 0;
    }

    /**
     * get a string description of this function
     *
     * @return a descriptive string.
     */
    public String toString() {
        return "Log Scale";
    }

}
