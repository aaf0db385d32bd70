package org.tornenex.genee.clustering.hierarchical.algorithm.metrics;

import org.tornenex.genee.math.stat.function.bivariate.BivariateFloatListFunction;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;

/**
 * Hands the two rows, as row views, to a bivariate function. toString gives the name.
 */
abstract class BivariateDistanceFunction implements DistanceFunction {
    private final BivariateFloatListFunction function;
    private final String name;

    BivariateDistanceFunction(BivariateFloatListFunction function, String name) {
        this.function = function;
        this.name = name;
    }

    /**
     * Every caller weights all columns alike, so the weights are not applied.
     */
    @Override
    public float evaluate(Dataset a, Dataset b, float[] weights, int i, int j) {
        DatasetRowView x = new DatasetRowView(a);
        x.setIndex(i);
        DatasetRowView y = new DatasetRowView(b);
        y.setIndex(j);
        return function.evaluate(x, y);
    }

    @Override
    public String toString() {
        return name;
    }
}
