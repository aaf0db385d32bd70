/*
 * Builds a single-linkage tree in pointer form: result[j].distance holds the height at which
 * element j joins a later element, and vector[j] holds that element. The nodes are then sorted by
 * height and turned into merges.
 */
package org.tornenex.genee.clustering.hierarchical.algorithm.linkage;

import java.util.Arrays;

import org.tornenex.genee.clustering.hierarchical.algorithm.Node;

/**
 * Clusters a distances matrix using single linkage.
 */
public class SingleLinkage implements LinkageAlgorithm {

  @Override
  public Node[] cluster(final int nelements, final float[][] distmatrix) {
    int nnodes                 = nelements - 1;
    float[] temp               = new float[nnodes];
    int[]   index              = new int[nelements];
    int[]   vector             = new int[nnodes];
    Node[]  result             = new Node[nelements];

    int i;

    for (i = 0; i < nelements; i++) {
      result[i] = new Node();
    }
    for (i = 0; i < nnodes; i++) {
      vector[i] = i;
    }

    for (i = 0; i < nelements; i++) {
      result[i].distance = Float.MAX_VALUE;
      int j;
      for (j = 0; j < i; j++) {
        temp[j] = distmatrix[i][j];
      }

      for (j = 0; j < i; j++) {
        int k = vector[j];

        // If j's current height is not below its distance to i, j is relinked to i and its old
        // height becomes a candidate for its old partner.
        if (result[j].distance >= temp[j]) {
          if (result[j].distance < temp[k]) {
            temp[k] = result[j].distance;
          }

          result[j].distance = temp[j];
          vector[j] = i;
        } else if (temp[j] < temp[k]) {
          temp[k] = temp[j];
        }
      }

      for (j = 0; j < i; j++) {
        if (result[j].distance >= result[vector[j]].distance) {
          vector[j] = i;
        }
      }
    }

    for (i = 0; i < nnodes; i++) {
      result[i].left = i;
    }

    Arrays.sort(result, new NodeComparator());

    for (i = 0; i < nelements; i++) {
      index[i] = i;
    }

    // Each sorted node joins element j's cluster with vector[j]'s cluster; index[k] then holds
    // -i-1, so later merges refer to node i.
    for (i = 0; i < nnodes; i++) {
      int j = result[i].left;
      int k = vector[j];

      result[i].left = index[j];
      result[i].right = index[k];
      index[k] = -i - 1;
    }

    // The last element keeps Float.MAX_VALUE, so it sorts last and is dropped here.
    Node[] result2 = new Node[nelements - 1];
    for (i = 0; i < nelements - 1; i++) {
      result2[i] = result[i];
    }

    return result2;
  }
}
