/*
 * Builds sort permutations and ranks. Each index overload pairs every value with its original
 * position, sorts the pairs by value, and indexSortedArray reads the positions back out in sorted
 * order, reversing them for descending. For example, ascending on {5, 3, 9} gives {1, 0, 2}, and
 * descending gives {2, 0, 1}. rank turns such a permutation into 1-based ranks, and its float
 * variant averages the ranks of tied values. Arrays.sort on objects is stable, so equal values
 * keep their input order when ascending and come out in reverse input order when descending.
 */
package org.tornenex.genee.stats;

import gnu.trove.list.array.TFloatArrayList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.FloatList;

public class Sorting {

    private Sorting() { }

    /**
     * Positions follow the collection's iteration order, and c compares the raw values, not the
     * pairs.
     */
    public static int[] index(Collection<?> values, final Comparator c,
            boolean ascending) {
        int length = values.size();
        ObjectIntPair[] tmp = new ObjectIntPair[length];
        int i = 0;
        for (Object val : values) {
            tmp[i] = new ObjectIntPair(val, i);
            i++;
        }
        Arrays.sort(tmp, new Comparator<ObjectIntPair>() {
            @Override
            public int compare(ObjectIntPair o1, ObjectIntPair o2) {
                return c.compare(o1.getValue(), o2.getValue());
            }
        });
        return indexSortedArray(tmp, ascending);
    }

    public static int[] index(FloatList values, boolean ascending) {
        int length = values.size();
        FloatIntPair[] tmp = new FloatIntPair[length];
        for (int i = 0; i < length; i++) {
            tmp[i] = new FloatIntPair(values.getValue(i), i);
        }
        // Float.compare puts NaN after every other value and -0.0 before 0.0.
        Arrays.sort(tmp);
        return indexSortedArray(tmp, ascending);
    }

    public static int[] index(float[] values, boolean ascending) {
        int length = values.length;
        FloatIntPair[] tmp = new FloatIntPair[length];
        for (int i = 0; i < length; i++) {
            tmp[i] = new FloatIntPair(values[i], i);
        }
        Arrays.sort(tmp);
        return indexSortedArray(tmp, ascending);
    }

    public static int[] index(Indexable[] values, boolean ascending) {
        // Sorts the caller's array in place. The result lists each element's getIndex value, not
        // its position in the argument.
        Arrays.sort(values);
        return indexSortedArray(values, ascending);
    }

    public static int[] index(int[] values, boolean ascending) {
        int length = values.length;
        IntIntPair[] tmp = new IntIntPair[length];
        for (int i = 0; i < length; i++) {
            tmp[i] = new IntIntPair(values[i], i);
        }
        Arrays.sort(tmp);
        return indexSortedArray(tmp, ascending);
    }

    public static int[] index(short[] values, boolean ascending) {
        int length = values.length;
        ShortIntPair[] tmp = new ShortIntPair[length];
        for (int i = 0; i < length; i++) {
            tmp[i] = new ShortIntPair(values[i], i);
        }
        Arrays.sort(tmp);
        return indexSortedArray(tmp, ascending);
    }

    public static int[] index(Object[] values, final Comparator c,
            boolean ascending) {
        int length = values.length;
        ObjectIntPair[] tmp = new ObjectIntPair[length];
        for (int i = 0; i < length; i++) {
            tmp[i] = new ObjectIntPair(values[i], i);
        }
        Arrays.sort(tmp, new Comparator<ObjectIntPair>() {
            @Override
            public int compare(ObjectIntPair o1, ObjectIntPair o2) {
                return c.compare(o1.getValue(), o2.getValue());
            }
        });
        return indexSortedArray(tmp, ascending);
    }

    public static int[] index(TFloatArrayList values, boolean ascending) {
        int length = values.size();
        FloatIntPair[] tmp = new FloatIntPair[length];
        for (int i = 0; i < length; i++) {
            tmp[i] = new FloatIntPair(values.getQuick(i), i);
        }
        Arrays.sort(tmp);
        return indexSortedArray(tmp, ascending);
    }

    /**
     * index must be a permutation of 0..n-1. For example, index {2, 0, 1} sets rank[2]=1,
     * rank[0]=2 and rank[1]=3, giving {2, 3, 1}.
     */
    public static int[] rank(int[] index) {
        int[] rank = new int[index.length];
        int n = index.length;
        for (int j = 0; j < n; j++) {
            rank[index[j]] = j + 1;
        }
        return rank;
    }

    /**
     * index must list data positions in ascending value order, because ties are found only as
     * neighbours in that order. For example, data {5, 3, 5} with index {1, 0, 2} first ranks {2,
     * 1, 3}. The run of two 5s then gets 2 + 0.5, giving {2.5, 1, 2.5}.
     */
    public static float[] rank(int[] index, float[] data) {
        float[] rank = new float[index.length];
        int n = index.length;
        for (int j = 0; j < n; j++) {
            rank[index[j]] = j + 1;
        }
        for (int i = 0; i < n; ) {
            float value = data[index[i]];
            int j = i + 1;
            // Uses ==, so NaN values never form a tie run.
            while (j < n && data[index[j]] == value) {
                j++;
            }
            int m = j - i;
            // now assign ranks [i, i + m) the average rank i + 1 + (m - 1) / 2
            value = rank[index[i]] + (m - 1) / 2f;
            for (j = i; j < i + m; j++) {
                rank[index[j]] = value;
            }
            i += m;
        }
        return rank;
    }

    /**
     * Returns a new array; the input pairs are left as they are.
     */
    private static int[] indexSortedArray(Indexable[] array, boolean ascending) {
        int length = array.length;
        int[] index = new int[length];
        for (int i = 0; i < length; i++) {
            index[i] = array[i].getIndex();
        }
        if (!ascending) {
            // Reversing the whole array also reverses the order of tied entries.
            IOUtil.reverse(index);
        }
        return index;
    }

    /**
     * Gives access to a sorted element's original position.
     */
    public interface Indexable {
        int getIndex();
    }

    public static class FloatIntPair implements Comparable<FloatIntPair>,
            Indexable {
        private int index;
        private float value;

        public FloatIntPair(float value, int index) {
            this.value = value;
            this.index = index;
        }

        @Override
        public int compareTo(FloatIntPair o) {
            return Float.compare(value, o.value);
        }

        @Override
        public int getIndex() {
            return index;
        }

        public float getValue() {
            return value;
        }

        /**
         * Prints the original position, not the value.
         */
        @Override
        public String toString() {
            return String.valueOf(index);
        }

    }

    public static class IntIntPair implements Comparable<IntIntPair>, Indexable {
        private int index;
        private int value;

        public IntIntPair(int value, int index) {
            this.value = value;
            this.index = index;
        }

        @Override
        public int compareTo(IntIntPair o) {
            int // avoid autoboxing
                    thisVal = this.value, anotherVal = o.value;
            // Explicit comparisons avoid the overflow that subtracting two ints could cause.
            return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
        }

        @Override
        public int getIndex() {
            return index;
        }
    }

    public static class ShortIntPair implements Comparable<ShortIntPair>,
            Indexable {
        private int index;
        private short value;

        public ShortIntPair(short value, int index) {
            this.value = value;
            this.index = index;
        }

        @Override
        public int compareTo(ShortIntPair o) {
            // Uses the same three-way comparison as IntIntPair, here on short values.
            short // avoid autoboxing
                    thisVal = this.value, anotherVal = o.value;
            return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
        }

        @Override
        public int getIndex() {
            return index;
        }

        public short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(index);
        }
    }

}
