/*
 * Computes the city-block distance, the sum of absolute differences, over positions where neither
 * value is NaN.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.matrix.FloatList;

public class CityBlock implements BivariateFloatListFunction {

	@Override
	public float evaluate(FloatList x, FloatList y) {
		float result = 0;
		int n = x.size();
		// The loop runs over x's length. Example: x = (1, NaN, 4) and y = (3, 2, 1) give 2 + 3 =
		// 5.
		for (int i = 0; i < n; i++) {
			float term1 = x.getValue(i);
			float term2 = y.getValue(i);
			if (!Float.isNaN(term1) && !Float.isNaN(term2)) {
				float term = term1 - term2;
				result += Math.abs(term);
			}
		}
		return result;
	}

	public boolean isScaleToOne() {
		return true;
	}

    @Override
    public String toString() {
        return "City block";
    }
}
