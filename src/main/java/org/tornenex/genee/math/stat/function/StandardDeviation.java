/*
 * Standard deviation computed through FloatListStatUtils.stdev. The mean used by the last evaluate
 * call is kept for getMean.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.FloatList;

public class StandardDeviation implements FloatListFunction {

    private float mean;

    @Override
    public float evaluate(FloatList values) {
        this.mean = Mean.mean(values);
        return FloatListStatUtils.stdev(values, mean);
    }

    public float evaluate(FloatList values, float mean) {
        this.mean = mean;
        return FloatListStatUtils.stdev(values, mean);
    }

    public float getMean() {
        return mean;
    }

    /**
     * Returns the larger of standardDeviation and percent of the absolute mean, with zero replaced
     * by 1 so the result is never zero; mean 10, sd 0.5 and percent 0.1 give 1.
     */
    public static float thresholdStandardDeviation(float mean, float standardDeviation, float percent) {
        float returnValue = standardDeviation;

        float absMean = Math.abs(mean);
        float minStdev = percent * absMean;

        if (minStdev > standardDeviation) {
            returnValue = minStdev;
        }

        if (returnValue == 0) {
            returnValue = 1;
        }
        return returnValue;
    }
}
