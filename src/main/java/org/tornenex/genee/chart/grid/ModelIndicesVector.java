/*
 * Oriented vector that can also report a set of model indices for a key.
 */
package org.tornenex.genee.chart.grid;

import java.util.Set;

import org.tornenex.genee.matrix.OrientedVector;

public interface ModelIndicesVector extends OrientedVector {
    Set<Integer> getModelIndices(final Object key);
}
