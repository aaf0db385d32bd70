/*
 * Clusters rows by non-negative matrix factorization. execute copies the dataset into a float
 * array, factors it with k components and takes one cluster number per row from whichMaxW. It then
 * groups the row indexes by cluster so getIndices can return them. containsNegativeValues lets
 * callers check the input before running.
 */
package org.tornenex.genee.clustering.cc;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.clustering.nmf.NMF;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class NMFClusterer implements ClusteringAlgorithm {
	
	private int[][] clusters;
	private Dataset dataset;
	private int iterations = 2000;
	private int k;
	
	/**
	 * @return true if any of the elements in dataset contain a negative value
	 */
	public static boolean containsNegativeValues(Dataset dataset) {
		for (int i = 0, n = dataset.getRowCount(); i < n; i++) {
			for (int j = 0, m = dataset.getColumnCount(); j < m; j++) {
				if (dataset.getValue(i, j) < 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void execute() {
		float[][] array = new float[dataset.getRowCount()][dataset.getColumnCount()];
		DatasetUtil.copy(dataset, array);
		// Seeded from the current time, so repeated runs on the same data may give different
		// clusters.
		NMF nmf = new NMF(array, k, System.currentTimeMillis());
		nmf.setMaxNumIter(iterations);
		nmf.runNMF(true);
		int[] membership = nmf.whichMaxW();
		
		List<TIntArrayList> tmp = new ArrayList<TIntArrayList>();
		for (int i = 0; i < k; i++) {
			tmp.add(new TIntArrayList());
		}
		
		// Rows are visited in ascending order, so each cluster's indexes come out sorted. A
		// cluster number no row receives yields an empty array.
		for (int i = 0; i < membership.length; i++) {
			int clusterNumber = membership[i];
			tmp.get(clusterNumber).add(i);
		}
		
		this.clusters = new int[k][];
		for (int i = 0; i < k; i++) {
			clusters[i] = tmp.get(i).toArray();
		}
	}
	
	@Override
	public int[] getIndices(int clusterIndex) {
		return clusters[clusterIndex];
	}
	
	@Override
	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}
	
	@Override
	public void setDistanceFunction(DistanceFunction distanceFunction) {
		// No effect for nmf
	}
	
	@Override
	public void setIterations(int iterations) {
		this.iterations = iterations;
	}
	
	@Override
	public void setNumberOfClusters(int k) {
		this.k = k;
	}
}
