package org.tornenex.genee.clustering.hierarchical.algorithm.metrics;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.list.array.TIntArrayList;

import org.tornenex.genee.math.stat.function.bivariate.SpearmanDistance;
import org.tornenex.genee.stats.Sorting;

/**
 * One minus the Spearman rank correlation.
 */
public class Spearman extends BivariateDistanceFunction {

    public Spearman() {
        super(new SpearmanDistance(), "One minus spearman rank correlation");
    }

    /**
     * Replaces each column's values with their ranks within the column (see getrank). NaN cells
     * stay NaN and are left out of the ranking.
     */
    public static void columnRankNormalize(float[][] array) {
        int columns = array.length > 0 ? array[0].length : 0;
        for (int j = 0; j < columns; j++) {
            TFloatArrayList values = new TFloatArrayList();
            TIntArrayList rows = new TIntArrayList();
            for (int i = 0; i < array.length; i++) {
                if (!Float.isNaN(array[i][j])) {
                    values.add(array[i][j]);
                    rows.add(i);
                }
            }
            float[] rank = getrank(values);
            for (int k = 0; k < rank.length; k++) {
                array[rows.get(k)][j] = rank[k];
            }
        }
    }

    /**
     * Ranks starting at 0 in ascending order; tied values share the mean of their ranks, so
     * (5, 1, 5) gives (1.5, 0, 1.5).
     */
    public static float[] getrank(TFloatArrayList data) {
        float[] values = data.toArray();
        float[] rank = Sorting.rank(Sorting.index(values, true), values);
        for (int i = 0; i < rank.length; i++) {
            rank[i] -= 1;
        }
        return rank;
    }
}
