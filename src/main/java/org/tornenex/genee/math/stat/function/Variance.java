/*
 * Sample variance about a given or computed mean, skipping NaN entries.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.matrix.FloatList;

public class Variance implements FloatListFunction {

    @Override
    public float evaluate(FloatList list) {
        // When no mean is given, the NaN-skipping Mean supplies it.
        return evaluate(list, Mean.mean(list));
    }

    public float evaluate(FloatList list, float mean) {
        return variance(list, mean);
    }

    public static float variance(FloatList list, float mean) {

        float sum = 0.0f;
        float n = 0.0f;

        float _mean = mean;

        int size = list.size();
        for (int j = 0; j < size; j++) {
            float x = list.getValue(j);
            if (Float.isNaN(x)) continue;
            float diff = x - _mean;
            diff *= diff;
            sum += diff;
            n += 1.0f;
        }

        // The divisor is the non-NaN count minus one, floored at 1, so zero or one value still
        // divides by 1; [1, 3] about mean 2 gives 2 / 1 = 2.
        n = n - 1.0f;
        if (n < 1.0f) n = 1.0f;
        float variance = sum / n;

        return variance;
    }

    @Override
    public String toString() {
        return "Variance";
    }
}
