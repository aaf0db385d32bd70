package org.tornenex.genee.clustering.hierarchical.algorithm.metrics;

import org.tornenex.genee.math.stat.function.bivariate.OneMinusPearsonCorrelation;

/**
 * One minus the Pearson correlation: 0 for perfect correlation, 2 for perfect anticorrelation.
 */
public class Correlation extends BivariateDistanceFunction {

    public Correlation() {
        super(new OneMinusPearsonCorrelation(), "One minus pearson correlation");
    }
}
