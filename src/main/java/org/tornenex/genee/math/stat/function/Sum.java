/*
 * Sum of a list that skips NaN entries.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.matrix.FloatList;

public class Sum implements FloatListFunction {

    @Override
    public float evaluate(FloatList list) {
        return sum(list);
    }

    public static float sum(FloatList list) {
        // An empty or all-NaN list returns 0, whereas Mean returns NaN for the same input.
        float sum = 0;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            float d = list.getValue(i);
            if (Float.isNaN(d)) continue;
            sum += d;
        }

        return sum;
    }
}
