/*
 * Computes a two-sided p-value for the difference between two classes, using the unequal-variance
 * t-test from Apache Commons Math. evaluate first estimates each class's center (mean or median)
 * and standard deviation. It then counts the non-NaN values as the sample sizes and optionally
 * applies the deviation floor. Finally it passes the means, variances and sizes to the nested
 * TTest subclass.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.math.stat.function.StandardDeviation;
import org.tornenex.genee.matrix.FloatList;

public class AsymptoticTTest extends AbstractTwoClassStatistic {
	private MyTTest impl = new MyTTest();
	
	@Override
	public float evaluate(FloatList listOne, FloatList listTwo) {
		float class1Mean = useMedian ? percentile.evaluate(listOne) : mean.evaluate(listOne);
		float class2Mean = useMedian ? percentile.evaluate(listTwo) : mean.evaluate(listTwo);

		float class1Std = standardDeviation.evaluate(listOne, class1Mean);
		float class2Std = standardDeviation.evaluate(listTwo, class2Mean);

        // Sample sizes count only the non-NaN entries, so a list of 5 values that holds one NaN
        // gives n = 4.
        int listOneSize = 0;
        for (int j = 0, size = listOne.size(); j < size; j++) {
            if (!Float.isNaN(listOne.getValue(j)))
                listOneSize++;
        }

        int listTwoSize = 0;
        for (int j = 0, size = listTwo.size(); j < size; j++) {
            if (!Float.isNaN(listTwo.getValue(j)))
                listTwoSize++;
        }

        if (minStandardDeviation) {
            class1Std = StandardDeviation.thresholdStandardDeviation(class1Mean, class1Std, minStandardDeviationPercent);
            class2Std = StandardDeviation.thresholdStandardDeviation(class2Mean, class2Std, minStandardDeviationPercent);
        }

		// The deviations are squared here because the library method takes variances, not standard
		// deviations.
		return impl.execute(class1Mean, class1Std * class1Std, class2Mean, class2Std * class2Std, listOneSize, listTwoSize);
	}
	
	@Override
	public String toString() {
		return "Asymptotic T-Test";
	}	
	
	/**
	 * The subclass exists to reach the protected summary-statistics tTest method, which works from
	 * means, variances and sizes rather than raw samples; its double result is narrowed to float.
	 */
	private static class MyTTest extends org.apache.commons.math3.stat.inference.TTest {
		public float execute(float sample1Mean, float sample1Variance, float sample2Mean, float sample2Variance, int sample1Length, int sample2Length) {
			return (float) tTest(sample1Mean, sample2Mean, sample1Variance, sample2Variance, sample1Length, sample2Length);
		}
	}
}
