/*
 * Folder tree node labelled by a name, holding a folder File and a session name; setNodeName
 * changes only the label.
 */
package org.tornenex.genee.application;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class GENEEFolderNode extends DefaultMutableTreeNode implements GENEETreeNode {
    private File folder;
    private String sessionName;

    /**
     * Adds each given node as a child in argument order; an explicit null array adds none.
     */
    public GENEEFolderNode(String nodeName, History history,
                           MutableTreeNode... results) {
        setUserObject(nodeName);
        if (results != null) {
            for (MutableTreeNode tr : results) {
                add(tr);
            }
        }
    }

    @Override
    public File getFile() {
        return folder;
    }

    public String getSessionName() {
        return sessionName;
    }

    @Override
    public void setFile(File folder) {
        this.folder = folder;
    }

    @Override
    public void setNodeName(String name) {
        setUserObject(name);
    }

    public void setSessionName(String session) {
        sessionName = session;
    }
}
