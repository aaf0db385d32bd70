/*
 * Combines several dendrograms, or single leaves, into one view with several roots. add takes
 * another dendrogram's roots, leaf map and leaf ids and widens the height range. addRoot adds one
 * node as both a root and a leaf, and saving is not supported.
 */
package org.tornenex.genee.clustering.hierarchical;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;

public class DendrogramList implements Dendrogram {

	private DistanceFunction distanceFunction;
	private boolean isDistance;
	private List<String> leafNodeIds;
	private Map<String, Node> leafNodes;
	private LinkageMethod linkageMethod;
	/**
	 * They start at opposite extremes so the first add sets them; with nothing added,
	 * getMinDistance returns Float.MAX_VALUE and getMaxDistance returns -Float.MAX_VALUE.
	 */
	private float maxCorr = -Float.MAX_VALUE;
	private float minCorr = Float.MAX_VALUE;
	private List<Node> rootNodes;

	public DendrogramList(DistanceFunction distanceFunction, LinkageMethod linkageMethod) {
		this.distanceFunction = distanceFunction;
		this.linkageMethod = linkageMethod;
		leafNodeIds = new ArrayList<String>();
		leafNodes = new HashMap<String, Node>();
		rootNodes = new ArrayList<Node>();
	}

	public void add(Dendrogram d) {
		Node[] roots = d.getRootNodes();
		for ( Node root : roots )
			rootNodes.add(root);
		this.minCorr = Math.min(minCorr, d.getMinDistance());
		this.maxCorr = Math.max(maxCorr, d.getMaxDistance());
		// A leaf id that is already present is replaced in the map, while leafNodeIds keeps both
		// entries.
		leafNodes.putAll(d.getLeafNodes());
		leafNodeIds.addAll(Arrays.asList(d.getLeafNodeIds()));
	}

	public void addRoot(Node node) {
		rootNodes.add(node);
		// The node is keyed by its own id so it can be looked up as a leaf; it leaves the height
		// range unchanged.
		leafNodes.put(node.getId(), node);
		leafNodeIds.add(node.getId());
	}

	@Override
	public DistanceFunction getDistanceFunction() {
		return distanceFunction;
	}

	@Override
	public String[] getLeafNodeIds() {
		return leafNodeIds.toArray(new String[0]);
	}

	@Override
	public Map<String, Node> getLeafNodes() {
		// Returns the field itself, so changes made through the returned map change this list.
		return leafNodes;
	}

	@Override
	public LinkageMethod getLinkageMethod() {
		return linkageMethod;
	}

	@Override
	public float getMaxDistance() {
		return maxCorr;
	}

	@Override
	public float getMinDistance() {
		return minCorr;
	}

	@Override
	public Node[] getRootNodes() {
		return rootNodes.toArray(new Node[0]);
	}

	@Override
	public void save(OutputStream os, String format) {
		throw new UnsupportedOperationException("Unable to save multi-dendrograms.");
	}
}
