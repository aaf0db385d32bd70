// Stand-in for the TIGR MeV cluster Node, written from what this program calls.
package org.tigr.microarray.mev.cluster;

/**
 * One cluster: the indexes of the features (matrix rows) that belong to it.
 */
public class Node {

    private int[] featuresIndexes;

    public Node(int[] featuresIndexes) {
        this.featuresIndexes = featuresIndexes;
    }

    public int[] getFeaturesIndexes() {
        return featuresIndexes;
    }
}
