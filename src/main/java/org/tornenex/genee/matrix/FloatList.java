package org.tornenex.genee.matrix;

/**
 * A generic interface for a list of floating point numbers.
 */
public interface FloatList {

    /**
     * Gets the value of the list at the given index.
     *
     * @return The value.
     */
    float getValue(int index);

    /**
     * Sets the value of the list at the given index.
     *
     */
    void setValue(int index, float value);

    /**
     * Gets the size of the list.
     *
     * @return The size of the list.
     */
    int size();
}
