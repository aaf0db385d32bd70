/*
 * Percentile of a list with NaN entries removed, using the (n + 1) position rule with linear
 * interpolation between neighbouring sorted values. The instance form holds a quantile that
 * defaults to 50. Its evaluate copies the non-NaN values before calling the static percentile.
 */
package org.tornenex.genee.math.stat.function;

import gnu.trove.list.array.TFloatArrayList;

import org.tornenex.genee.matrix.FloatList;

public class Percentile implements FloatListFunction {

    private float p;

    public Percentile() {
        setQuantile(50);
    }

    @Override
    public float evaluate(FloatList values) {
        return percentileRemoveNans(values, p);
    }

    public void setQuantile(float p) {
        // Accepts p in (0, 100]: zero and negatives are rejected, and 100 is allowed.
        if ((p > 100) || (p <= 0)) {
            throw new IllegalArgumentException("invalid quantile value: " + p);
        }
        this.p = p;
    }

    public static float percentile(final TFloatArrayList values, float p) {

        int length = values.size();

        if (length == 0) return Float.NaN;
        if (length == 1) return values.get(0);

        float n = (float) length;
        // One-based rank: n = 4 and p = 50 give pos 2.5, so intPos is 2 and dif 0.5 averages the
        // second and third sorted values.
        float pos = p * (n + 1) / 100;
        float fpos = (float) Math.floor(pos);
        int intPos = (int) fpos;
        float dif = pos - fpos;

        // Sorts the passed list in place, so a caller of percentile sees its list reordered.
        values.sort();

        // Ranks below the first position, or at or beyond the last, clamp to the smallest or
        // largest value.
        if (pos < 1) {
            return values.getQuick(0);
        }

        if (pos >= n) {
            return values.getQuick(length - 1);
        }


        float lower = values.getQuick(intPos - 1);
        float upper = values.getQuick(intPos);
        return lower + dif * (upper - lower);
    }

    public static float percentileRemoveNans(FloatList values, float p) {

        // Copying into a fresh list leaves the caller's FloatList unsorted.
        TFloatArrayList  sorted = new TFloatArrayList(values.size());

        int size = values.size();
        for (int i = 0; i < size; i++) {
            float value = values.getValue(i);
            if(!Float.isNaN(value)){
                sorted.add(value);
            }
        }

        return percentile(sorted, p);
    }
}
