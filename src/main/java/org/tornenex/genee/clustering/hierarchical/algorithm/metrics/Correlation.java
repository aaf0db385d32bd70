package org.tornenex.genee.clustering.hierarchical.algorithm.metrics;

import org.tornenex.genee.math.stat.function.bivariate.BivariateFloatListFunction;
import org.tornenex.genee.math.stat.function.bivariate.OneMinusPearsonCorrelation;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;

/**
 * One minus the Pearson correlation: 0 for perfect correlation, 2 for perfect anticorrelation.
 */
public class Correlation implements DistanceFunction {
    private static final BivariateFloatListFunction FUNCTION = new OneMinusPearsonCorrelation();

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
        return "One minus pearson correlation";
    }
}
