package org.tornenex.genee.clustering.hierarchical.algorithm.metrics;

import org.tornenex.genee.matrix.Dataset;

/**
 * Distance between a row of one dataset and a row of another. Instances hold no state, so one
 * instance may be shared. toString gives the display name.
 */
public interface DistanceFunction {

    /**
     * @param a       dataset holding row i
     * @param b       dataset holding row j
     * @param weights column weights, may be null
     * @param i       row index in a
     * @param j       row index in b
     * @return the distance; columns that are NaN in either row are left out
     */
    float evaluate(Dataset a, Dataset b, float[] weights, int i, int j);
}
