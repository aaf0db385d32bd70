/*
 * Computes an unpaired t statistic for two classes, using the center and deviation options
 * inherited from AbstractTwoClassStatistic; it returns the statistic itself, not a p-value.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.math.stat.function.StandardDeviation;
import org.tornenex.genee.matrix.FloatList;

public class TTest extends AbstractTwoClassStatistic {

	@Override
	public float evaluate(FloatList list, FloatList list2) {
		float class1Mean = useMedian ? percentile.evaluate(list) : mean.evaluate(list);
		float class2Mean = useMedian ? percentile.evaluate(list2) : mean.evaluate(list2);
		
		float class1Std = standardDeviation.evaluate(list, class1Mean); 
		float class2Std = standardDeviation.evaluate(list2, class2Mean);
		
		// Two zero deviations would make the denominator zero, so 0 is returned before the
		// optional floor is applied.
		if (class1Std == 0 && class2Std == 0) {
			return 0;
		}

        if (minStandardDeviation) {
            class1Std = StandardDeviation.thresholdStandardDeviation(class1Mean, class1Std, minStandardDeviationPercent);
            class2Std = StandardDeviation.thresholdStandardDeviation(class2Mean, class2Std, minStandardDeviationPercent);
        }

		// Example: centers 5 and 3, deviations 2 and 2, and sizes 4 and 4 give 2 / sqrt(1 + 1) ≈
		// 1.414. The sizes used here are the full list lengths.
		float Sxi = (float) ((class1Mean - class2Mean) / Math.sqrt(class1Std*class1Std/list.size() + class2Std*class2Std/list2.size())); 

		return Sxi;
	}

    @Override
    public String toString() {
        return "T-Test" + (useMedian ? " (median)" : "");
    }
}
