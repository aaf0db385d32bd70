/*
 * Converts pixel positions to row and column indices and back, and gives the start and end pixel
 * of each row and column, with rows measured in float pixels and columns in int pixels.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.awt.Dimension;

public interface CartesianProductDisplay {

    public int rowAtPix(int pix);

    public float getRowPixStart(int row);

    public float getRowPixEnd(int row);

    public abstract int columnAtPix(int row);

    public int getColumnPixStart(int column);

    public int getColumnPixEnd(int column);

    public Dimension getPreferredSize();
}
