/*
 * Minimum of a FloatList or a float array, skipping NaN entries, with the same loop written for
 * each input type.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.matrix.FloatList;

public class Min implements FloatListFunction {

    @Override
    public float evaluate(FloatList list) {
        return min(list);
    }

    public static float min(FloatList list) {

        // Starting at Float.MAX_VALUE means an empty or all-NaN input returns Float.MAX_VALUE, so
        // callers must read that value as having no data.
        float min = Float.MAX_VALUE;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            float d = list.getValue(i);
            if (Float.isNaN(d)) continue;
            min = (d < min) ? d : min;
        }

        return min;
    }

    public static float evaluate(float[] values) {
        float min = Float.MAX_VALUE;

        int size = values.length;
        for (int i = 0; i < size; i++) {
            float d = values[i];
            if (Float.isNaN(d)) continue;
            min = (d < min) ? d : min;
        }

        return min;
    }
}
