/*
 * Orders nodes by ascending merge distance; a NaN distance counts as equal to every other value,
 * since neither comparison holds for it.
 */
package org.tornenex.genee.clustering.hierarchical.algorithm.linkage;

import java.util.Comparator;

import org.tornenex.genee.clustering.hierarchical.algorithm.Node;

/**
 * Compares nodes using a {@linkplain org.tornenex.genee.clustering.hierarchical.algorithm.Node#distance}.
 */
public class NodeComparator implements Comparator<Node> {

  @Override
  public int compare(final Node node1, final Node node2) {
    float term1 = node1.distance;
    float term2 = node2.distance;

    if (term1 < term2) {
      return -1;
    } else if (term1 > term2) {
      return 1;
    }

    return 0;
  }
}
