/*
 * Runs the clustering tools through ToolRunner on a small project whose rows fall into groups by
 * the first letter of their name, and checks that each tool recovers those groups. The tools are
 * hierarchical clustering under every linkage, k-means annotation, the consensus matrix, and a row
 * distance matrix grouped by an annotation that cuts across the groups. The project helper builds
 * the data. groupsAt reads the group letters back from whatever row order a tool leaves.
 */
package org.tornenex.genee.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.tornenex.genee.clustering.hierarchical.Node;
import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class ClusteringActionsTest {

    /**
     * Rows named by group ("a" rising, "b" falling, "c" rising at a higher level) and interleaved,
     * with a "group" annotation (x x y y x x ...) that cuts across them.
     */
    private static Project project(String... names) {
        float[][] values = new float[names.length][];
        for (int i = 0; i < names.length; i++) {
            // The base level is 50 only for "c" rows, which lifts c rows to 51..54 and keeps them
            // far from the a rows with the same shape.
            float base = names[i].charAt(0) == 'c' ? 50 : 0;
            // The noise is 0, 0.1 or 0.2 by row position, so rows within one group are close but
            // not identical; for example, b1 at i = 1 becomes (4, 3.1, 2, 1).
            float noise = 0.1f * (i % 3);
            values[i] = names[i].charAt(0) == 'b' ? new float[]{4, 3 + noise, 2, 1} : new float[]{base + 1, base + 2, base + 3 - noise, base + 4};
        }
        Dataset dataset = new RowMajorArray2DDataset("test", values);
        dataset.getRowMetadata().add("name", String.class);
        dataset.getRowMetadata().add("group", String.class);
        for (int i = 0; i < names.length; i++) {
            dataset.getRowMetadata().setValue(i, "name", names[i]);
            // i / 2 % 2 gives 0, 0, 1, 1, 0, 0 for rows 0 to 5, so the pairs alternate x, y, x,
            // and each group label mixes a and b rows.
            dataset.getRowMetadata().setValue(i, "group", i / 2 % 2 == 0 ? "x" : "y");
        }
        return new DefaultProject(dataset);
    }

    /**
     * Collects the first letters of the name annotation over rows from through to, inclusive. A
     * set of size one means the range holds a single group.
     */
    private static Set<Character> groupsAt(Dataset dataset, int from, int to) {
        Set<Character> groups = new HashSet<Character>();
        for (int i = from; i <= to; i++) {
            groups.add(((String) dataset.getRowMetadata().getValue(i, "name")).charAt(0));
        }
        return groups;
    }

    @Test
    public void hierarchicalClusteringPutsEachGroupUnderOneBranchForEveryLinkage() throws Exception {
        for (LinkageMethod linkage : LinkageMethod.values()) {
            ToolRunner runner = new ToolRunner("Hierarchical Clustering", project("a1", "b1", "a2", "b2", "a3", "b3"));
            runner.setParameterValue("Cluster rows", true);
            runner.setParameterValue("Cluster columns", false);
            runner.setParameterValue("Linkage method", linkage);
            Project result = runner.execute()[0];

            // The root's two children span index ranges from getMinIndex to getMaxIndex. With two
            // groups of three rows, each child must hold exactly one group, and the two children
            // must differ. The linkage name serves as the failure message.
            Node root = result.getRowDendrogram().getRootNodes()[0];
            Dataset dataset = result.getOriginalDataset();
            Set<Character> left = groupsAt(dataset, root.getLeft().getMinIndex(), root.getLeft().getMaxIndex());
            Set<Character> right = groupsAt(dataset, root.getRight().getMinIndex(), root.getRight().getMaxIndex());
            assertEquals(linkage.toString(), 1, left.size());
            assertEquals(linkage.toString(), 1, right.size());
            assertNotEquals(linkage.toString(), left, right);
        }
    }

    @Test
    public void kMeansAnnotatesTheTwoGroupsWithTwoClusterNumbers() throws Exception {
        ToolRunner runner = new ToolRunner("K-Means Clustering", project("a1", "b1", "a2", "b2", "a3", "b3"));
        runner.setParameterValue("Cluster rows", true);
        runner.setParameterValue("Cluster columns", false);
        runner.setParameterValue("Row clusters", "2");
        Dataset dataset = runner.execute()[0].getOriginalDataset();

        // The annotation column is named after the cluster count. Rows alternate a, b, so row 0
        // gives the cluster number of the a rows and row 1 that of the b rows.
        Object a = dataset.getRowMetadata().getValue(0, "2 Clusters");
        Object b = dataset.getRowMetadata().getValue(1, "2 Clusters");
        assertNotEquals(a, b);
        for (int i = 0; i < dataset.getRowCount(); i++) {
            // Even rows must carry the a cluster number and odd rows the b one, whatever numbers
            // the tool picked.
            assertEquals(i % 2 == 0 ? a : b, dataset.getRowMetadata().getValue(i, "2 Clusters"));
        }
    }

    /**
     * Three groups, so the hierarchical cut must split the widest branch and map leaf positions
     * back to rows for every pair within a group to be clustered together every time.
     */
    @Test
    public void consensusMatrixIsOneWithinGroupsAndZeroAcrossThem() throws Exception {
        // Rows cycle a, b, c, so no group lies in a contiguous block of the input.
        ToolRunner runner = new ToolRunner("Consensus Clustering", project("a1", "b1", "c1", "a2", "b2", "c2", "a3", "b3", "c3"));
        runner.setParameterValue("Number of clusters", "3");
        runner.setParameterValue("Cluster", "Rows");
        runner.setParameterValue("Distance metric", "Euclidean distance");
        runner.setParameterValue("Normalization", "None");
        Dataset consensus = runner.execute()[0].getOriginalDataset();

        for (int i = 0; i < consensus.getRowCount(); i++) {
            for (int j = 0; j < consensus.getColumnCount(); j++) {
                // The consensus matrix keeps the name annotation on its rows. Each cell must be
                // exactly 1 when rows i and j share a first letter and exactly 0 otherwise, with
                // zero tolerance.
                boolean same = groupsAt(consensus, i, i).equals(groupsAt(consensus, j, j));
                assertEquals(i + "," + j, same ? 1f : 0f, consensus.getValue(i, j), 0f);
            }
        }
    }

    /**
     * a1 = (1, 2, 3, 4) and b1 = (4, 3.1, 2, 1) differ by (3, 1.1, 1, 3). Grouped by the "group"
     * annotation, the rows of each group come together.
     */
    @Test
    public void rowDistanceMatrixHoldsTheDistancesAndKeepsGroupsTogether() throws Exception {
        ToolRunner runner = new ToolRunner("Row Distance/Similarity Matrix", project("a1", "b1", "a2", "b2", "a3", "b3"));
        runner.setParameterValue("Metric", "Euclidean Distance");
        runner.setParameterValue("Group rows in heat map", true);
        runner.setParameterValue("Group by", "group");
        Dataset matrix = runner.execute()[0].getOriginalDataset();

        int a1 = -1;
        int b1 = -1;
        int groupChanges = 0;
        for (int i = 0; i < matrix.getRowCount(); i++) {
            String name = (String) matrix.getRowMetadata().getValue(i, "name");
            // Rows are found by name, because grouping in the heat map may move them from their
            // input positions.
            a1 = name.equals("a1") ? i : a1;
            b1 = name.equals("b1") ? i : b1;
            // A change is counted wherever adjacent rows differ in group. Exactly one change means
            // all rows of one group come before all rows of the other.
            if (i > 0 && !matrix.getRowMetadata().getValue(i, "group").equals(matrix.getRowMetadata().getValue(i - 1, "group"))) {
                groupChanges++;
            }
        }
        assertEquals(1, groupChanges);
        // The squares of the differences sum to 9 + 1.21 + 1 + 9 = 20.21, so the Euclidean
        // distance is sqrt(20.21), about 4.4956.
        assertEquals((float) Math.sqrt(20.21), matrix.getValue(a1, b1), 1e-5f);
    }
}
