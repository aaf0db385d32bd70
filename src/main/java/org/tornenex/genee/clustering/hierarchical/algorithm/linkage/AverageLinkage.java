package org.tornenex.genee.clustering.hierarchical.algorithm.linkage;

import org.tornenex.genee.clustering.hierarchical.algorithm.ClosestPairResult;
import org.tornenex.genee.clustering.hierarchical.algorithm.HCLCluster;
import org.tornenex.genee.clustering.hierarchical.algorithm.Node;

/**
 * Clusters a distances matrix using average linkage: the distance between two clusters is the
 * mean distance over all pairs of their elements.
 */
public class AverageLinkage implements LinkageAlgorithm {

  @Override
  public Node[] cluster(final int nelements, final float[][] distmatrix) {
    int[] clusterid = new int[nelements];
    int[] number = new int[nelements];
    Node[] result = new Node[nelements - 1];
    for (int i = 0; i < nelements - 1; i++) {
      result[i] = new Node();
    }
    int j;

    // number[j] is the count of elements in the cluster held in slot j.
    for (j = 0; j < nelements; j++) {
      clusterid[j] = j;
      number[j] = 1;
    }

    ClosestPairResult r = new ClosestPairResult();

    // Slots are merged and moved as in complete linkage; the merged distances are the averages of
    // the two clusters' distances weighted by their sizes.
    for (int n = nelements; n > 1; n--) {
      HCLCluster.find_closest_pair(n, distmatrix, r);

      result[nelements - n].distance = r.distance;
      int is = r.ip;
      int js = r.jp;

      int sum = number[is] + number[js];

      for (j = 0; j < js; j++) {
        distmatrix[js][j] = (distmatrix[is][j] * number[is] + distmatrix[js][j] * number[js]) / sum;
      }

      for (j = js + 1; j < is; j++) {
        distmatrix[j][js] = (distmatrix[is][j] * number[is] + distmatrix[j][js] * number[js]) / sum;
      }

      for (j = is + 1; j < n; j++) {
        distmatrix[j][js] = (distmatrix[j][is] * number[is] + distmatrix[j][js] * number[js]) / sum;
      }

      for (j = 0; j < is; j++) {
        distmatrix[is][j] = distmatrix[n - 1][j];
      }
      for (j = is + 1; j < n - 1; j++) {
        distmatrix[j][is] = distmatrix[n - 1][j];
      }

      number[js] = sum;
      number[is] = number[n - 1];

      result[nelements - n].left = clusterid[is];
      result[nelements - n].right = clusterid[js];

      clusterid[js] = n - nelements - 1;
      clusterid[is] = clusterid[n - 1];
    }

    return result;
  }
}
