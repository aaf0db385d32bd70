package org.tornenex.genee.math.adjust;

import org.tornenex.genee.math.stat.function.UnivariateFloatFunction;

public class LogScaleUnivariateFunction implements UnivariateFloatFunction {
    /**
     * Natural logs of the bases, used as divisors for the change of base.
     */
    public static final float LOG_TWO_CONSTANT = (float) Math.log(2.0);
    public static final float LOG_TEN_CONSTANT = (float) Math.log(10.0);
    private float constant = LOG_TWO_CONSTANT;

    public LogScaleUnivariateFunction() {

    }

    /**
     * evaluate the datum using this univariateFunction
     *
     * @param value a simple value
     * @return the logarithm of the value, or 0 if the value is not positive
     */
    public float evaluate(final float value) {
        // A missing value (NaN) stays missing.
        if (value > 0 || Float.isNaN(value)) {
            // Change of base: log_b(v) = ln(v) / ln(b). For example, with base 2, 8 gives ln 8 /
            // ln 2 = 3.
            return (float) (Math.log(value) / constant);
        }
        return 0;
    }


    /**
     * set the base of this logarithm , say for instance you would like log 2
     *
     * @param base the base
     */
    public void setBase(float base) {
        // Stores ln(base), not the base itself. For example, base 10 stores about 2.3026.
        constant = (float) Math.log(base);
    }

    /**
     * calculate : log2(d) = ln(d) / ln(2)
     *
     * @param d the value to take the log2 of
     * @return the log base 2 of d
     */
    public static float log2(float d) {
        // For example, log2(8) = 3. Zero and negatives give 0. A NaN input passes the test and
        // returns NaN, as in evaluate.
        return (float) ((d <= 0) ? 0 : (Math.log(d) / LOG_TWO_CONSTANT));
    }

    /**
     * calculate : log10(d) = ln(d) / ln(10)
     *
     * @param d the value to take the log10 of
     * @return the log base 10 of d
     */
    public static float log10(float d) {
        // For example, log10(1000) = 3, and non-positive input gives 0.
        return (float) ((d <= 0) ? 0 : (Math.log(d) / LOG_TEN_CONSTANT));
    }
}
