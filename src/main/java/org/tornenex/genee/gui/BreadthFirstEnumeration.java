package org.tornenex.genee.gui;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Visits a tree level by level, starting with the given node. The nodes of the application tree
 * are DefaultMutableTreeNodes, whose breadth-first enumeration this hands on.
 */
public class BreadthFirstEnumeration implements Enumeration<Object> {
    private final Enumeration<?> enumeration;

    public BreadthFirstEnumeration(TreeNode node) {
        this.enumeration = ((DefaultMutableTreeNode) node).breadthFirstEnumeration();
    }

    @Override
    public boolean hasMoreElements() {
        return enumeration.hasMoreElements();
    }

    @Override
    public Object nextElement() {
        return enumeration.nextElement();
    }
}
