package org.tornenex.genee.clustering.hierarchical.algorithm;

/**
 * Represents a node in the cluster tree.
 */
public class Node {
  /**
   * A negative value -k refers to the node built at step k-1; otherwise the value is a leaf index.
   */
  public int left;
  public int right;
  public float distance;
}
