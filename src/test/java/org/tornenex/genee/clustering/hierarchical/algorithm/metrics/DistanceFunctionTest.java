package org.tornenex.genee.clustering.hierarchical.algorithm.metrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gnu.trove.list.array.TFloatArrayList;

import org.junit.Test;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class DistanceFunctionTest {

    /**
     * Rows x = (1, 2, 3) and y = (2, 1, 3) once the NaN column is left out. By hand: differences
     * (-1, 1, 0); Pearson r = Spearman rho = 1 / 2; of the three pairs two are concordant and one
     * discordant, so tau = 1 / 3.
     */
    @Test
    public void eachDistanceMatchesTheHandWorkedValueSkippingMissingColumns() {
        Dataset d = new RowMajorArray2DDataset("d", new float[][]{{1, Float.NaN, 2, 3}, {2, 5, 1, 3}});
        assertEquals((float) Math.sqrt(2), new Euclidean().evaluate(d, d, null, 0, 1), 1e-6f);
        assertEquals(2f, new CityBlock().evaluate(d, d, null, 0, 1), 1e-6f);
        assertEquals(0.5f, new Correlation().evaluate(d, d, null, 0, 1), 1e-6f);
        assertEquals(0.5f, new Spearman().evaluate(d, d, null, 0, 1), 1e-6f);
        assertEquals(2f / 3f, new Kendall().evaluate(d, d, null, 0, 1), 1e-6f);
    }

    @Test
    public void ranksStartAtZeroAndTiesShareTheirMeanRank() {
        assertArrayEquals(new float[]{1.5f, 0f, 1.5f, 3f}, Spearman.getrank(new TFloatArrayList(new float[]{5, 1, 5, 7})), 0f);

        // Adjust's rank normalisation ranks each column on its own and leaves missing cells missing.
        float[][] array = {{10, 3}, {Float.NaN, 1}, {-4, 2}};
        Spearman.columnRankNormalize(array);
        assertArrayEquals(new float[]{1, 2}, array[0], 0f);
        assertArrayEquals(new float[]{Float.NaN, 0}, array[1], 0f);
        assertArrayEquals(new float[]{0, 1}, array[2], 0f);
    }
}
