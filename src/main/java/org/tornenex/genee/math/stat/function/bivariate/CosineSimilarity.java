/*
 * Computes the cosine of the angle between two equal-length lists, skipping any position where
 * either value is NaN.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.matrix.FloatList;

public class CosineSimilarity implements BivariateFloatListFunction {

	@Override
	public float evaluate(FloatList xList, FloatList yList) {
		if (xList.size() != yList.size()) {
			throw new IllegalArgumentException(
					"Size of lists must be equal.");
		}
		float mag_x = 0;
		float mag_y = 0;
		float sum = 0;
		for (int ind = 0, size = xList.size(); ind < size; ind++){
			float x = xList.getValue(ind);
			float y = yList.getValue(ind);
			// Only update sum if both values are valid
			if (!Float.isNaN(x) && !Float.isNaN(y)) {
				mag_x += x * x;
				mag_y += y * y;
				sum += x * y;
			}
		}
		// The magnitudes are built from the same filtered positions as the dot product. Example: x
		// = (1, 0) and y = (1, 1) give 1 / sqrt(1 * 2) ≈ 0.707.
		return (float) (sum / (Math.sqrt(mag_x * mag_y)));
	}

	@Override
	public String toString() {
		return "Cosine Similarity";
	}
}
