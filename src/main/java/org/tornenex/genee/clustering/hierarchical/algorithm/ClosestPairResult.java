package org.tornenex.genee.clustering.hierarchical.algorithm;

/**
 * Holds results from the find_closest_pair() method.
 */
public class ClosestPairResult {
  /**
   * ip is always greater than jp, because only lower-triangle entries [ip][jp] are scanned.
   */
  public int ip;
  public int jp;
  public float distance;
}
