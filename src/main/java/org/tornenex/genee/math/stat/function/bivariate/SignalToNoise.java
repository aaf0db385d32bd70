/*
 * Scores how far apart two classes are as the difference of their centers divided by the sum of
 * their standard deviations. It uses the mean-or-median choice and the optional deviation floor
 * set up in AbstractTwoClassStatistic.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.math.stat.function.StandardDeviation;
import org.tornenex.genee.matrix.FloatList;

public class SignalToNoise extends AbstractTwoClassStatistic {
	@Override
	public float evaluate(FloatList list, FloatList list2) {
		float class1Mean = useMedian ? percentile.evaluate(list) : mean.evaluate(list);
		float class2Mean = useMedian ? percentile.evaluate(list2) : mean.evaluate(list2);
		
		float class1Std = standardDeviation.evaluate(list, class1Mean); 
		float class2Std = standardDeviation.evaluate(list2, class2Mean);
		
		// This check runs before thresholding, so two constant classes give 0 even when the floor
		// is enabled.
		if (class1Std == 0 && class2Std == 0) {
			return 0;
		}

        if (minStandardDeviation) {
            class1Std = StandardDeviation.thresholdStandardDeviation(class1Mean, class1Std, minStandardDeviationPercent);
            class2Std = StandardDeviation.thresholdStandardDeviation(class2Mean, class2Std, minStandardDeviationPercent);
        }

		// Example: centers 5 and 3 with deviations 1 and 1 give (5 - 3) / 2 = 1. A negative score
		// means the second class is higher.
		return (class1Mean - class2Mean) / (class1Std + class2Std);
	}


    @Override
    public String toString() {
        return "Signal to noise" + (useMedian ? " (median)" : "");
    }
}
