/*
 * Wraps the KendallsTau bivariate function as a row distance, shown by toString as Kendall's tau.
 */
package org.tornenex.genee.clustering.hierarchical.algorithm.metrics;

import org.tornenex.genee.math.stat.function.bivariate.KendallsTau;

/**
 * One minus Kendall's tau.
 */
public class Kendall extends BivariateDistanceFunction {

    public Kendall() {
        super(new KendallsTau(), "Kendall's tau");
    }
}
