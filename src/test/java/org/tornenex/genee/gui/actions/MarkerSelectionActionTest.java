/*
 * Runs Marker Selection through ToolRunner on a 4 x 10 dataset split into two classes of five
 * columns each. It checks the per-row statistics written as row annotations (rank, p-value, FDR
 * and Bonferroni) under both permutation and asymptotic p-values and each test direction.
 */
package org.tornenex.genee.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class MarkerSelectionActionTest {

    /**
     * Columns 0-4 are class A and 5-9 class B; only row 1 separates them (higher in A).
     */
    private static Dataset run(String permutations, String compute, String direction) throws Exception {
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][]{
                {1, 5, 3, 2, 4, 3, 1, 4, 5, 2},
                {10, 11, 12, 10.5f, 11.5f, 1, 2, 3, 1.5f, 2.5f},
                {2, 4, 1, 5, 3, 4, 2, 5, 1, 3},
                {5, 4, 3, 2, 1, 1, 2, 3, 4, 5}});
        ToolRunner runner = new ToolRunner("Marker Selection", new DefaultProject(dataset));
        // The comparison lists the column indexes of class A in brackets, then "vs", then those of
        // class B.
        runner.setParameterValue("Comparison(s)", "[0,1,2,3,4] vs [5,6,7,8,9]");
        runner.setParameterValue("Permutations", permutations);
        runner.setParameterValue("Compute", compute);
        runner.setParameterValue("Test direction", direction);
        return runner.execute()[0].getOriginalDataset();
    }

    private static float value(Dataset result, int row, String column) {
        return ((Number) result.getRowMetadata().getValue(row, column)).floatValue();
    }

    @Test
    public void theSeparatingRowRanksFirstWithTheSmallestPValue() throws Exception {
        for (String compute : new String[]{"Permutation p-values", "Asymptotic p-values"}) {
            Dataset result = run("100", compute, "Two sided");
            // Rank is read as a float and compared with zero tolerance, so row 1 must be ranked
            // exactly 1 under both ways of computing p-values.
            assertEquals(compute, 1, value(result, 1, "Rank"), 0);
            for (int row : new int[]{0, 2, 3}) {
                // Row 1's p-value must be strictly below that of every other row, while its FDR
                // may tie with theirs.
                assertTrue(compute, value(result, 1, "p-value") < value(result, row, "p-value"));
                assertTrue(compute, value(result, 1, "FDR(BH)") <= value(result, row, "FDR(BH)"));
            }
        }
    }

    /**
     * -1 runs all choose(10, 5) = 252 relabelings; only the observed one scores as high as row 1.
     */
    @Test
    public void completePermutationsGiveExactPValuesInTheChosenDirection() throws Exception {
        Dataset result = run("-1", "Permutation p-values", "Class A");
        // One labeling out of 252 reaches row 1's score, so p = 1/252. Bonferroni multiplies that
        // by the four rows tested, giving 4/252.
        assertEquals(1 / 252f, value(result, 1, "p-value"), 1e-6);
        assertEquals(1, result.getRowMetadata().getValue(1, "k"));
        assertEquals(4 / 252f, value(result, 1, "Bonferroni"), 1e-6);
        // Testing for higher values in class B gives row 1 a p-value of exactly 1. Two sided
        // counts the observed labeling and its mirror image, giving 2/252.
        assertEquals(1f, value(run("-1", "Permutation p-values", "Class B"), 1, "p-value"), 0);
        assertEquals(2 / 252f, value(run("-1", "Permutation p-values", "Two sided"), 1, "p-value"), 1e-6);
    }
}
