/*
 * Wraps a float array as a FloatList, reading and writing the array directly so changes show
 * through getArray and in any other holder of the same array.
 */
package org.tornenex.genee.matrix;

import org.tornenex.genee.io.util.ToStringUtil;

/**
 * FloatList interface to a float array.
 */
public class ArrayFloatList implements FloatList {

    private float[] array;

    /**
     * The given array is kept as is, not copied.
     */
    public ArrayFloatList(final float[] array) {
        this.array = array;
    }

    public ArrayFloatList(final int size) {
        this.array = new float[size];
    }

    public float[] getArray() {
        return array;
    }

    public float getValue(final int index) {
        return array[index];
    }

    public void setValue(final int index, final float value) {
        array[index] = value;
    }

    public int size() {
        return array.length;
    }

    public String toString() {
        return ToStringUtil.toString(array, ", ");
    }
}
