/*
 * Runs MarkerSelection in its reference-profile mode with Pearson correlation and 1000
 * permutations, then checks the scores, the per-row p-values and the reported permutation count.
 */
package org.tornenex.genee.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.tornenex.genee.math.stat.function.bivariate.PearsonCorrelation;
import org.tornenex.genee.matrix.ArrayFloatList;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class MarkerSelectionTest {

    /**
     * As Nearest Neighbors runs it: each row against a reference profile, here a copy of row 1.
     */
    @Test
    public void nearestNeighborsOfAReferenceProfileRankTheMatchingRowFirst() {
        float[] reference = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][]{
                {1, 5, 3, 2, 4, 3, 1, 4, 5, 2},
                reference.clone(),
                {2, 4, 1, 5, 3, 4, 2, 5, 1, 3}});
        // The last argument is the reference profile; row 1 is an exact copy of it.
        MarkerSelection ms = new MarkerSelection(dataset, null, 1000, 2, false, false, new PearsonCorrelation(), 7, null, false, new ArrayFloatList(reference));
        ms.execute();

        // A row identical to the reference has Pearson correlation 1, the highest score any row
        // can reach.
        assertEquals(1, ms.getScores()[1], 1e-5);
        assertTrue(ms.getScores()[1] > Math.max(ms.getScores()[0], ms.getScores()[2]));
        // Row 1's p-value must be exactly 0, while rows 0 and 2 must stay above 0.05.
        assertEquals(0, ms.getRowSpecificPValues()[1], 0);
        assertTrue(ms.getRowSpecificPValues()[0] > 0.05 && ms.getRowSpecificPValues()[2] > 0.05);
        assertEquals(1000, ms.getNumPermutations());
        assertEquals(false, ms.isComplete());
    }
}
