package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.matrix.FloatList;

/**
 * Returns the distance 1 - tau, which ranges from 0 to 2. It compares every pair of complete
 * positions, so the cost is O(n^2).
 */
public class KendallsTau implements BivariateFloatListFunction {

	@Override
	public float evaluate(FloatList x, FloatList y) {

		// calculate concordant and discordant pairs and the pairwise differences
		int con = 0;
		int dis = 0;
		int exx = 0;
		int exy = 0;

		// Stays false when fewer than two positions are non-NaN in both lists, and the distance is
		// then 0.
		boolean flag = false;
		for (int i = 0, n = x.size(); i < n; i++) {
			if (!Float.isNaN(x.getValue(i)) && !Float.isNaN(y.getValue(i))) {
				for (int j = 0; j < i; j++) {
					if (!Float.isNaN(x.getValue(j)) && !Float.isNaN(y.getValue(j))) {
						// new comparison for pair at position i, j
						float x1 = x.getValue(i);
						float x2 = x.getValue(j);
						float y1 = y.getValue(i);
						float y2 = y.getValue(j);

						// examine the sign of the pairwise comparison
						if ((x1 < x2) && (y1 < y2))
							con++;
						if ((x1 > x2) && (y1 > y2))
							con++;
						if ((x1 < x2) && (y1 > y2))
							dis++;
						if ((x1 > x2) && (y1 < y2))
							dis++;

						// examine if this pair is tied
						if ((x1 == x2) && (y1 != y2))
							exx++;
						if ((x1 != x2) && (y1 == y2))
							exy++;
						flag = true;
					}
				}
			}
		}
		if (!flag)
			return 0;

		float denomx = con + dis + exx;
		float denomy = con + dis + exy;

		// Handling of 0/0
		if (denomx == 0)
			return 1;
		if (denomy == 0)
			return 1;

		// distance is 1 - tau
		float tau = (float) ((con - dis) / Math.sqrt(denomx * denomy));
		return 1 - tau;
	}

	public boolean isScaleToOne() {
		return false;
	}

    @Override
    public String toString() {
        return "Kendall's tau";
    }
}
