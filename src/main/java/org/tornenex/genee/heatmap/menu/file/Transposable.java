/*
 * Lets a table model switch between normal and transposed orientation.
 */
package org.tornenex.genee.heatmap.menu.file;

public interface Transposable {

    public void setTransposed(boolean orientation);
}
