package org.tornenex.genee.math;

import org.tornenex.genee.math.stat.function.CoefficientOfVariation;
import org.tornenex.genee.math.stat.function.Max;
import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.math.stat.function.MedianAbsoluteDeviation;
import org.tornenex.genee.math.stat.function.Min;
import org.tornenex.genee.math.stat.function.Percentile;
import org.tornenex.genee.math.stat.function.Sum;
import org.tornenex.genee.math.stat.function.TrimmedMean;
import org.tornenex.genee.math.stat.function.Variance;
import org.tornenex.genee.matrix.FloatList;

/**
 * a class contain several convenience methods for for calculating statistics on a
 * FloatList.  Note a FloatList can live on only one row or column in a Dataset,
 * and many of these methods could be applied against that row or column.  One
 * difficulty lies with how to best handle missing values.  Each method has a unique
 * way of how missing values are handled (for instance mean will not count
 * Float.NaN values towards the sum or count, but max will remove the missing values
 * before finding the max).
 */
public class FloatListStatUtils {

    /**
     * All members are static, so no instances are made.
     */
    private FloatListStatUtils() {
    }


    /**
     * get the number of non-missing elements in the FloatList
     *
     * @param floatList a float list
     * @return the number non-missing elements
     */
    public static int countNonMissing(final FloatList floatList) {
        int count = 0;

        // NaN is the missing-value marker; any other float, infinities included, counts as
        // present.
        for (int i = 0, n = floatList.size(); i < n; ++i)
            if (!Float.isNaN(floatList.getValue(i)))
                count++;
        return count;

    }

    /**
     * get the coefficient of variation of this float list ( stdev / mean ) ignoring Float.NaN values
     *
     * @param floatList a float list
     *
     * @return the coefficient of variation ignoring missing values
     */
    public static float cv(final FloatList floatList) {
        return CoefficientOfVariation.cv(floatList);
    }

    /**
     * get the median absolute deviation ( the median of the absolute deviations from the median ) of this float list
     *
     * @param floatList a float list
     *
     * @return the median absolute deviation
     */
    public static float mad(final FloatList floatList) {
        return MedianAbsoluteDeviation.mad(floatList);
    }

    /**
     * get the maximum float value for this float list
     *
     * @param floatList a float list
     *
     * @return the maximum value
     */
    public static float max(final FloatList floatList) {
        return Max.max(floatList);
    }

    /**
     * get the mean value for this float list ignoring Float.NaN values
     *
     * @param floatList a float list
     *
     * @return the mean ignoring missing values
     */
    public static float mean(final FloatList floatList) {
        return Mean.mean(floatList);
    }

    /**
     * get the median value for this float list ignoring Float.NaN values
     *
     * @param floatList a float list
     *
     * @return the median
     */
    public static float median(final FloatList floatList) {
        // The median is the 50th percentile, taken after NaN values are removed.
        return Percentile.percentileRemoveNans(floatList, 50f);
    }

    /**
     * get the minimum float value for this float list
     *
     * @param floatList a float list
     *
     * @return the minimum value
     */
    public static float min(final FloatList floatList) {
        return Min.min(floatList);
    }

    /**
     * get the nth percentile for this float list ignoring Float.NaN values
     *
     * @param p         the percentile
     * @param floatList a float list
     *
     * @return the nth percentile
     */
    public static float percentile(FloatList floatList, int p) {
        // The int p widens to float here, so 25 is passed as 25.0f.
        return Percentile.percentileRemoveNans(floatList, p);
    }

    /**
     * get the standard error for this float list ( stdev / sqrt(n) ) ignoring Float.NaN values
     *
     * @param floatList a float list
     *
     * @return the standard error
     */
    public static float standardError(final FloatList floatList) {
        // The divisor is sqrt of the non-missing count, not of size(). For example, stdev 2 with 4
        // present values gives 2 / 2 = 1. With no present values the divisor is 0, and the float
        // division yields NaN or Infinity rather than an exception.
        return (float) (stdev(floatList) / Math.sqrt(countNonMissing(floatList)));
    }

    /**
     * get the standard deviation for this float list ignoring Float.NaN values
     *
     * @param floatList a float list
     *
     * @return the standard deviation
     */
    public static float stdev(final FloatList floatList) {
        // The mean is computed here and passed on, so callers holding a mean already should use
        // stdev(list, mean) to avoid a second pass.
        return (float) Math.sqrt(variance(floatList, mean(floatList)));
    }

    /**
     * get the standard deviation for this float list ignoring Float.NaN values
     *
     * @param floatList a float list
     * @param mean the mean of floatList ( found using mean(floatList) )
     *
     * @return the standard deviation
     */
    public static float stdev(final FloatList floatList, float mean) {
        return (float) Math.sqrt(variance(floatList, mean));
    }

    /**
     * get the sum for this float list  ignoring Float.NaN values
     *
     * @param floatList a float list
     *
     * @return the sum
     */
    public static float sum(final FloatList floatList) {
        return Sum.sum(floatList);
    }

    /**
     * get the trimmed mean for this float list, which excludes values at the low and high ends
     *
     * @param floatList a float list
     * @param startInt  the low end of the trimming range
     * @param endInt    the high end of the trimming range
     *
     * @return the trimmed mean
     */
    public static float trimmedMean(FloatList floatList, int startInt, int endInt) {
        return TrimmedMean.trimmedMean(floatList, startInt, endInt);
    }

    /**
     * get the variance for this float list ignoring Float.NaN values
     *
     * @param floatList a float list
     *
     * @return the variance
     */
    public static float variance(final FloatList floatList) {
        // Two passes: one for the mean, then the variance around it.
        return variance(floatList, mean(floatList));
    }

    /**
     * get the variance for this float list ignoring Float.NaN values
     *
     * @param floatList a float list
     * @param mean the mean of this float list ( can be typically found using mean(floatList) )
     *
     * @return the variance
     */
    public static float variance(final FloatList floatList, float mean) {
        return Variance.variance(floatList, mean);
    }
}
