/*
 * Contract that CC drives on each subsample: setDataset, setNumberOfClusters, execute, then
 * getIndices for each cluster index from 0 to k-1, giving row positions within that subsample.
 */
package org.tornenex.genee.clustering.cc;

import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.matrix.Dataset;

public interface ClusteringAlgorithm {
	
	public void setDataset(Dataset dataset);
	public void execute();
	public int[] getIndices(int clusterIndex);
	public void setNumberOfClusters(int k);
	public void setIterations(int iterations);
	public void setDistanceFunction(DistanceFunction distanceFunction);
}
