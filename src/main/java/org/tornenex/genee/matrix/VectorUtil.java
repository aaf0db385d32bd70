/*
 * Static helpers that adapt Vector columns to other views (float list, generic list, oriented
 * vector, class vector), wrap plain arrays or lists as Vectors, and derive facts from vector
 * values. Most adapters forward each call to the wrapped object, so later changes show through.
 * The map builders all walk rows in ascending order and build a key for each row: the value
 * itself, its formatted string, or an Identifier of several vectors' values at that row. Each
 * builder then either rejects a repeated key or appends the row to a TIntArrayList.
 * getCombinations groups positions by their tuple of values and orders the groups with the nested
 * CombinationComparator.
 */
package org.tornenex.genee.matrix;

import com.google.common.collect.Sets;
import com.jidesoft.comparator.FastComparableComparator;

import gnu.trove.list.array.TIntArrayList;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.tornenex.genee.gui.Combination;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.rankedlist.RankedList;

/**
 * Static utility methods involving Vector objects.
 *
 * @see Vector
 */
public class VectorUtil {

    /**
     * Private so the utility class cannot be instantiated from outside; every member is static.
     */
    private VectorUtil() {
    }

    /**
     * Copies each value into a new array before building the class vector, so later edits to
     * column do not reach the result.
     */
    public static DefaultClassVector asClassVector(Vector column) {

        Object[] x = new Object[column.size()];

        int nrows = column.size();
        for (int i = 0; i < nrows; i++) {
            x[i] = column.getValue(i);
        }

        return new DefaultClassVector(x);
    }

    /**
     * Returns a live view over the vector. getValue casts each element to Number, so a non-numeric
     * element throws ClassCastException and a null reads as NaN. setValue autoboxes the float and
     * writes it through to the vector.
     */
    public static FloatList asFloatList(final Vector vector) {
        return new FloatList() {

            @Override
            public float getValue(int index) {
                Number number = (Number) vector.getValue(index);
                return number != null ? number.floatValue() : Float.NaN;
            }

            @Override
            public void setValue(int index, float value) {
                vector.setValue(index, value);
            }

            @Override
            public int size() {
                return vector.size();
            }
        };
    }

    /**
     * Read-only live view: AbstractList.set throws UnsupportedOperationException. The cast to T is
     * unchecked, so a wrong element type only fails where the caller uses the element.
     */
    public static <T> List<T> asList(final Vector vector) {
        return new AbstractList<T>() {

            @Override
            public T get(int index) {
                return (T) vector.getValue(index);
            }

            @Override
            public int size() {
                return vector.size();
            }
        };
    }

    /**
     * Every method forwards to vector except isRowVector, which returns the orientation fixed at
     * creation. equals and hashCode also forward, so the wrapper reports the wrapped vector's
     * equality and hash.
     */
    public static OrientedVector asOrientedVector(final Vector vector, final boolean rowVector) {
        return new OrientedVector() {

            public boolean equals(Object object) {
                return vector.equals(object);
            }

            public Class<?> getColumnClass() {
                return vector.getColumnClass();
            }

            public Comparator<Object> getComparator() {
                return vector.getComparator();
            }

            public String getName() {
                return vector.getName();
            }

            public Object getProperty(Object key) {
                return vector.getProperty(key);
            }

            public Collection<Object> getPropertyKeys() {
                return vector.getPropertyKeys();
            }

            public Object getValue(int index) {
                return vector.getValue(index);
            }

            public int hashCode() {
                return vector.hashCode();
            }

            public boolean isRowVector() {
                return rowVector;
            }

            public void setColumnClass(Class<?> columnClass) {
                vector.setColumnClass(columnClass);
            }

            public void setComparator(Comparator<Object> comparator) {
                vector.setComparator(comparator);
            }

            public void setProperty(Object key, Object value) {
                vector.setProperty(key, value);
            }

            public void setValue(int index, Object value) {
                vector.setValue(index, value);
            }

            public int size() {
                return vector.size();
            }

            public String toString() {
                return vector.toString();
            }
        };
    }

