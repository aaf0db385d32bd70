package org.tornenex.genee.clustering.hierarchical;

import java.io.OutputStream;
import java.util.Map;

import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;

/**
 * Tree of clustering nodes over a set of leaf ids. It can hold several roots, so callers must not
 * assume a single tree.
 */
public interface Dendrogram {
	
	/**
	 * Gets the distance function for Calculating the proximities when cluster them.
	 * @return the distance function.
	 */
	DistanceFunction getDistanceFunction();
	
	/**
	 * Gets the dendrogram ids.
	 * @return dendrogram ids.
	 */
	String[] getLeafNodeIds();
	
	/**
	 * Gets all the leaf nodes.
	 * @return all the leafs of the dendrogram.
	 */
	Map<String, Node> getLeafNodes();
	
	/**
	 * Gets the linkage method used for creating dendrogram.
	 * @return linkage method used for creating dendrogram..
	 */
	LinkageMethod getLinkageMethod();
	
	/**
	 * Gets the maximum distance.
	 * @return the maximum distance.
	 */
	float getMaxDistance();
	
	/**
	 * Gets the minimum distance.
	 * @return the minimum distance.
	 */
	float getMinDistance();
	
	/**
	 * Gets all the root nodes.
	 * @return all the root nodes.
	 */
	Node[] getRootNodes();
	
	/**
	 * Saves the dendrogram to a OutputStream in the specified format.
	 * @param  os OutputStream
	 * @param  format output format
	 */
	void save(OutputStream os, String format);
	
}
