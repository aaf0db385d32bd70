package org.tornenex.genee.matrix;

import java.util.Arrays;

import org.tornenex.genee.io.util.Formatter;

/**
 * An ordered tuple used as a key. Equality, hash and order all follow the wrapped array element by
 * element.
 */
public class Identifier<T> implements Comparable<Identifier<T>> {

    private T[] array;

    /**
     * The varargs array is stored as passed. Changing it afterwards changes equals and hashCode,
     * so don't mutate a key while it sits in a hash map.
     */
    public Identifier(T... objects) {
        this.array = objects;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Identifier) {
            return Arrays.equals(this.array, ((Identifier) obj).array);
        }
        return false;
    }

    public T get(int index) {
        return this.array[index];
    }

    public T[] getArray() {
        return array;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.array);
    }

    public void setArray(T[] array) {
        this.array = array;
    }

    @Override
    public String toString() {

        // A null array prints as an empty string.
        if (array == null) return "";

        StringBuilder sb = new StringBuilder();
        for (T val : array) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(Formatter.toString(val));
        }
        return sb.toString();
    }

    /**
     * Compare this identifier with another identifier. Compare each component
     * in this'es array with the respective (i.e., same index) component in
     * another'es array. Return the result of the first compare that yields
     * a non-zero value
     *
     * @param o the other identifier
     * @return 0 if equal, < 0 if this < another, > 0 if this > another
     */
    @Override
    public int compareTo(Identifier<T> o) {
        // Both arrays must be at least this long, with Comparable elements.
        int length = this.array.length;
        for(int i = 0; i < length; i++) {
            int result = ((Comparable) this.array[i]).compareTo(o.array[i]);
            if(result != 0) {
                return result; // first non-zero result
            }
        }
        return 0;
    }
}
