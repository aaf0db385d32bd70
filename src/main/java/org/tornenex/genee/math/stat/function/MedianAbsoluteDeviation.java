/*
 * Median absolute deviation: takes the median of the values, then the median of each value's
 * absolute distance from it. The instance method scales the result when adjust is set and
 * remembers the median for getMedian. The static mad does the same work without scaling or storing
 * state.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.ArrayFloatList;
import org.tornenex.genee.matrix.FloatList;

public class MedianAbsoluteDeviation implements FloatListFunction {

    private boolean adjust = true;
    /**
     * Factor the raw statistic is multiplied by when adjust is true.
     */
    private float constant = 1.4826f;
    /**
     * Median from the most recent evaluate call; the static mad does not update it.
     */
    private float median;

    @Override
    public float evaluate(FloatList values) {

        median = FloatListStatUtils.percentile(values, 50);

        int length = values.size();
        float r;
        float[] temp = new float[length];
        for (int j = 0; j < length; j++) {
            temp[j] = Math.abs(values.getValue(j) - median);
        }

        r = FloatListStatUtils.percentile(new ArrayFloatList(temp), 50);

        // For example, if the percentile call yields the middle value, [1, 2, 3, 4, 100] has
        // median 3, distances 2, 1, 0, 1, 97, a raw result of 1 and a scaled result of 1.4826.
        return adjust ? r * constant : r;
    }

    public float getMedian(){
        return median;
    }

    @Override
    public String toString() {
        return "Median absolute deviation";
    }

    /**
     * MAD: Calculates a Median Absolute Deviation (MAD) statistic on a given set of data.
     *
     * @param v values to measure
     * @return the unadjusted median absolute deviation of <code>v</code>
     */
    public static float mad(FloatList v) {

        float r;
        float median = FloatListStatUtils.percentile(v, 50);


        int length = v.size();
        float[] temp = new float[length];
        for (int j = 0; j < length; j++) {
            temp[j] = Math.abs(v.getValue(j) - median);
        }

        r = FloatListStatUtils.percentile(new ArrayFloatList(temp), 50);

        return r;
    }
}
