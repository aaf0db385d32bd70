package org.tornenex.genee.clustering.kmeans;

import gnu.trove.list.array.TIntArrayList;

import java.util.Arrays;

import org.tornenex.genee.clustering.MevUtil;
import org.tornenex.genee.clustering.cc.AbstractMevClusterer;
import org.tornenex.genee.math.stat.function.bivariate.BivariateFloatListFunction;
import org.tornenex.genee.math.stat.function.bivariate.CityBlock;
import org.tornenex.genee.math.stat.function.bivariate.EuclideanDistance;
import org.tornenex.genee.math.stat.function.bivariate.KendallsTau;
import org.tornenex.genee.math.stat.function.bivariate.OneMinusPearsonCorrelation;
import org.tornenex.genee.math.stat.function.bivariate.SpearmanDistance;
import org.tornenex.genee.matrix.ArrayFloatList;
import org.tornenex.genee.matrix.FloatList;
import org.tigr.microarray.mev.cluster.Node;
import org.tigr.microarray.mev.cluster.NodeList;
import org.tigr.util.FloatMatrix;

/**
 * K-means clustering of the matrix rows. The first centroid is row 0 and each further one is the
 * row farthest from the centroids chosen so far. Rows are then assigned to their nearest centroid
 * and centroids moved to the mean of their rows until no row changes cluster or the iterations
 * run out. A cluster left without rows keeps its centroid.
 */
public class KMeansClusterer extends AbstractMevClusterer {

    @Override
    public void execute() {
        final BivariateFloatListFunction f = getFunction(distanceFunction);
        final ArrayFloatList[] rows = getRows(matrix);
        final int n = rows.length;
        final ArrayFloatList[] centroids = new ArrayFloatList[k];
        final int[] assignment = new int[n];
        Arrays.fill(assignment, -1);

        if (n > 0) {
            final float[] nearest = new float[n];
            Arrays.fill(nearest, Float.POSITIVE_INFINITY);
            int next = 0;
            for (int c = 0; c < k; c++) {
                centroids[c] = new ArrayFloatList(rows[next].getArray().clone());
                for (int i = 0; i < n; i++) {
                    final float d = f.evaluate(rows[i], centroids[c]);
                    if (d < nearest[i]) {
                        nearest[i] = d;
                    }
                }
                for (int i = 0; i < n; i++) {
                    if (nearest[i] > nearest[next]) {
                        next = i;
                    }
                }
            }
        }

        for (int iteration = 0; iteration < iterations; iteration++) {
            boolean changed = false;
            for (int i = 0; i < n; i++) {
                final int c = nearest(f, rows[i], centroids);
                if (c != assignment[i]) {
                    assignment[i] = c;
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
            for (int c = 0; c < k; c++) {
                final float[] sum = new float[centroids[c].size()];
                final int[] count = new int[sum.length];
                for (int i = 0; i < n; i++) {
                    if (assignment[i] == c) {
                        for (int j = 0; j < sum.length; j++) {
                            final float value = rows[i].getValue(j);
                            if (!Float.isNaN(value)) {
                                sum[j] += value;
                                count[j]++;
                            }
                        }
                    }
                }
                for (int j = 0; j < sum.length; j++) {
                    if (count[j] > 0) {
                        centroids[c].setValue(j, sum[j] / count[j]);
                    }
                }
            }
        }

        nodeList = createNodeList(assignment, k);
    }

    /**
     * Maps a metric code of MevUtil to the function that computes it.
     *
     * @throws IllegalArgumentException for a code other than Pearson, Spearman, Kendall's tau,
     *                                  Euclidean or Manhattan
     */
    public static BivariateFloatListFunction getFunction(final int metric) {
        if (metric == MevUtil.PEARSON.getValue()) {
            return new OneMinusPearsonCorrelation();
        }
        if (metric == MevUtil.SPEARMAN_RANK.getValue()) {
            return new SpearmanDistance();
        }
        if (metric == MevUtil.KENDALLS_TAU.getValue()) {
            return new KendallsTau();
        }
        if (metric == MevUtil.EUCLIDEAN.getValue()) {
            return new EuclideanDistance();
        }
        if (metric == MevUtil.MANHATTAN.getValue()) {
            return new CityBlock();
        }
        throw new IllegalArgumentException("Unsupported distance metric " + metric);
    }

    /**
     * Copies each matrix row into its own list.
     */
    public static ArrayFloatList[] getRows(final FloatMatrix matrix) {
        final ArrayFloatList[] rows = new ArrayFloatList[matrix.getRowDimension()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ArrayFloatList(matrix.getColumnDimension());
            for (int j = 0; j < rows[i].size(); j++) {
                rows[i].setValue(j, matrix.get(i, j));
            }
        }
        return rows;
    }

    /**
     * @return the index of the center closest to x; the first center if every distance is NaN
     */
    public static int nearest(final BivariateFloatListFunction f, final FloatList x, final FloatList[] centers) {
        int best = 0;
        float bestDistance = Float.POSITIVE_INFINITY;
        for (int c = 0; c < centers.length; c++) {
            final float d = f.evaluate(x, centers[c]);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    /**
     * One node per cluster, holding the indices of the rows assigned to it.
     */
    public static NodeList createNodeList(final int[] assignment, final int k) {
        final NodeList nodeList = new NodeList();
        for (int c = 0; c < k; c++) {
            final TIntArrayList indices = new TIntArrayList();
            for (int i = 0; i < assignment.length; i++) {
                if (assignment[i] == c) {
                    indices.add(i);
                }
            }
            nodeList.addNode(new Node(indices.toArray()));
        }
        return nodeList;
    }
}
