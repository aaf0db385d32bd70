package org.tornenex.genee.matrix;

/**
 * Storage for the object values of one dataset series, addressed by row and column.
 */
public interface Matrix {

    Object get(int row, int column);

    void set(int row, int column, Object value);
}
