/*
 * Mean after dropping the s smallest and l largest non-NaN values. It sorts a copy of the values
 * and starts from the plain mean. It then removes each dropped value from that mean one at a time.
 */
package org.tornenex.genee.math.stat.function;

import java.util.Arrays;

import org.tornenex.genee.matrix.FloatList;

public class TrimmedMean implements FloatListFunction {

    private int s;
    private int l;

    public TrimmedMean(int s, int l) {
        this.s = s;
        this.l = l;
    }

    @Override
    public float evaluate(FloatList values) {
        return trimmedMean(values, s, l);
    }

    public int getL() {
        return l;
    }

    public int getS() {
        return s;
    }

    public void setL(int l) {
        this.l = l;
    }

    public void setS(int s) {
        this.s = s;
    }

    @Override
    public String toString() {
        return "Trimmed mean";
    }

    public static float trimmedMean(FloatList list, int s, int l) {

        int k = list.size();
        int length;

        // An empty list returns 0 before the trim counts are checked.
        if (k == 0) return 0.0f;

        // This check uses the full size; the later check repeats it with NaN entries excluded.
        if (s + l >= k) {
            throw new IllegalArgumentException("Not enough data.");
        }
        // Only non-NaN values count, matching the mean; NaN sorts to the end of ad below. Too few
        // of them give NaN.
        for (int i = 0; i < list.size(); i++) {
            if (Float.isNaN(list.getValue(i))) k--;
        }
        if (s + l >= k) return Float.NaN;
        // length keeps the non-NaN count, which indexes the largest real value while k is
        // decremented below.
        length = k;

        float[] ad = new float[list.size()];
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ad[i] = list.getValue(i);
        }

        Arrays.sort(ad);

        float mean = Mean.mean(list);

        // drop the s smallest and l largest values from the running mean
        for (int j = 0; j < s; j++) {
            float diff = mean - ad[j];
            // Removing x from a mean over k values gives mean + (mean - x) / (k - 1); for 1, 2, 3,
            // 6 with s = l = 1, mean 3 becomes 3.667, then 2.5.
            mean += diff / --k;
        }
        for (int i1 = 0; i1 < l; i1++) {
            float diff = mean - ad[length - 1 - i1];
            mean += diff / --k;
        }

        return mean;
    }
}
