package org.tornenex.genee.clustering.hierarchical.algorithm;

import java.io.PrintWriter;
import java.util.Arrays;

import org.tornenex.genee.clustering.hierarchical.algorithm.linkage.AverageLinkage;
import org.tornenex.genee.clustering.hierarchical.algorithm.linkage.CompleteLinkage;
import org.tornenex.genee.clustering.hierarchical.algorithm.linkage.LinkageAlgorithm;
import org.tornenex.genee.clustering.hierarchical.algorithm.linkage.SingleLinkage;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.stats.Sorting;

/**
 * Encapsulates the result of an hierarchical clustering run.
 */
public class HCLCluster {
  private DistanceFunction distanceFunction;
  private float[][] distmatrix;
  private int[] indices;
  private String keyword    = "";
  private String[] leftIds;
  private LinkageAlgorithm linkageAlgorithm;
  private String[] nodeID;
  private String[] rightIds;
  private Node[] tree;


  /**
   * Constructs a hierarchical clustering object.
   *
   * @param data             the object's data
   * @param linkageMethod    the linkage method
   * @param distanceFunction the distance function
   */
  public HCLCluster(
      final Dataset data, final LinkageMethod linkageMethod,
      final DistanceFunction distanceFunction)
  {
    // Builds a fresh lower-triangle matrix, so in-place changes made by the linkage algorithm
    // never reach the dataset.
    this(computeDistanceMatrix(data, distanceFunction),
         linkageMethod, distanceFunction, false);
  }


  /**
   * Constructs a hierarchical clustering object.
   *
   * @param distanceMatrix      the object's distances
   * @param linkageMethod       the linkage method
   * @param distanceFunction    the distance function
   * @param scaleDistancesToOne scale the distance to 1 max
   */
  public HCLCluster(
      final float[][] distanceMatrix, final LinkageMethod linkageMethod,
      final DistanceFunction distanceFunction, final boolean scaleDistancesToOne)
  {
    // There must be at least one element; with none, nNodes is -1 and array creation throws
    // NegativeArraySizeException.
    int nelements = distanceMatrix.length;
    int nNodes    = nelements - 1;
    this.linkageAlgorithm = createLinkageAlgorithm(linkageMethod);

    this.distanceFunction = distanceFunction;

    this.distmatrix = distanceMatrix;

    // The linkage algorithm may rewrite distmatrix in place, as complete linkage does, so the
    // stored matrix need not hold the original distances afterwards.
    this.tree = linkageAlgorithm.cluster(nelements, distmatrix);

    // Make nodeorder and nodecount arrays as big as the number of nodes
    float[] nodeorder = new float[nNodes];
    int[]   nodecounts = new int[nNodes];

    // Output tree. Find where left and right nodes belong and assign branches.
    nodeID = new String[nNodes];

    float[] order = new float[nelements];

    // Initially make order array consist of successive integers
    for (int i = 0; i < nelements; i++) {
      order[i] = i;
    }

    leftIds = new String[nNodes];
    rightIds = new String[nNodes];

    for (int i = 0; i < nNodes; i++) {
      // A negative reference -k names the node built at step k-1, whose order, count and ID must
      // already be filled in; a non-negative one is a leaf index.
      int min1 = tree[i].left;
      int min2 = tree[i].right;
      nodeID[i] = makeID("NODE", i + 1);

      float order1;
      int counts1;
      String ID1;

      if (min1 < 0) {
        int index1 = -min1 - 1;
        order1 = nodeorder[index1];
        counts1 = nodecounts[index1];
        ID1 = nodeID[index1];
        // A parent's distance is never below its descendant's
        tree[i].distance = Math.max(tree[i].distance, tree[index1].distance);

      } else {
        order1 = order[min1];
        counts1 = 1;
        ID1 = makeID(keyword, min1);
      }

      float order2;
      int counts2;
      String ID2;

      if (min2 < 0) {
        int index2 = -min2 - 1;
        order2 = nodeorder[index2];
        counts2 = nodecounts[index2];
        ID2 = nodeID[index2];
        tree[i].distance = Math.max(tree[i].distance, tree[index2].distance);

      } else {
        order2 = order[min2];
        counts2 = 1;
        ID2 = makeID(keyword, min2);
      }

      leftIds[i] = ID1;
      rightIds[i] = ID2;
      nodecounts[i] = counts1 + counts2;
      // Node order is the leaf-count-weighted mean of its children's orders: a leaf at 2 joined
      // with a 3-leaf node at 5 gives (2 + 15) / 4 = 4.25.
      nodeorder[i] = (counts1 * order1 + counts2 * order2) / (counts1 + counts2);
    }

    // Now make the output values consistent with the above.
    treeSort(nNodes, order, nodeorder, nodecounts, tree);
  }


