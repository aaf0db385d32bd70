/*
 * Represents one node of a binary dendrogram, which is either a leaf or a merge of two children at
 * a given distance, together with its display state. Children and parent are linked through
 * setters. The two-child constructor derives its index from the children, so leaf indices must be
 * set before their parents are built. Recursive setters push selection, cut state and colors down
 * the whole subtree, while recomputeIndicesAndPosition walks it bottom-up to place each node in
 * pixels. A collapsed node reports itself as a leaf, and getLeft, getRight and getParent return
 * the node itself at the tree's edges instead of null.
 */
package org.tornenex.genee.clustering.hierarchical;

import java.awt.Color;
import java.io.PrintStream;

import org.tornenex.genee.heatmap.SizesAndPositions;

public class Node {
    /**
     * True indicates that this Node should be displayed as
     * a leaf node even if has non-null children.
     */
    protected boolean collapsed = false;
    protected Color color;
    protected float distance = 0;
    protected String id = null;
    /**
     * For a leaf, its place in the leaf order; for an internal node, the mean of its children's
     * indices, so it may be fractional.
     */
    protected float index;
    protected Node left = null;
    /**
     * The highest index for a terminal child node below this node.
     */
    protected int maxIndex;
    /**
     * The lowest index for a terminal child node below this node.
     */
    protected int minIndex;
    protected Node parent = null;
    /**
     * Pixel coordinate along the leaf axis, set by recomputeIndicesAndPosition.
     */
    protected float position;
    protected Node right = null;
    /**
     * True indicates that this Node is selected.
     * Selecting a Node also selects all of its children.
     */
    protected boolean selected = false;
    // True indicates that this Node is cut and can/should be shown colored
    private boolean cut = false;
    private boolean highlighted;
    /**
     * The cluster color of this Node; setting it also applies it
     * to all of this Node's descendants.
     */
    private Color clusterColor;

    public Node(String id) {
        this.id = id;
    }

    public Node(String id, Node left, Node right, float correlation) {
        this.id = id;
        this.left = left;
        this.right = right;
        this.distance = correlation;
        setIndex();
    }

    /**
     * Equality, like hashCode, goes by id alone, so nodes with equal ids are equal whatever their
     * children; the id must be non-null.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Node) {
            return ((Node) obj).id.equals(id);
        } else {
            return false;
        }
    }

    public Color getColor() {
        return color;
    }

    public float getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the node's place in the atr/gtr dendrogram tree.
     */
    public float getIndex() {
        return index;
    }

    public Node getLeft() {
        // Collapsed nodes count as leaves, so their real children are hidden here and the node
        // itself is returned.
        return isLeaf() ? this : left;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public Node getParent() {
        // Returning the node itself at the root lets callers climb upward and stop on isRoot
        // rather than on null.
        return isRoot() ? this : parent;
    }

    public float getPosition() {
        return position;
    }

    public Node getRight() {
        return isLeaf() ? this : right;
    }

    public int hashCode() {
        return id.hashCode();
    }

    public boolean isCut() {
        return cut;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isLeaf() {
        return collapsed || (left == null && right == null);
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void printSubtree(PrintStream ps) {
        if (!this.isLeaf()) {
            ps.println(getId() + ", corr " + getDistance() + ", index " + getIndex() + " min " + minIndex + " max " + maxIndex);
            ps.print("Left: ");
            getLeft().printSubtree(ps);
            ps.print("Right: ");
            getRight().printSubtree(ps);
        } else {
            ps.println("LEAF " + getId() + " corr " + getDistance() + ", index " + getIndex());
        }
    }

    /**
     * Uses the child fields directly, so it also clears nodes below a collapsed node.
     */
    public void resetCut() {
        cut = false;
        clusterColor = null;
        color = null;
        if (left != null) {
            left.resetCut();
        }
        if (right != null) {
            right.resetCut();
        }
    }

    public void setColor(Color c) {
        this.color = c;
    }

    public void setDistance(float corr) {
        this.distance = corr;
    }

    public void setCut(boolean cut, boolean recursive) {
        this.cut = cut;
        if (recursive) {
            if (left != null) {
                left.setCut(cut, recursive);
            }
            if (right != null) {
                right.setCut(cut, recursive);
            }
        }
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setId(String newid) {
        this.id = newid;
    }

    public void setIndex() {
        if (left != null && right != null) {
            // Example: children at indices 2 and 5 give 3.5; if either child is missing, the index
            // keeps its previous value.
            this.index = (right.getIndex() + left.getIndex()) / 2.0f;
        }
    }

    public void setIndex(float number) {
        this.index = number;
    }

    public void setLeft(Node node) {
        this.left = node;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    public void setParent(Node node) {
        this.parent = node;
    }

    public void setRight(Node node) {
        this.right = node;
    }

    public void setRootColor(Color color) {
        this.color = color;
        if (left != null) {
            left.setRootColor(color);
        }
        if (right != null) {
            right.setRootColor(color);
        }
    }

    public void setSelected(boolean b) {
        this.selected = b;
        if (left != null) {
            left.setSelected(b);
        }
        if (right != null) {
            right.setSelected(b);
        }
    }

    public String toString() {
        return getId() + ", index " + getIndex() + ", " + cut;
    }

    /**
     * Post-order walk: children are placed first because a parent's index, position and min/max
     * range all come from them.
     */
    void recomputeIndicesAndPosition(SizesAndPositions sizeSequence) {
        if (!isLeaf()) {
            left.recomputeIndicesAndPosition(sizeSequence);
            right.recomputeIndicesAndPosition(sizeSequence);
            setIndex();
            // Example: child positions 10 and 25 give floor(17.5) = 17.
            this.position = (int) Math.floor((this.left.position + this.right.position) / 2.0);
            maxIndex = Math.max(this.left.maxIndex, this.right.maxIndex);
            minIndex = Math.min(this.left.minIndex, this.right.minIndex);
        } else {
            // A leaf adds half of sizeSequence.getSize() to the position of element (int) index;
            // its min and max index are left as they were.
            position = sizeSequence.getSize() / 2f + sizeSequence.getPosition((int) index);
        }
    }

    public Color getClusterColor() {
        return clusterColor;
    }

    public void setClusterColor(Color clusterColor) {
        this.clusterColor = clusterColor;
        if (left != null) {
            left.setClusterColor(clusterColor);
        }
        if (right != null) {
            right.setClusterColor(clusterColor);
        }
    }
}
