/*
 * Builds a complete-linkage merge tree and overwrites the lower-triangular distance matrix as it
 * goes. Each pass merges the closest pair among the first n active rows into the lower slot, then
 * moves row n-1 into the freed slot, so the active set shrinks by one.
 */
package org.tornenex.genee.clustering.hierarchical.algorithm.linkage;

import org.tornenex.genee.clustering.hierarchical.algorithm.ClosestPairResult;
import org.tornenex.genee.clustering.hierarchical.algorithm.HCLCluster;
import org.tornenex.genee.clustering.hierarchical.algorithm.Node;

/**
 * Clusters a distances matrix using complete linkage.
 */
public class CompleteLinkage implements LinkageAlgorithm {

  @Override
  public Node[] cluster(final int nelements, final float[][] distmatrix) {
    int[] clusterid = new int[nelements];
    Node[] result = new Node[nelements - 1];
    for (int i = 0; i < nelements - 1; i++) {
      result[i] = new Node();
    }
    int j;

    for (j = 0; j < nelements; j++) {
      clusterid[j] = j;
    }

    ClosestPairResult r = new ClosestPairResult();

    for (int n = nelements; n > 1; n--) {
      // The pair always has is greater than js, so row is and column js index the lower triangle.
      HCLCluster.find_closest_pair(n, distmatrix, r);

      result[nelements - n].distance = r.distance;
      int is = r.ip;
      int js = r.jp;

      for (j = 0; j < js; j++) {
        // The distance from the merged cluster to each other cluster is the larger of the two old
        // distances.
        distmatrix[js][j] = Math.max(distmatrix[is][j], distmatrix[js][j]);
      }

      for (j = js + 1; j < is; j++) {
        distmatrix[j][js] = Math.max(distmatrix[is][j], distmatrix[j][js]);
      }

      for (j = is + 1; j < n; j++) {
        distmatrix[j][js] = Math.max(distmatrix[j][is], distmatrix[j][js]);
      }

      //now the last row and column of the distance matrix is copied to
      //row and column is
      for (j = 0; j < is; j++) {
        distmatrix[is][j] = distmatrix[n - 1][j];
      }
      for (j = is + 1; j < n - 1; j++) {
        distmatrix[j][is] = distmatrix[n - 1][j];
      }

      result[nelements - n].left = clusterid[is];
      result[nelements - n].right = clusterid[js];

      // Negative ids point at tree nodes: on the first pass n equals nelements, so the new cluster
      // gets -1, which means node 0.
      clusterid[js] = n - nelements - 1;
      clusterid[is] = clusterid[n - 1];
    }

    return result;
  }
}
