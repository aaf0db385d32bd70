/*
 * Computes the Pearson correlation in a single pass over the positions where both lists hold a
 * number, building it from running sums.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.matrix.FloatList;

public class PearsonCorrelation implements BivariateFloatListFunction {

	@Override
	public float evaluate(FloatList listOne, FloatList listTwo) {
		float sumx  = 0.0F;
		float sumxx = 0.0F;
		float sumy  = 0.0F;
		float sumyy = 0.0F;
		float sumxy = 0.0F;
		int N = 0;

		for(int i = 0, size = listOne.size(); i < size; i++) {
			float x = listOne.getValue(i);
			float y = listTwo.getValue(i);
			// Only update sums if both values are valid
			if(!Float.isNaN(x) && !Float.isNaN(y)) {
				sumx  += x;
				sumxx += x * x;
				sumy  += y;
				sumyy += y * y;
				sumxy += x * y;
				N++;
			}
		}

		// numr and both factors under the root are each N times a covariance or a variance, so N
		// cancels out. Example: x = 1,2,3 and y = 2,4,6 give 28 - 72/3 = 4 over sqrt(2 * 8) = 4,
		// which is 1.
		float numr = sumxy - sumx * sumy / N;
		float denr = (float) Math.sqrt((sumxx - sumx * sumx / N) * (sumyy - sumy * sumy / N));

		return numr / denr;
	}
	
	@Override
	public String toString() {
		return "Pearson correlation";
	}
}
