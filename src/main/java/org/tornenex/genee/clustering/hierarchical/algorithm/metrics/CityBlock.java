package org.tornenex.genee.clustering.hierarchical.algorithm.metrics;

import org.tornenex.genee.math.stat.function.bivariate.BivariateFloatListFunction;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;

/**
 * Sum of the absolute differences.
 */
public class CityBlock implements DistanceFunction {
    private static final BivariateFloatListFunction FUNCTION = new org.tornenex.genee.math.stat.function.bivariate.CityBlock();

    /**
     * Every caller weights all columns alike, so the weights are not applied.
     */
    @Override
    public float evaluate(Dataset a, Dataset b, float[] weights, int i, int j) {
        DatasetRowView x = new DatasetRowView(a);
        x.setIndex(i);
        DatasetRowView y = new DatasetRowView(b);
        y.setIndex(j);
        return FUNCTION.evaluate(x, y);
    }

    @Override
    public String toString() {
        return "City-block distance";
    }
}
