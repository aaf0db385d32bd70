/*
 * Computes the Spearman rank correlation over the positions where both lists hold a number. The
 * paired values are copied into new lists and ranked with Spearman.getrank. The correlation is
 * then formed from rank moments, with fixed returns for empty input and degenerate input.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import gnu.trove.list.array.TFloatArrayList;

import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Spearman;
import org.tornenex.genee.matrix.FloatList;

public class SpearmanCorrelation implements BivariateFloatListFunction {

	@Override
	public float evaluate(FloatList data1, FloatList data2) {
		if (data1.size() != data2.size()) {
			throw new IllegalArgumentException(
					"Size of lists must be equal.");
		}
		float result = 0;

		float denom1 = 0;
		float denom2 = 0;
		int n = data1.size();

		// separate data without invalid values
		TFloatArrayList tdata1 = new TFloatArrayList();
		TFloatArrayList tdata2 = new TFloatArrayList();
		// Pairs are kept or dropped together, so the two rank arrays stay aligned by position.
		for (int i = 0; i < n; i++) {
			float term1 = data1.getValue(i);
			float term2 = data2.getValue(i);
			if (!Float.isNaN(term1) && !Float.isNaN(term2)) {
				tdata1.add(term1);
				tdata2.add(term2);
			}
		}

		int m = tdata1.size();
		if (m == 0)
			return 0;

		// compute rank
		float[] rank1 = Spearman.getrank(tdata1);
		float[] rank2 = Spearman.getrank(tdata2);
		// The moment formula below assumes the ranks average (m - 1) / 2, as the ranks 0 through m
		// - 1 do.
		float avgrank = 0.5f * (m - 1);

		// compute correlation
		for (int i = 0; i < m; i++) {
			float value1 = rank1[i];
			float value2 = rank2[i];
			result += value1 * value2;
			denom1 += value1 * value1;
			denom2 += value2 * value2;
		}
		// After dividing by m and subtracting the squared average rank, result holds the rank
		// covariance, and denom1 and denom2 hold the two rank variances.
		result = result / m;
		denom1 = denom1 / m;
		denom2 = denom2 / m;
		result -= avgrank * avgrank;
		denom1 -= avgrank * avgrank;
		// A variance of zero or less returns 1 instead of dividing by zero.
		denom2 -= avgrank * avgrank;

		// degenerate denominator
		if (denom1 <= 0)
			return 1;
		if (denom2 <= 0)
			return 1;

		// Example: m = 3 with identical ranks 0, 1, 2 gives 5/3 - 1 = 2/3 for all three terms, so
		// the result is 1.
		result = (float) (result / Math.sqrt(denom1 * denom2));
		return result;
	}

    @Override
    public String toString() {
        return "Spearman rank correlation";
    }
}
