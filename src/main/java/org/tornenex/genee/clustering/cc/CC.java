package org.tornenex.genee.clustering.cc;

import cern.jet.random.engine.MersenneTwister;
import cern.jet.random.sampling.RandomSampler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.clustering.hierarchical.HCLClusterHelper;
import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Euclidean;
import org.tornenex.genee.clustering.kmeans.KMeansClusterer;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

/*
 * Consensus clustering: assesses cluster stability by repeatedly clustering
 * random subsamples of the rows for each requested number of clusters and
 * building a consensus matrix (fraction of times two rows were clustered
 * together when both were sampled), which is then ordered by hierarchical clustering.
 */
public class CC {
	
	private ClusteringAlgorithm clusterer = new KMeansClusterer();
	private Dataset dataset;
	private List<Dendrogram> dendrograms;
	private int[] intSelection;
	private long[] longSelection;
	private int[] numberOfClustersArray = new int[]{ 2, 3, 4, 5 };
	private MersenneTwister random;
	private int resamplingIterations = 20;
	private List<Dataset> resultDatasets;
	private int seed;
	private float subSampleRatio = .8f;
	private int subSampleSize;
	
	public void execute() {
	
		// Initialize the random number generator with the appropriate seed
		// Subsampling of the rows will use subSampleRatio * dataset.getRowCount()
		this.random = new MersenneTwister(seed);
		this.subSampleSize = ((int)(subSampleRatio * dataset.getRowCount()));
		
		this.longSelection = new long[subSampleSize];
		this.intSelection = new int[subSampleSize];
		this.resultDatasets = new ArrayList<Dataset>();
		this.dendrograms = new ArrayList<Dendrogram>();
		
		// Counts how often each pair of rows was sampled together
		int[][] chosen = createArray();
		
		// Size is length of numberOfClustersArray
		int[][][] clusteredTogether = new int[numberOfClustersArray.length][][];
		for (int j = 0, n = numberOfClustersArray.length; j < n; j++) {
			// But size of each element is same as chosen array
			clusteredTogether[j] = createArray();
		}
		
		
		
		// Clustering on subsampled datasets happens here
		for (int i = 0; i < this.resamplingIterations; i++) {
		/* this subsamples the gene matrix data */
			resample();
			addIndices(intSelection, chosen);
			clusterer.setDataset(DatasetUtil.sliceView(dataset, intSelection, null));
			
			for (int n = 0, m = numberOfClustersArray.length; n < m; n++) {
				final int k = numberOfClustersArray[n];
				final int[][] together = clusteredTogether[n];
				clusterer.setNumberOfClusters(k);
				clusterer.execute();
				
				for (int j = 0; j < k; j++) {
					int[] clusterIndices = clusterer.getIndices(j);
					Arrays.sort(clusterIndices);
					addIndices(clusterIndices, intSelection, together);
				}
			}
		}
		
		// Generate consensus matrices
		for (int n = 0, m = numberOfClustersArray.length; n < m; n++) {
			final int k = numberOfClustersArray[n];
			final int[][] together = clusteredTogether[n];
			Dataset d = createConsensusMatrix(k, together, chosen);
			HCLClusterHelper hcl = new HCLClusterHelper(d, new Euclidean(), null, LinkageMethod.AVERAGE_LINKAGE, null, null, null);
			dendrograms.add(hcl.getRowDendrogram());
			resultDatasets.add(DatasetUtil.sliceView(d, hcl.getRowOrder(), hcl.getRowOrder()));
		}
	}
	
	public List<Dendrogram> getDendrograms() {
		return dendrograms;
	}
	
	public int[] getNumberOfClusters() {
		return numberOfClustersArray;
	}
	
	public List<Dataset> getResultDatasets() {
		return resultDatasets;
	}
	
	public void setClusterer(ClusteringAlgorithm clusterer) {
		this.clusterer = clusterer;
	}
	
	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}
	
	public void setNumberOfClusters(int[] numberOfClusters) {
		this.numberOfClustersArray = numberOfClusters;
	}
	
	public void setResamplingIterations(int resamplingIterations) {
		this.resamplingIterations = resamplingIterations;
	}
	
	public void setSeed(int seed) {
		this.seed = seed;
	}
	
	public void setSubSampleRatio(float subSampleRatio) {
		this.subSampleRatio = subSampleRatio;
	}

	private void addIndices(int[] indices, int[] subset, int[][] array) {
		for (int i = 1, n = indices.length; i < n; i++) {
			int i1 = subset[indices[i]];
			for (int j = 0; j < i; j++) {
				int i2 = subset[indices[j]];
				array[i1][i2]++;
			}
		}
	}
	
	private void addIndices(int[] indices, int[][] array) {
		for (int i = 1, n = indices.length; i < n; i++) {
			int i1 = indices[i];
			for (int j = 0; j < i; j++) {
				int i2 = indices[j];
				array[i1][i2]++;
			}
		}
	}
	
	private int[][] createArray() {
		int[][] array = new int[dataset.getRowCount()][];
		
		for (int i = 0, n = dataset.getRowCount(); i < n; i++) {
			array[i] = new int[i];
		}
		
		return array;
	}
	
	private RowMajorArray2DDataset createConsensusMatrix(int k, int[][] together, int[][] chosen) {
		
		RowMajorArray2DDataset d = new RowMajorArray2DDataset(k + " Clusters", dataset.getRowCount(), dataset.getRowCount());
	
		// Initialize diagonal to 1
		for (int i = 0, n = d.getRowCount(); i < n; i++) {
			d.setValue(i, i, 1f);
		}
		
		// Fill rows and columns with row metadata
		MetadataUtil.copy(dataset.getRowMetadata(), d.getRowMetadata());
		d.setColumnMetadata(d.getRowMetadata());
		
		for (int i = 1, n = d.getRowCount(); i < n; i++) {	
			for (int j = 0; j < i; j++) {
				float value = (float)together[i][j] / chosen[i][j];
				d.setValue(i, j, value);
				d.setValue(j, i, value);
			}
		}
		
		return d;
	}
	
	private void resample() {
		RandomSampler.sample(this.subSampleSize, this.dataset.getRowCount(), this.subSampleSize, 0, longSelection, 0, random);
		
		for (int j = 0; j < this.subSampleSize; j++) {
			intSelection[j] = (int)longSelection[j];
		}
	}
}
