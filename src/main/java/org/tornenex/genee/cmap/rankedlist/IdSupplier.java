/*
 * Vector that returns a value for an id, used for coloring, sizing and grouping.
 */
package org.tornenex.genee.cmap.rankedlist;

import org.tornenex.genee.matrix.Vector;

public interface IdSupplier extends Vector
{
    Object get(final Object id);
}
