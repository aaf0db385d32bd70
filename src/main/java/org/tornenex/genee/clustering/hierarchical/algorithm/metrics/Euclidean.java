package org.tornenex.genee.clustering.hierarchical.algorithm.metrics;

import org.tornenex.genee.math.stat.function.bivariate.EuclideanDistance;

/**
 * Square root of the summed squared differences.
 */
public class Euclidean extends BivariateDistanceFunction {

    public Euclidean() {
        super(new EuclideanDistance(), "Euclidean distance");
    }
}
