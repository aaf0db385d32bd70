// Stand-in for the TIGR MeV cluster NodeList, written from what this program calls.
package org.tigr.microarray.mev.cluster;

import java.util.ArrayList;
import java.util.List;

/**
 * The clusters found by a clustering run, in the order they were added.
 */
public class NodeList {

    private final List<Node> nodes = new ArrayList<Node>();

    public void addNode(Node node) {
        nodes.add(node);
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }
}
