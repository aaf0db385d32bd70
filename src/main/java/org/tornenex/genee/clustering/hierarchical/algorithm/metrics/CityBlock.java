/*
 * Adapts the bivariate city-block function to the row distance interface under its display name.
 */
package org.tornenex.genee.clustering.hierarchical.algorithm.metrics;

/**
 * Sum of the absolute differences.
 */
public class CityBlock extends BivariateDistanceFunction {

    public CityBlock() {
        super(new org.tornenex.genee.math.stat.function.bivariate.CityBlock(), "City-block distance");
    }
}
