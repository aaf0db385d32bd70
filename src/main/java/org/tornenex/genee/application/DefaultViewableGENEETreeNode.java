package org.tornenex.genee.application;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

import org.tornenex.genee.heatmap.DisplayInfo;

/**
 * 
 * @see ViewableGENEETreeNode
 */
public class DefaultViewableGENEETreeNode extends DefaultMutableTreeNode
            implements ViewableGENEETreeNode {
    
    /** Stores an audit trail of the history. */
    protected HistoryAuditTrail auditTrail;

    /** For internal use (not serialized by default). */
    protected transient DisplayInfo displayInfo;

    /** If loaded from, or saved to, a file. */
    protected File file;

    /** For internal use only (not serialized by default). */
    protected transient String parentFrameKey;
    
    /* GUI state flags. */
    /** Whether the node is opened automatically. */
    private boolean autoOpen = true;
    
    /** Whether this node has already been opened. */
    private boolean opened = false;

    /**
     * Main constructor sets the display info and creates the audit trail for the history.
     * @param displayInfo the display info of the node.
     * @param history the {@link History} to build the audit trail from.
     */
    public DefaultViewableGENEETreeNode( DisplayInfo displayInfo, History history ) {
        this.displayInfo = displayInfo;
        // The audit trail is built once, from the history given at construction.
        this.auditTrail = new HistoryAuditTrail( history );
    }

    /* Getters and setters. */

    /* (non-Javadoc)
     * @see org.tornenex.genee.application.ViewableGENEETreeNode#getAuditTrail()
     */
    @Override
    public HistoryAuditTrail getAuditTrail() {
        return auditTrail;
    }
    
    /* (non-Javadoc)
     * @see org.tornenex.genee.application.ViewableGENEETreeNode#getDisplayInfo()
     */
    @Override
    public DisplayInfo getDisplayInfo(){
        // displayInfo is transient, so after deserialization this is null until the field is set
        // again.
        return displayInfo;
    }

    /* (non-Javadoc)
     * @see org.tornenex.genee.application.ViewableGENEETreeNode#getFile()
     */
    @Override
    public File getFile() {
        return file;
    }

    /* (non-Javadoc)
     * @see org.tornenex.genee.application.ViewableGENEETreeNode#getParentFrameKey()
     */
    @Override
    public String getParentFrameKey() {
        // parentFrameKey is transient, so after deserialization this is null until the field is
        // set again.
        return parentFrameKey;
    }

    /* (non-Javadoc)
     * @see org.tornenex.genee.application.ViewableGENEETreeNode#isAutoOpen()
     */
    @Override
    public boolean isAutoOpen() {
        // Defaults to true until setAutoOpen changes it.
        return autoOpen;
    }

    /* (non-Javadoc)
     * @see org.tornenex.genee.application.ViewableGENEETreeNode#isOpened()
     */
    @Override
    public boolean isOpened() {
        // Starts false for each new node.
        return opened;
    }

    /**
     * Sets whether the node is opened automatically.
     * @param autoOpen true to open the node automatically.
     */
    public void setAutoOpen( boolean autoOpen ) {
        this.autoOpen = autoOpen;
    }

    /* (non-Javadoc)
     * @see org.tornenex.genee.application.ViewableGENEETreeNode#setFile(java.io.File)
     */
    @Override
    public void setFile( File file ) {
        this.file = file;
    }

    /* (non-Javadoc)
     * @see org.tornenex.genee.application.ViewableGENEETreeNode#setNodeName(java.lang.String)
     */
    @Override
    public void setNodeName( String name ) {
        // The name is kept as the user object, which DefaultMutableTreeNode.toString returns for
        // display in a JTree.
        setUserObject( name );
    }

    /* (non-Javadoc)
     * @see org.tornenex.genee.application.ViewableGENEETreeNode#setOpened(boolean)
     */
    @Override
    public void setOpened( boolean opened) {
        this.opened = opened;
    }

    
}
