/*
 * A metadata vector that also reports whether it describes rows.
 */
package org.tornenex.genee.matrix;

public interface OrientedVector extends Vector {

    public boolean isRowVector();
}
