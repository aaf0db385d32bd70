/*
 * Turns SpearmanCorrelation into a distance by computing 1 minus the correlation, so identical
 * rankings score 0 and reversed rankings score 2.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.matrix.FloatList;

public class SpearmanDistance implements BivariateFloatListFunction {
	private SpearmanCorrelation correlation = new SpearmanCorrelation();
	
	@Override
	public float evaluate(FloatList data1, FloatList data2) {
		// With no valid pairs this gives 1, and unequal list sizes throw from the correlation.
		float result = correlation.evaluate(data1, data2);
		result = 1 - result;
		return result;
	}

    @Override
    public String toString() {
        return "One minus spearman rank correlation";
    }
}
