package org.tornenex.genee.application;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that represents an external File on disk
 */
public class ExternalFileGENEETreeNode extends DefaultMutableTreeNode implements GENEETreeNode {
    private File file;

    @Override
    public void setFile(File file) {
        this.file = file;
        setUserObject(file.getName());
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void setNodeName(String name) {
        setUserObject(name);
        // If the node has a file associated with it, then rename that file as well
        if (file != null) {
            File f = new File(file.getParentFile(), name);
            if (file.renameTo(f)) {       // rename file on disk
                file = f;
            }
        }
    }
}
