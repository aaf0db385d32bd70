/*
 * Computes the Euclidean distance over the positions where both lists hold a number.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.matrix.FloatList;

public class EuclideanDistance implements BivariateFloatListFunction {

	@Override
	public float evaluate(FloatList x, FloatList y) {
		float dist = 0;
		// The loop follows x's length. Example: (0, 0) and (3, 4) give sqrt(9 + 16) = 5; with no
		// valid pairs the result is 0.
		for (int i = 0, size = x.size(); i < size; i++) {
			float x_i = x.getValue(i);
			float y_i = y.getValue(i);
			if(!Float.isNaN(x_i) && !Float.isNaN(y_i)) {
				dist += (x_i - y_i) * (x_i - y_i);
			}
		}
		return (float) Math.sqrt(dist);
	}

	@Override
	public String toString() {
		return "Euclidean Distance";
	}

	public boolean isScaleToOne() {
		return true;
	}


}
