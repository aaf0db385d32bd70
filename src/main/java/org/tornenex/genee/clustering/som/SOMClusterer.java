package org.tornenex.genee.clustering.som;

import org.tornenex.genee.clustering.cc.AbstractMevClusterer;
import org.tornenex.genee.clustering.kmeans.KMeansClusterer;
import org.tornenex.genee.math.stat.function.bivariate.BivariateFloatListFunction;
import org.tornenex.genee.matrix.ArrayFloatList;

/**
 * Self-organizing map with k units on a line. Units start at rows spread evenly through the
 * matrix. Each iteration takes the next row in turn, finds the closest unit and pulls it and the
 * units within the neighbourhood radius towards the row; the learning rate and the radius shrink
 * linearly to zero over the iterations. Each row then joins the cluster of its closest unit.
 */
public class SOMClusterer extends AbstractMevClusterer {

    private static final float INITIAL_LEARNING_RATE = 0.05f;

    @Override
    public void execute() {
        final BivariateFloatListFunction f = KMeansClusterer.getFunction(distanceFunction);
        final ArrayFloatList[] rows = KMeansClusterer.getRows(matrix);
        final int n = rows.length;
        final int[] assignment = new int[n];

        if (n > 0) {
            final ArrayFloatList[] units = new ArrayFloatList[k];
            for (int u = 0; u < k; u++) {
                units[u] = new ArrayFloatList(rows[u * n / k].getArray().clone());
            }
            for (int t = 0; t < iterations; t++) {
                final float remaining = 1f - (float) t / iterations;
                final float alpha = INITIAL_LEARNING_RATE * remaining;
                final float radius = k / 2f * remaining;
                final ArrayFloatList x = rows[t % n];
                final int winner = KMeansClusterer.nearest(f, x, units);
                for (int u = 0; u < k; u++) {
                    if (Math.abs(u - winner) <= radius) {
                        for (int j = 0; j < x.size(); j++) {
                            final float value = x.getValue(j);
                            final float unitValue = units[u].getValue(j);
                            if (!Float.isNaN(value)) {
                                units[u].setValue(j, Float.isNaN(unitValue) ? value : unitValue + alpha * (value - unitValue));
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < n; i++) {
                assignment[i] = KMeansClusterer.nearest(f, rows[i], units);
            }
        }

        nodeList = KMeansClusterer.createNodeList(assignment, k);
    }
}
