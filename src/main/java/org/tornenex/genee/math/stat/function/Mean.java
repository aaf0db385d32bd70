/*
 * Arithmetic mean that ignores NaN entries, available as a static helper that other functions here
 * reuse.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.matrix.FloatList;

/* Mean: Calculate and return the mean of a set of values.  */
public class Mean implements FloatListFunction {

    @Override
    public float evaluate(FloatList list) {
        return mean(list);
    }

    /**
     * Sums and counts only non-NaN values; for example [2, NaN, 4] gives 6 / 2 = 3.
     */
    public static float mean(FloatList list) {

        float sum = 0;
        int count = 0;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            float t = list.getValue(i);
            if (Float.isNaN(t)) continue;
            sum += t;
            count++;
        }

        // An empty or all-NaN list has count zero, so NaN is returned instead of dividing by zero.
        return count == 0 ? Float.NaN : sum / ((float) count);
    }

    @Override
    public String toString() {
        return "Mean";
    }
}
