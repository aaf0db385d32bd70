package org.tornenex.genee.clustering.cc;

import gnu.trove.list.array.TIntArrayList;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.clustering.hierarchical.HCLClusterHelper;
import org.tornenex.genee.clustering.hierarchical.Node;
import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Euclidean;
import org.tornenex.genee.matrix.Dataset;

public class HCLClusterer implements ClusteringAlgorithm {
    
    private int[][] clusters;
    private Dataset dataset;
    private Dendrogram dendrogram;
    private DistanceFunction distanceFunction = new Euclidean();
    private int k;
    private LinkageMethod linkageMethod = LinkageMethod.AVERAGE_LINKAGE;
    private int[] rowOrder;
    
    public int[][] cut(int k) {
        return cut(this.dendrogram, k);
    }
    
    /**
     * Cuts the dendrogram into <code>k</code> clusters by repeatedly splitting
     * the non-leaf root with the largest distance.
     *
     * @param d the dendrogram to cut
     * @param k the number of clusters
     * @return for each cluster, the positions of its leaves in the dendrogram
     */
    @SuppressWarnings("ManualArrayCopy")
    public static int[][] cut(Dendrogram d, int k) {
        if (d == null) {
            throw new NullPointerException("dendrogram is null");
        }
        LinkedList<Node> roots = new LinkedList<Node>(Arrays.asList(d.getRootNodes()));
        while (roots.size() < k) {
            // find the non-leaf root with the largest distance
            Node bestSplit = null;
            float minSim = Float.NEGATIVE_INFINITY;
            ListIterator<Node> iter = roots.listIterator();
            while (iter.hasNext()) {
                Node candidateSplit = iter.next();
                if (candidateSplit.getDistance() > minSim
                        && !candidateSplit.isLeaf()) {
                    minSim = candidateSplit.getDistance();
                    bestSplit = candidateSplit;
                }
            }
            // remove the node and make a cut right there
            roots.remove(roots.indexOf(bestSplit));
            roots.add(bestSplit.getLeft());
            roots.add(bestSplit.getRight());
        }
        // this piece of code is to rank order the nodes in the list
        // based on their distance. This is needed because sometimes
        // while visiting a tree, splits which occur earlier might
        // have a lower distance than the ones which occur later on
        // less deeper nodes in the graph.
        Comparator<Node> cmp = new Comparator<Node>() {
            public int compare(Node o1, Node o2) {
                return Float.compare(o1.getDistance(), o2.getDistance());
            }
        };
        if (roots.size() > 1) {
            Node tmp[] = roots.toArray(new Node[0]);
            Arrays.sort(tmp, cmp);
            roots = new LinkedList<Node>();
            for (int i = tmp.length - 1; i >= 0; ) {
                roots.add(tmp[i--]);
            }
        }
        
        int c = 0;
        int[][] clusters = new int[k][];
        ListIterator<Node> iter = roots.listIterator();
        while (iter.hasNext()) {
            TIntArrayList list = new TIntArrayList();
            Node node = iter.next();
            
            int minIndex = node.getMinIndex();
            int maxIndex = node.getMaxIndex();
            for (int i = minIndex; i <= maxIndex; i++) {
                list.add(i);
            }
            clusters[c] = list.toArray();
            c++;
        }
        return clusters;
    }
    
    @Override
    public void execute() {
        if (dendrogram == null) {
            HCLClusterHelper helper = new HCLClusterHelper(dataset, distanceFunction, null, linkageMethod, null, null, null);
            dendrogram = helper.getRowDendrogram();
            rowOrder = helper.getRowOrder();
        }
        clusters = cut(dendrogram, k);
        for (int[] cluster : clusters) {
            for (int i = 0; i < cluster.length; i++) {
                cluster[i] = rowOrder[cluster[i]];
            }
        }
    }
    
    @Override
    public int[] getIndices(int clusterIndex) {
        return clusters[clusterIndex];
    }
    
    @Override
    public void setDataset(Dataset dataset) {
        this.dendrogram = null;
        this.dataset = dataset;
    }
    
    @Override
    public void setDistanceFunction(DistanceFunction distanceFunction) {
        this.dendrogram = null;
        this.distanceFunction = distanceFunction;
    }
    
    @Override
    public void setIterations(int iterations) {
        // No effect for hierarchical clustering
    }
    
    public void setLinkageMethod(LinkageMethod linkageMethod) {
        this.dendrogram = null;
        this.linkageMethod = linkageMethod;
    }
    
    @Override
    public void setNumberOfClusters(int k) {
        this.k = k;
    }
}
