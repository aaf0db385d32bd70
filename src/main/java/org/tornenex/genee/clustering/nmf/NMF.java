package org.tornenex.genee.clustering.nmf;

import java.util.Arrays;
import java.util.Random;

/**
 * Non-negative matrix factorization V ~ W H of an n x m matrix V (rows are the items) into an
 * n x k matrix W and a k x m matrix H, by the multiplicative updates that decrease the divergence
 * of V from W H. W and H start with random values from the seed. Every 10 iterations the cluster
 * membership (whichMaxW) is checked, and the run stops once it has stayed the same for 40 checks
 * in a row or after the maximum number of iterations.
 */
public class NMF {

    private static final float EPSILON = 1e-9f;
    private static final int CHECK_INTERVAL = 10;
    private static final int STABLE_CHECKS = 40;

    private float[][] h;
    private int k;
    private int maxNumIter = 2000;
    private int m;
    private int n;
    private float[][] v;
    private float[][] w;

    /**
     * @param data the non-negative values, one array per item
     * @param k    the rank of the factorization, which is the number of clusters
     * @param seed seed of the random starting values
     */
    public NMF(float[][] data, int k, long seed) {
        this.v = data;
        this.k = k;
        this.n = data.length;
        this.m = n > 0 ? data[0].length : 0;
        Random random = new Random(seed);
        w = new float[n][k];
        h = new float[k][m];
        for (int i = 0; i < n; i++) {
            for (int a = 0; a < k; a++) {
                w[i][a] = random.nextFloat();
            }
        }
        for (int a = 0; a < k; a++) {
            for (int j = 0; j < m; j++) {
                h[a][j] = random.nextFloat();
            }
        }
    }

    public void setMaxNumIter(int maxNumIter) {
        this.maxNumIter = maxNumIter;
    }

    /**
     * @param verbose whether to print the number of iterations run and the final divergence
     */
    public void runNMF(boolean verbose) {
        int[] membership = whichMaxW();
        int stable = 0;
        int iteration = 0;
        float[][] ratio = new float[n][m];
        while (iteration < maxNumIter && stable < STABLE_CHECKS) {
            // H(a,j) *= sum_i W(i,a) V(i,j) / (WH)(i,j) / sum_i W(i,a)
            computeRatio(ratio);
            for (int a = 0; a < k; a++) {
                float columnSum = 0;
                for (int i = 0; i < n; i++) {
                    columnSum += w[i][a];
                }
                for (int j = 0; j < m; j++) {
                    float sum = 0;
                    for (int i = 0; i < n; i++) {
                        sum += w[i][a] * ratio[i][j];
                    }
                    h[a][j] = Math.max(h[a][j] * sum / columnSum, EPSILON);
                }
            }
            // W(i,a) *= sum_j H(a,j) V(i,j) / (WH)(i,j) / sum_j H(a,j)
            computeRatio(ratio);
            for (int a = 0; a < k; a++) {
                float rowSum = 0;
                for (int j = 0; j < m; j++) {
                    rowSum += h[a][j];
                }
                for (int i = 0; i < n; i++) {
                    float sum = 0;
                    for (int j = 0; j < m; j++) {
                        sum += h[a][j] * ratio[i][j];
                    }
                    w[i][a] = Math.max(w[i][a] * sum / rowSum, EPSILON);
                }
            }
            iteration++;
            if (iteration % CHECK_INTERVAL == 0) {
                int[] newMembership = whichMaxW();
                stable = Arrays.equals(membership, newMembership) ? stable + 1 : 0;
                membership = newMembership;
            }
        }
        if (verbose) {
            System.out.println("NMF: " + iteration + " iterations, divergence " + getDivergence());
        }
    }

    /**
     * @return for each item, the index of its largest entry in W
     */
    public int[] whichMaxW() {
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            for (int a = 1; a < k; a++) {
                if (w[i][a] > w[i][result[i]]) {
                    result[i] = a;
                }
            }
        }
        return result;
    }

    private void computeRatio(float[][] ratio) {
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                ratio[i][j] = v[i][j] / Math.max(product(i, j), EPSILON);
            }
        }
    }

    private float getDivergence() {
        double divergence = 0;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                float wh = Math.max(product(i, j), EPSILON);
                divergence += (v[i][j] > 0 ? v[i][j] * Math.log(v[i][j] / wh) : 0) - v[i][j] + wh;
            }
        }
        return (float) divergence;
    }

    private float product(int i, int j) {
        float sum = 0;
        for (int a = 0; a < k; a++) {
            sum += w[i][a] * h[a][j];
        }
        return sum;
    }
}