  /**
   * Get the distance function used to compute distances between elements in
   * this cluster.
   *
   * @return the distance function
   */
  public DistanceFunction getDistanceFunction() {
    return distanceFunction;
  }


  /**
   * Returns distance matrix used for clustering cluster.
   *
   * @return distance matrix used for clustering
   */
  public float[][] getDistanceMatrix() {
    return distmatrix;
  }


  /**
   * Returns indices as computed by treeSort().
   *
   * @return indices as computed by treeSort()
   */
  public int[] getIndices() {
    return indices;
  }


  /**
   * Returns unique IDs of left siblings.
   *
   * @return unique IDs of left siblings
   */
  public String[] getLeftIds() {
    return leftIds;
  }


  /**
   * Returns unique ID's for all nodes
   *
   * @return unique ID's for all nodes
   */
  public String[] getNodeID() {
    return nodeID;
  }


  /**
   * Returns SIDs ordered by tree cluster traversal.
   *
   * @return ordered SIDs
   */
  public String[] getReorderedIds() {
    // Needs indices from treeSort, which the constructor runs. Each ID is the keyword prefix plus
    // the original leaf index.
    String[] s = new String[indices.length];
    for (int i = 0; i < s.length; i++) {
      String ID = makeID(keyword, indices[i]);
      s[i] = ID;
    }

    return s;
  }


  /**
   * Returns unique IDs of right siblings.
   *
   * @return unique IDs of right siblings
   */
  public String[] getRightIds() {
    return rightIds;
  }


  /**
   * Returns the nodes in the cluster.
   *
   * @return the nodes in the cluster
   */
  public Node[] getTree() {
    return tree;
  }


  /**
   * Write format for Java TreeView.
   *
   * @param pw PrintWriter to write output
   */
  public void writeAtrGtr(final PrintWriter pw) {
    // Writes one tab-separated line per merge, in merge order: node ID, left ID, right ID,
    // distance.
    int length = nodeID.length;
    for (int i = 0; i < length; i++) {
      pw.print(nodeID[i]);
      pw.print("\t");
      pw.print(leftIds[i]);
      pw.print("\t");
      pw.print(rightIds[i]);
      pw.print("\t");
      pw.println(tree[i].distance);
    }
    pw.flush();
  }


  /**
   * Returns a unique ID for node i.
   *
   * @param name prefix of the ID
   * @param i    node's index
   * @return the node's ID
   */
  protected String makeID(final String name, final int i) {
    // For example, makeID("NODE", 3) yields "NODE3X".
    return new StringBuilder(name).append(i).append("X").toString();
  }