    /**
     * Wraps the list by reference, so later list changes show through. Values and column class
     * cannot be set, but the comparator and properties are held per wrapper.
     */
    public static Vector asVector(final String name, final List<?> values) {
        return new Vector() {

            private Comparator<Object> comparator;
            private Map<Object, Object> properties = new HashMap<Object, Object>();

            @Override
            public Class<?> getColumnClass() {
                int size = values.size();
                for (int i = 0; i < size; i++) {
                    Object value = values.get(i);
                    if (value != null) {
                        return value.getClass();
                    }
                }
                return Object.class;
            }

            @Override
            public Comparator<Object> getComparator() {
                return comparator;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public Object getProperty(Object key) {
                return properties.get(key);
            }

            @Override
            public Collection<Object> getPropertyKeys() {
                return properties.keySet();
            }

            @Override
            public Object getValue(int index) {
                return values.get(index);
            }

            @Override
            public void setColumnClass(Class<?> columnClass) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void setComparator(Comparator<Object> comparator) {
                this.comparator = comparator;
            }

            @Override
            public void setProperty(Object key, Object value) {
                properties.put(key, value);
            }

            @Override
            public void setValue(int index, Object value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int size() {
                return values.size();
            }
        };
    }

    /**
     * Same as the list overload, except that setValue writes straight into the caller's array,
     * which the wrapper holds by reference.
     */
    public static Vector asVector(final String name, final Object[] values) {
        return new Vector() {

            private Comparator<Object> comparator;
            private Map<Object, Object> properties = new HashMap<Object, Object>();

            @Override
            public Class<?> getColumnClass() {
                int size = values.length;
                for (int i = 0; i < size; i++) {
                    Object value = values[i];
                    if (value != null) {
                        return value.getClass();
                    }
                }
                return Object.class;
            }

            @Override
            public Comparator<Object> getComparator() {
                return comparator;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public Object getProperty(Object key) {
                return properties.get(key);
            }

            @Override
            public Collection<Object> getPropertyKeys() {
                return properties.keySet();
            }

            @Override
            public Object getValue(int index) {
                return values[index];
            }

            @Override
            public void setColumnClass(Class<?> columnClass) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void setComparator(Comparator<Object> comparator) {
                this.comparator = comparator;
            }

            @Override
            public void setProperty(Object key, Object value) {
                properties.put(key, value);
            }

            @Override
            public void setValue(int index, Object value) {
                values[index] = value;
            }

            @Override
            public int size() {
                return values.length;
            }
        };
    }

    /**
     * A repeated value keeps its first position in the map's iteration order but maps to its last
     * index. For example, [a, b, a] gives {a=2, b=1}.
     */
    public static <T> Map<T, Integer> buildIndexMap(Vector vector) {
        Map<T, Integer> map = new LinkedHashMap<T, Integer>();
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            map.put((T) vector.getValue(i), i);
        }
        return map;
    }

    /**
     * Shallow copy: each source key is set on dest with the same value object. Keys already on
     * dest that the source lacks are left in place.
     */
    public static void copyProperties(Vector src, Vector dest) {
        Collection<Object> keys = src.getPropertyKeys();
        for (Object key : keys) {
            dest.setProperty(key, src.getProperty(key));
        }
    }

    public static int countNonNull(Vector vector) {
        int n = 0;
        int count = vector.size();
        for (int i = 0; i < count; i++) {
            Object value = vector.getValue(i);
            if (value != null) {
                n++;
            }
        }
        return n;
    }

    /**
     * Looks up each named field's vector in the model and hands off to the array overload. The
     * order of fields sets the order of values inside the Identifier.
     */
    public static Identifier createIdentifier(MetadataModel model, String[] fields, int itemIndex) {

        int nvectors = fields.length;
        Vector[] vectors = new Vector[nvectors];
        for (int j = 0; j < nvectors; j++) {
            vectors[j] = model.get(fields[j]);
        }

        return createIdentifier(model, vectors, itemIndex);
    }

    /**
     * Takes the value at itemIndex from each vector, in array order, so the Identifier is the
     * row's composite key across those vectors.
     */
    public static Identifier createIdentifier(MetadataModel model, Vector[] vectors, int itemIndex) {

        int nvectors = vectors.length;

        Object[] array = new Object[nvectors];
        for (int j = 0; j < nvectors; j++) {
            array[j] = vectors[j].getValue(itemIndex);
        }

        return new Identifier(array);
    }

    /**
     * Builds an identity mapping with the same shape as createValuesToIndicesMap. Each index i
     * maps from an Identifier of [i] to the one-element list [i]; for example, size 3 gives three
     * entries, and size 0 or below gives an empty map.
     */
    public static Map<Identifier, TIntArrayList> createIdentityValuesToIndicesMap(int size) {

        Map<Identifier, TIntArrayList> idToIndices = new LinkedHashMap();
        for (int i = 0; i < size; i++) {
            TIntArrayList list = new TIntArrayList(1);
            list.add(i);
            idToIndices.put(new Identifier(new Integer[]{i}), list);
        }

        return idToIndices;
    }

    /**
     * Groups rows by Formatter's text of each value, so distinct values that format alike share
     * one list. Each list is in ascending row order; key order is unspecified because the map is a
     * HashMap.
     */
    public static Map<String, TIntArrayList> createStringValueToIndicesMap(Vector vector) {

        Map<String, TIntArrayList> map = new HashMap<String, TIntArrayList>();

        int cols = vector.size();
        for (int j = 0; j < cols; j++) {
            Object value = vector.getValue(j);
            String val = Formatter.toString(value);
            TIntArrayList list = map.get(val);
            if (list == null) {
                list = new TIntArrayList();
                map.put(val, list);
            }
            list.add(j);
        }

        return map;
    }

    /**
     * Requires at least one vector. The row count comes from vectors[0], so an empty array throws
     * ArrayIndexOutOfBoundsException, and every other vector must have at least that many rows.
     */
    public static Map<Identifier, Integer> createValuesToIndexMap(Vector[] vectors) {

        if (vectors == null) {
            throw new NullPointerException("Vectors array is null.");
        }

        Map<Identifier, Integer> idToIndex = new LinkedHashMap();

        int nvectors = vectors.length;
        int rows = vectors[0].size();
        for (int i = 0; i < rows; i++) {
            Object[] array = new Object[nvectors];
            for (int j = 0; j < nvectors; j++) {
                array[j] = vectors[j].getValue(i);
            }
            Identifier id = new Identifier(array);

            // Keys compare through Identifier's equals and hashCode; a second row with the same
            // composite key aborts the whole build.
            if (idToIndex.containsKey(id)) {
                throw new IllegalArgumentException("Duplicate key: " + id);
            } else {
                idToIndex.put(id, i);
            }
        }

        return idToIndex;
    }

    /**
     * Like createValuesToIndexMap, but repeated keys collect their rows instead of throwing. For
     * example, rows (a,x), (b,y), (a,x) give {(a,x)=[0,2], (b,y)=[1]}, with keys in first-seen
     * order.
     */
    public static Map<Identifier, TIntArrayList> createValuesToIndicesMap(Vector[] vectors) {

        if (vectors == null) {
            throw new NullPointerException("Vectors array is null.");
        }

        Map<Identifier, TIntArrayList> idToIndices = new LinkedHashMap();

        int nvectors = vectors.length;
        int rows = vectors[0].size();
        for (int i = 0; i < rows; i++) {
            Object[] array = new Object[nvectors];
            for (int j = 0; j < nvectors; j++) {
                array[j] = vectors[j].getValue(i);
            }
            Identifier id = new Identifier(array);

            TIntArrayList indices = idToIndices.get(id);
            if (indices == null) {
                indices = new TIntArrayList();
                idToIndices.put(id, indices);
            }
            indices.add(i);
        }

        return idToIndices;
    }

    /**
     * Unique-value index in a HashMap. null may appear once as a key; any value seen twice throws
     * IllegalArgumentException naming it.
     */
    public static <T> Map<T, Integer> createValueToIndexMap(Vector vector) {
        Map<T, Integer> map = new HashMap<T, Integer>();
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            T val = (T) vector.getValue(i);
            if (map.containsKey(val)) {
                throw new IllegalArgumentException("Duplicate value: " + val);
            } else {
                map.put(val, i);
            }
        }
        return map;
    }

    /**
     * Groups row indices by raw value using equals and hashCode. Each list ascends; key order is
     * unspecified because the map is a HashMap.
     */
    public static <T> Map<T, TIntArrayList> createValueToIndicesMap(Vector vector) {

        Map<T, TIntArrayList> map = new HashMap<T, TIntArrayList>();

        int cols = vector.size();
        for (int j = 0; j < cols; j++) {
            T val = (T) vector.getValue(j);
            TIntArrayList list = map.get(val);
            if (list == null) {
                list = new TIntArrayList();
                map.put(val, list);
            }
            list.add(j);
        }

        return map;
    }

    /**
     * Groups positions by their tuple of values across all vectors and returns one Combination per
     * distinct tuple with its positions. For example, v1=[a,a,b] and v2=[x,x,y] give ([a,x],
     * {0,1}) and ([b,y], {2}). A null or empty array gives an empty list.
     */
    public static List<Combination> getCombinations(Vector[] vectors) {

        List<Combination> combinations = new ArrayList();

        if ((vectors == null) || (vectors.length == 0)) {
            return combinations;
        }

        // Walks up to the longest vector so that no position is dropped when lengths differ.
        int maxItems = 0;
        for (Vector v : vectors) {
            maxItems = Math.max(v.size(), maxItems);
        }

        // ArrayList keys compare element by element, so equal tuples from different positions land
        // on the same entry. The LinkedHashMap keeps groups in the order they first appear.
        Map<Collection<Object>, Set<Integer>> valuesToColumnIndices = new LinkedHashMap();
        for (int j = 0; j < maxItems; j++) {

            Collection<Object> values = new ArrayList();

            for (Vector v : vectors) {
                // A shorter vector contributes null past its end, so its tuples stay the same
                // length as the others.
                Object val = (j < v.size()) ? v.getValue(j) : null;
                values.add(val);
            }

            Set<Integer> indices = valuesToColumnIndices.get(values);
            if (indices == null) {
                indices = new LinkedHashSet();
                valuesToColumnIndices.put(values, indices);
            }
            indices.add(j);
        }

        for (Collection<Object> values : valuesToColumnIndices.keySet()) {
            Combination c = new Combination(values, valuesToColumnIndices.get(values));
            combinations.add(c);
        }

        // Vectors without a comparator leave a null slot, which makes that column count as equal
        // when sorting.
        Comparator[] comparators = new Comparator[vectors.length];
        for (int i = 0, length = vectors.length; i < length; i++) {
            Vector vector = vectors[i];
            comparators[i] = vector.getComparator();
        }

        // Collections.sort is stable, so combinations that compare equal keep their
        // first-appearance order.
        Collections.sort(combinations, new CombinationComparator(comparators));

        return combinations;
    }

    /**
     * Returns stable (but not necessarily sorted) array of indices matching the specified values.
     */
    public static int[] getIndices(Vector sourceVector, Collection<?> values) {

        if (sourceVector == null) {
            throw new NullPointerException("sourceVector is null.");
        }

        if (values == null) {
            throw new NullPointerException("values is null.");
        }

        // The result order follows the iteration order of values, with ascending rows within each
        // value. A value absent from the vector adds nothing, and a value repeated in the
        // collection adds its rows again.
        TIntArrayList indices = new TIntArrayList();

        Map<Object, TIntArrayList> valueToIndices = VectorUtil.createValueToIndicesMap(sourceVector);
        for (Object val : values) {
            TIntArrayList list = valueToIndices.get(val);
            if (list != null) {
                indices.addAll(list);
            }
        }

        return indices.toArray();
    }

    /**
     * Ratio of positions non-null in both vectors to positions non-null in either. For example,
     * {0,1,2} and {1,2,3} give 2/4 = 0.5. If both are all null, the result is 0/0 = NaN.
     */
    public static float getJaccard(Vector v1, Vector v2) {

        Set<Integer> n1 = getNonNullIndices(v1);
        Set<Integer> n2 = getNonNullIndices(v2);

        float intersection = Sets.intersection(n1, n2).size();
        float union = Sets.union(n1, n2).size();

        return intersection / union;
    }

    public static float getMax(Vector vector) {
        // Starts at the lowest finite float, so a vector with no usable numbers returns
        // -Float.MAX_VALUE. Nulls and NaN are skipped, and non-Number values throw
        // ClassCastException.
        float max = -Float.MAX_VALUE;
        int rows = vector.size();
        for (int i = 0; i < rows; i++) {
            Number value = (Number) vector.getValue(i);
            if (value != null) {
                float f = value.floatValue();
                if (!Float.isNaN(f)) {
                    max = Math.max(max, f);
                }
            }
        }

        return max;
    }

    public static float getMin(Vector vector) {
        // Mirror of getMax: it returns Float.MAX_VALUE when no non-null, non-NaN number exists.
        float min = Float.MAX_VALUE;
        int rows = vector.size();
        for (int i = 0; i < rows; i++) {
            Number value = (Number) vector.getValue(i);
            if (value != null) {
                float f = value.floatValue();
                if (!Float.isNaN(f)) {
                    min = Math.min(min, f);
                }
            }
        }

        return min;
    }

    /**
     * Scans from the end and returns the last index whose score is at least 0. For example, scores
     * [3, 1, 0, -2] give 2. It returns -1 when every score is negative or the list is empty; NaN
     * scores never match.
     */
    public static int getNegativeToZeroIndex(RankedList rankedList) {
        for (int i = rankedList.size() - 1; i >= 0; i--) {
            float f = rankedList.getScore(i);
            if (f >= 0) {
                return i;
            }
        }

        return -1;
    }

    public static Set<Integer> getNonNullIndices(Vector vector) {
        Set<Integer> set = new HashSet();
        int count = vector.size();
        for (int i = 0; i < count; i++) {
            Object value = vector.getValue(i);
            if (value != null) {
                set.add(i);
            }
        }
        return set;
    }

    /**
     * Scans from the start and returns the first index whose score is 0 or below. For example, [3,
     * 1, 0, -2] gives 2 and [3, 1, -2] also gives 2. It returns -1 when none qualifies; NaN scores
     * never match.
     */
    public static int getPositiveToZeroIndex(RankedList rankedList) {

        int size = rankedList.size();
        for (int i = 0; i < size; i++) {
            float f = rankedList.getScore(i);
            if (f <= 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the distinct values. It uses a TreeSet with the vector's comparator when one is set,
     * otherwise a TreeSet with FastComparableComparator when the column class is Comparable,
     * otherwise a LinkedHashSet in first-seen order. With a TreeSet, values the comparator ranks
     * equal collapse to one.
     */
    public static <T> Set<T> getValues(Vector vector) {

        Set<T> set = null;

        if (vector.getComparator() != null) {
            set = new TreeSet(vector.getComparator());
        } else if (Comparable.class.isAssignableFrom(vector.getColumnClass())) {
            set = new TreeSet(FastComparableComparator.getInstance());
        } else {
            set = new LinkedHashSet();
        }

        int nrows = vector.size();
        for (int i = 0; i < nrows; i++) {
            T val = (T) vector.getValue(i);
            set.add(val);
        }

        return set;
    }

    /**
     * Counts distinct non-null values but stops as soon as the count reaches maxValues. For
     * example, [a, b, a, c] with maxValues 2 gives 2. A maxValues of 0 or below is never hit, so
     * the full count is returned.
     */
    public static int getValues(Vector vector, int maxValues) {

        Set<Object> set = new HashSet();

        int size = vector.size();
        for (int i = 0; i < size; i++) {
            Object value = vector.getValue(i);
            if (value != null) {
                set.add(value);
                if (set.size() == maxValues) {
                    return set.size();
                }
            }
        }

        return set.size();
    }

    /**
     * Keeps only entries equal to classA or classB, and every other position stays null. classA is
     * tested first and is dereferenced, so a null classA throws NullPointerException.
     */
    public static DefaultClassVector toClassVector(Vector vector, String classA, String classB) {

        String[] x = new String[vector.size()];

        int cols = vector.size();
        for (int j = 0; j < cols; j++) {
            Object value = vector.getValue(j);
            if (classA.equals(value)) {
                x[j] = classA;
            } else if (classB.equals(value)) {
                x[j] = classB;
            }
        }

        return new DefaultClassVector(x, new String[]{classA, classB});
    }

    /**
     * Orders combinations column by column, using that column's comparator; the first non-zero
     * result decides.
     */
    private static class CombinationComparator implements Comparator<Combination> {

        private Comparator[] comparators;

        public CombinationComparator(Comparator[] comparators) {
            this.comparators = comparators;
        }

        public int compare(Combination c1, Combination c2) {

            Iterator<Object> v1 = c1.getValues().iterator();
            Iterator<Object> v2 = c2.getValues().iterator();

            int index = 0;
            // Driven by c1's iterator, so both value lists must be at least as long as c1's. In
            // getCombinations every tuple has one entry per vector.
            while (v1.hasNext()) {
                Object o1 = v1.next();
                Object o2 = v2.next();

                int result;
                // A null comparator means this column never affects the order, and comparison
                // moves to the next column.
                if (comparators[index] != null) {
                    result = comparators[index].compare(o1, o2);
                } else {
                    result = 0;
                }

                if (result != 0) {
                    return result;
                } else {
                    index++;
                }
            }

            return 0;
        }
    }
}
