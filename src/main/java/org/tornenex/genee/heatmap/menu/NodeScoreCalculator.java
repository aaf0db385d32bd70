/*
 * Walks the nodes of a dendrogram and hands a hypergeometric enrichment score for each visited
 * node to a NodeScoreSetter callback. One path scores every dataset column by counting nonzero
 * values in the node's row range and reports -log2 p for every node. The other tests each category
 * of each category group, reports the smallest p per group, stops descending below significant or
 * too-distant nodes, and counts the tests it ran. Each node covers the contiguous rows from
 * getMinIndex to getMaxIndex, which is what the counts rely on.
 */
package org.tornenex.genee.heatmap.menu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.clustering.hierarchical.Node;
import org.tornenex.genee.math.adjust.LogScaleUnivariateFunction;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class NodeScoreCalculator {

    /**
     * Receives the score array for each visited node; the array has one entry per dataset column
     * or one per category group, depending on which setNodePValues is called.
     */
    public static interface NodeScoreSetter {
        public void setScore(Node node, float[] values);
    }

    private float maxNodeCorrelation = 1.0f;
    private int minClusterMembers = 5;
    private int minClusterMembersForCategory = 3;
    private float minPValue = 0.05f;
    /**
     * Incremented for every hypergeometric test run by the category path, and read through
     * getNumberOfTests once that run finishes.
     */
    private int numberOfHypothesesTested;

    public NodeScoreCalculator(int minClusterMembers, int minClusterMembersForCategory, float minPValue, float maxNodeCorrelation) {
        this.minClusterMembers = minClusterMembers;
        this.minClusterMembersForCategory = minClusterMembersForCategory;
        this.minPValue = minPValue;
        this.maxNodeCorrelation = maxNodeCorrelation;
    }

    public void setNodePValues(Dataset dataset, Dendrogram dendrogram, NodeScoreSetter nodeScoreSetter) {
        // Population counts for the column path: for each column, the number of rows with a
        // nonzero value; the population size passed along is the total row count.
        int[] numberOfSuccesses = new int[dataset.getColumnCount()];
        for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++) {
            int count = 0;
            for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
                if (dataset.getValue(i, j) != 0)
                    count++;
            }
            numberOfSuccesses[j] = count;
        }
        Node[] rootNodesArray = dendrogram.getRootNodes();
        for (Node node : rootNodesArray) {
            computeNodeScores(node, dataset, nodeScoreSetter, numberOfSuccesses, dataset.getRowCount());
        }
    }

    public void setNodePValues(Dendrogram dendrogram, Dataset dataset, Vector[] categoryGroups, NodeScoreSetter nodeScoreSetter) {
        numberOfHypothesesTested = 0;
        Node[] rootNodesArray = dendrogram.getRootNodes();
        for (Node node : rootNodesArray) {
            computePValues(node, dataset, categoryGroups, nodeScoreSetter);
        }
    }

    private void computePValues(Node node, Dataset dataset, Vector[] categoryGroups, NodeScoreSetter nodeScoreSetter) {
        // The test counter is reset in setNodePValues, and this method runs once for each root.
        int[][] numberOfSuccessesInPopulation = new int[categoryGroups.length][];
        int[] populationSize = new int[categoryGroups.length];

        for (int catIdx = 0, length = categoryGroups.length; catIdx < length; catIdx++) {
            Vector categoryGroup = categoryGroups[catIdx];
            Set<Object> categories = VectorUtil.getValues(categoryGroup);
            numberOfSuccessesInPopulation[catIdx] = new int[categories.size()];
            int i = 0;
            // Counts over all rows 0 to rowCount-1, but rows with a null category are skipped, so
            // populationSize is the number of categorized rows rather than the row count.
            Map<Object, Integer> counts = getCounts(dataset, 0, dataset.getRowCount() - 1, categoryGroup);
            int sum = 0;
            // Success counts are stored by position i and read back by the same position in
            // setNodePValue, so both loops rely on getValues returning the categories in the same
            // order.
            for (Object cat : categories) {
                int count = counts.get(cat);
                numberOfSuccessesInPopulation[catIdx][i] = count;
                sum += count;
                i++;
            }
            populationSize[catIdx] = sum;
        }

        LinkedList<Node> q = new LinkedList<Node>();
        q.add(node);
        while (!q.isEmpty()) {
            Node n = q.removeFirst();
            float[] pValues = setNodePValue(n, dataset, categoryGroups, nodeScoreSetter, numberOfSuccessesInPopulation, populationSize);
            if (!n.isLeaf()) {
                // Children are queued only when the node's distance is at most maxNodeCorrelation
                // and none of its group p-values reaches minPValue; with minPValue 0.05, a node
                // scoring 0.01 in any group ends descent there, so nothing below it is tested or
                // passed to the setter.
                boolean addChildren = n.getDistance() <= maxNodeCorrelation;
                if (addChildren) {
                    for (float p : pValues)
                        if (p <= minPValue) {
                            addChildren = false;
                            break;
                        }
                }
                if (addChildren) {
                    // Pushing both children to the front makes the walk depth-first, and since the
                    // right child is pushed last it is visited before the left.
                    q.addFirst(n.getLeft());
                    q.addFirst(n.getRight());
                }
            }
        }
    }

    public int getNumberOfTests() {
        return numberOfHypothesesTested;
    }

    private void computeNodeScores(Node node, Dataset dataset, NodeScoreSetter nodeScoreSetter,
                                   int[] numberOfSuccessesInPopulation, int populationSize) {
        LinkedList<Node> q = new LinkedList<Node>();
        q.add(node);
        while (!q.isEmpty()) {
            Node n = q.removeFirst();
            setNodeScore(n, dataset, nodeScoreSetter, numberOfSuccessesInPopulation, populationSize);
            if (!n.isLeaf()) {
                // Every node is visited here with no pruning, so the setter is called for the
                // whole tree.
                q.addFirst(n.getLeft());
                q.addFirst(n.getRight());
            }
        }
    }

    private float[] setNodePValue(Node node, Dataset dataset, Vector[] categoryGroups,
                                  NodeScoreSetter nodeScoreSetter, int[][] numberOfSuccessesInPopulation,
                                  int[] populationSize) {
        int min = node.getMinIndex();
        int max = node.getMaxIndex();
        // Row indices are inclusive, so a node spanning rows 4 to 8 has a sample size of 5.
        int sampleSize = max - min + 1;
        float[] scores = new float[categoryGroups.length];
        // Groups that are never tested keep p = 1, as do all groups of a node smaller than
        // minClusterMembers.
        Arrays.fill(scores, 1);
        if (sampleSize >= minClusterMembers) {
            for (int catIdx = 0, length = categoryGroups.length; catIdx < length; catIdx++) {
                Vector categoryGroup = categoryGroups[catIdx];
                Set<Object> categories = VectorUtil.getValues(categoryGroup);
                int i = 0;
                float minP = 1;
                Map<Object, Integer> counts = getCounts(dataset, min, max, categoryGroup);
                for (Object value : categories) {
                    int count = counts.get(value);
                    // Categories with fewer than minClusterMembersForCategory members in the node
                    // are not tested and do not add to the test count.
                    if (count >= minClusterMembersForCategory) {
                        // Example: with 100 categorized rows, 10 of them in this category, a node
                        // of 5 rows containing 3 of them evaluates HypergeometricDistribution(100,
                        // 10, 5) at 3.
                        HypergeometricDistribution dist = new HypergeometricDistribution(
                                populationSize[catIdx],
                                numberOfSuccessesInPopulation[catIdx][i],
                                sampleSize
                        );
                        // upperCumulativeProbability(count) is P(X >= count).
                        float p = (float) dist.upperCumulativeProbability(count);
                        minP = Math.min(minP, p);
                        this.numberOfHypothesesTested++;
                    }
                    i++;
                }
                scores[catIdx] = minP;
            }
        }
        nodeScoreSetter.setScore(node, scores);
        return scores;
    }

    private void setNodeScore(Node node, Dataset dataset, NodeScoreSetter nodeScoreSetter,
                              int[] numberOfSuccessesInPopulation, int populationSize) {
        int min = node.getMinIndex();
        int max = node.getMaxIndex();

        int sampleSize = max - min + 1;
        float[] scores = new float[dataset.getColumnCount()];
        // Nodes below minClusterMembers get an all-zero score array, which on the -log2 scale is
        // the same as p = 1.
        if (sampleSize < minClusterMembers) {
            nodeScoreSetter.setScore(node, scores);
            return;
        }
        for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++) {
            int count = 0;
            for (int i = min; i <= max; i++) {
                float value = dataset.getValue(i, j);
                if (value != 0) {
                    count++;
                }
            }
            HypergeometricDistribution dist = new HypergeometricDistribution(
                    populationSize,
                    numberOfSuccessesInPopulation[j],
                    sampleSize
            );
            float p = (float) dist.upperCumulativeProbability(count);

            // Scores grow as p shrinks: p = 0.25 gives 2 and p = 0.001 gives about 10.
            scores[j] = -LogScaleUnivariateFunction.log2(p);
        }
        nodeScoreSetter.setScore(node, scores);
    }

    public static Map<Object, Integer> getCounts(Dataset dataset, int min, int max, Vector categoryGroup) {
        // Every category starts at zero, so a category absent from the range maps to 0 instead of
        // being missing.
        Map<Object, Integer> counts = new HashMap<Object, Integer>();
        Set<Object> categories = VectorUtil.getValues(categoryGroup);
        for (Object c : categories)
            counts.put(c, 0);

        for (int i = min; i <= max; i++) {
            Object c = categoryGroup.getValue(i);
            // Rows whose category is null are not counted.
            if (c != null)
                counts.put(c, counts.get(c) + 1);
        }
        return counts;
    }

}
