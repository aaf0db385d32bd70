package org.tornenex.genee.application;

import java.io.File;

import javax.swing.tree.MutableTreeNode;

/**
 * A generic tree node in the GENE-E application tree node structure
 */
public interface GENEETreeNode extends MutableTreeNode {
    public void setFile(File file);

    public File getFile();

    public void setNodeName(String name);
}
