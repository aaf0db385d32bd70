package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.matrix.FloatList;

/* Max: Calculates and returns the maximum value of an array.  */
public class Max implements FloatListFunction {

    /**
     * Calculates and returns the maximum value in a list, or -Float.MAX_VALUE if the list
     * has no non-NaN entries.  NaN values are skipped.
     *
     * @param list list to measure.
     * @return the maximum value of the list or -Float.MAX_VALUE (if the list has no usable entries).
     */
    @Override
    public float evaluate(FloatList list) {
        return max(list);
    }

    /**
     * NaN entries are skipped. An empty or all-NaN list returns -Float.MAX_VALUE, which is the
     * most negative finite float.
     */
    public static float max(FloatList list) {
        float max = -Float.MAX_VALUE;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            float d = list.getValue(i);
            if (Float.isNaN(d)) continue;
            // A negative-infinity entry never beats the starting value, so it leaves the result at
            // -Float.MAX_VALUE.
            max = (d > max) ? d : max;
        }

        return max;
    }

    /**
     * Same rules as max(FloatList), applied to a plain array.
     */
    public static float evaluate(float[] values) {
        float max = -Float.MAX_VALUE;

        int size = values.length;
        for (int i = 0; i < size; i++) {
            float d = values[i];
            if (Float.isNaN(d)) continue;
            max = (d > max) ? d : max;
        }

        return max;
    }


    @Override
    public String toString() {
        return "Max";
    }
}
