/*
 * Exposes a double array as a FloatList, narrowing to float on read and widening on write, so
 * values pass through float precision. The array is kept, not copied.
 */
package org.tornenex.genee.matrix;

import org.tornenex.genee.io.util.ToStringUtil;

/**
 * FloatList interface to a double array.
 */
public class DoubleArrayFloatList implements FloatList {

    private double[] array;

    public DoubleArrayFloatList(final double[] array) {
        this.array = array;
    }

    public double[] getArray() {
        return array;
    }

    public float getValue(final int index) {
        // The cast loses precision and turns magnitudes beyond float range into infinity, e.g.
        // 1e300 reads as Infinity.
        return (float) array[index];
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
