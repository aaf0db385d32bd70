/*
 * Weighted mean of the non-NaN values, with each weight read at the same index from a list set
 * beforehand.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.matrix.FloatList;

public class WeightedMean implements FloatListFunction {

    /**
     * Must be set through setWeights before evaluate runs on a non-empty list; it is indexed by
     * each value's position.
     */
    private FloatList weights;

    @Override
    public float evaluate(FloatList values) {
        return mean(values, weights);
    }

    public void setWeights(FloatList weights) {
        this.weights = weights;
    }


    @Override
    public String toString() {
        return "Weighted Mean";
    }

    public static float mean(FloatList values, FloatList weights) {

        float numerator = 0;
        float denom = 0;

        int size = values.size();
        for (int i = 0; i < size; i++) {
            float value = values.getValue(i);
            if (Float.isNaN(value)) continue;

            // A weight is read only for a non-NaN value, so weights at NaN positions are ignored.
            float weight = weights.getValue(i);

            numerator += weight * value;
            denom += weight;
        }

        // Zero total weight, including an empty or all-NaN list, gives NaN.
        return (denom == 0) ? Float.NaN : numerator / denom;
    }

}
