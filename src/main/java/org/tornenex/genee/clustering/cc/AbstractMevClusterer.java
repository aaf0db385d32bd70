/*
 * Adapts FloatMatrix-based clusterers to ClusteringAlgorithm. setDataset converts the dataset into
 * matrix, and getIndices reads each cluster's feature indexes from nodeList, which this class
 * leaves for subclasses to set. The distance is held as an int code, and the DistanceFunction
 * overload maps it to that code through MevUtil.
 */
package org.tornenex.genee.clustering.cc;

import org.tornenex.genee.clustering.MevUtil;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.matrix.Dataset;
import org.tigr.microarray.mev.cluster.NodeList;
import org.tigr.util.FloatMatrix;

public abstract class AbstractMevClusterer implements ClusteringAlgorithm {

    protected int distanceFunction = MevUtil.EUCLIDEAN.getValue();
    protected int iterations = 2000;
    protected int k = 2;
    protected FloatMatrix matrix;
    protected NodeList nodeList;

    @Override
    public int[] getIndices(final int clusterIndex) {
        return nodeList.getNode(clusterIndex).getFeaturesIndexes();
    }

    @Override
    public void setDataset(final Dataset dataset) {
        this.matrix = MevUtil.createFloatMatrix(dataset);
        // Drops the result from the previous dataset, so getIndices throws until clustering runs
        // again.
        this.nodeList = null;
    }

    @Override
    public void setDistanceFunction(final DistanceFunction distanceFunction) {
        this.distanceFunction = MevUtil.getDistance(distanceFunction);
    }

    public void setDistanceFunction(final int distanceFunction) {
        this.distanceFunction = distanceFunction;
    }

    @Override
    public void setIterations(final int iterations) {
        this.iterations = iterations;
    }

    @Override
    public void setNumberOfClusters(final int k) {
        this.k = k;
    }
}