  /**
   * Modifies order to respect the arrangement specified by the tree construct
   * and specified by the nodecounts counters.
   *
   * @param nNodes     number of nodes
   * @param order      current ordering
   * @param nodeorder  node ordering
   * @param nodecounts number of descendant leaves of each node
   * @param tree       hierarchical clustering solution
   */
  void treeSort(
      final int nNodes, final float[] order, final float[] nodeorder,
      final int[] nodecounts, final Node[] tree)
  {
    // clusterids[j] holds the current cluster reference of leaf j: its own index, or -i-1 once
    // merged at step i.
    int nElements     = nNodes + 1;
    float[] neworder   = new float[nElements];
    int[]   clusterids = new int[nElements];

    int i;

    for (i = 0; i < nElements; i++) {
      clusterids[i] = i;
    }

    for (i = 0; i < nNodes; i++) {
      int leftRef     = tree[i].left;   // Fetch the elements to merge
      int rightRef    = tree[i].right;
      float order1 = leftRef < 0 ? nodeorder[-leftRef - 1] : order[leftRef];
      float order2 = rightRef < 0 ? nodeorder[-rightRef - 1] : order[rightRef];
      int count1 = leftRef < 0 ? nodecounts[-leftRef - 1] : 1;
      int count2 = rightRef < 0 ? nodecounts[-rightRef - 1] : 1;

      // Each merge shifts the leaves of the child with the larger order by the other child's leaf
      // count, so they follow. On equal orders the child with the larger reference goes first,
      // whichever branch runs. Example: for leaves 0, 1, 2, step 0 joins 2 and 0 and shifts leaf 2
      // by 1. Step 1 joins leaf 1 (order 1) with that node (order 1), a tie, so both of the node's
      // leaves shift, giving neworder [1, 0, 2].
      if (leftRef < rightRef) {
        float increase = order1 < order2 ? (float) count1 : count2;

        for (int j = 0; j < nElements; j++) {
          int clusterid = clusterids[j];

          if ((clusterid==leftRef) && (order1 >= order2)) {
            neworder[j] += increase;
          }
          if ((clusterid == rightRef) && (order1 < order2)) {
            neworder[j] += increase;
          }
          if ((clusterid == leftRef) || (clusterid == rightRef)) {
            clusterids[j] = -i - 1;
          }

        }
      } else {
        float increase = order1 <= order2 ? (float) count1 : count2;

        for (int j = 0; j < nElements; j++) {
          int clusterid = clusterids[j];

          if ((clusterid == leftRef) && (order1 > order2)) {
            neworder[j] += increase;
          }
          if ((clusterid == rightRef) && (order1 <= order2)) {
            neworder[j] += increase;
          }
          if ((clusterid == leftRef) || (clusterid == rightRef)) {
            clusterids[j] = -i - 1;
          }
        }
      }
    }

    // indices comes from sorting the accumulated offsets with Sorting.index.
    indices = Sorting.index(neworder, true);
  }


  /**
   * Method to compute a distance matrix from data using a distance function.
   * Only lower triangle elements are created: [i][j] for i>j.
   *
   * @param data             Data matrix
   * @param distanceFunction Distance function
   * @return the distance matrix
   */
  public static float[][] computeDistanceMatrix(
      final Dataset data, final DistanceFunction distanceFunction)
  {
    // Row 0 stays null and row i holds i entries, so only [i][j] with i > j may be read. With
    // fewer than two rows no distance is computed.
    float[][] matrix = new float[data.getRowCount()][];
    int n = data.getRowCount();
    float[] weights = new float[data.getColumnCount()];
    // Every column gets weight 1.
    Arrays.fill(weights, 1f);

    for (int i = 1; i < n; i++) {
      matrix[i] = new float[i];
    }

    for (int i = 1; i < n; i++) {
      for (int j = 0; j < i; j++) {
        matrix[i][j] = distanceFunction.evaluate(data, data, weights, i, j);
      }
    }

    return matrix;
  }


  /**
   * Method to find the pair with shortest distance dij. Used for hclust.
   *
   * @param n          Number of elements
   * @param distmatrix Distance matrix
   * @param r          Results
   */
  public static void find_closest_pair(
      final int n, final float[][] distmatrix, final ClosestPairResult r)
  {
    // Needs n >= 2, since entry [1][0] seeds the minimum. Rows from n on are ignored. The strict
    // comparison keeps the first minimum found in row-major order when distances tie.
    float distance = distmatrix[1][0];
    int ip         = 1;
    int jp         = 0;

    for (int i = 1; i < n; i++) {
      for (int j = 0; j < i; j++) {
        float temp = distmatrix[i][j];

        if (temp < distance) {
          distance = temp;
          ip = i;
          jp = j;
        }
      }
    }

    r.distance = distance;
    r.ip = ip;
    r.jp = jp;
  }


  /**
   * Creates a linkage algorithm based on a linkage method.
   *
   * @param method the linkage method
   * @return the linkage algorithm
   */
  private static LinkageAlgorithm createLinkageAlgorithm(
      final LinkageMethod method)
  {
    switch (method) {
      case SINGLE_LINKAGE:
        return new SingleLinkage();

      case COMPLETE_LINKAGE:
        return new CompleteLinkage();

      case AVERAGE_LINKAGE:
        return new AverageLinkage();

      default:
        // A null method fails earlier with NullPointerException at the switch. This line is
        // reached only by a constant with no case here.
        throw new RuntimeException("Unknown linkage method " + method);
    }
  }
}
