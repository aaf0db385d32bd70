/*
 * Computes the range of a list, largest value minus smallest, using the shared FloatListStatUtils
 * max and min helpers.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.FloatList;

public class MaxMinusMin implements FloatListFunction {

    @Override
    public float evaluate(FloatList values) {

        // Lists with zero or one entries are rejected before either helper runs.
        if (values.size() < 2) {
            throw new IllegalArgumentException("Must have two columns to calculate max-min.");
        }

        float max = FloatListStatUtils.max(values);
        float min = FloatListStatUtils.min(values);

        return max - min;
    }

    @Override
    public String toString(){
        return "Max - Min";
    }
}
