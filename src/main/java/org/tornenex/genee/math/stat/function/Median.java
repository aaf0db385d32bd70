/*
 * Median taken as the 50th percentile, delegated entirely to FloatListStatUtils.percentile, so its
 * rules for NaN and ties apply here.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.FloatList;

public class Median implements FloatListFunction {

    @Override
    public float evaluate(FloatList values) {

        return FloatListStatUtils.percentile(values, 50);
    }

    @Override
    public String toString() {
        return "Median";
    }
}
