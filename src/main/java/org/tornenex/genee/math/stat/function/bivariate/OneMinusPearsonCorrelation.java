/*
 * Turns PearsonCorrelation into a distance by subtracting it from 1, so perfectly correlated lists
 * score 0 and perfectly anticorrelated lists score 2.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.matrix.FloatList;

public class OneMinusPearsonCorrelation implements BivariateFloatListFunction {
	private PearsonCorrelation pearsonCorrelation = new PearsonCorrelation();
	
	@Override
	public float evaluate(FloatList listOne, FloatList listTwo) {
		return 1.0f - pearsonCorrelation.evaluate(listOne, listTwo);
	}

    @Override
    public String toString() {
        return "One minus pearson correlation";
    }
}
