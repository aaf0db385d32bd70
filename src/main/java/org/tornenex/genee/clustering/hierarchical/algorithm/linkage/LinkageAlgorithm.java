package org.tornenex.genee.clustering.hierarchical.algorithm.linkage;

import org.tornenex.genee.clustering.hierarchical.algorithm.Node;

/**
 * Implements a clustering algorithm with a linkage method.
 */
public interface LinkageAlgorithm {

  /**
   * Clusters a distances matrix.
   *
   * @param nelements  number of elements to cluster
   * @param distmatrix distances matrix
   * @return a node array
   */
  Node[] cluster(final int nelements, final float[][] distmatrix);
}
