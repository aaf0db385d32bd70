package org.tornenex.genee.application;

import org.tornenex.genee.heatmap.DisplayInfo;

/**
 * A tree node that has a view, shown in a window when the node is opened.
 * 
 * @see DefaultViewableGENEETreeNode
 */
public interface ViewableGENEETreeNode extends GENEETreeNode {
    public HistoryAuditTrail getAuditTrail();

    public DisplayInfo getDisplayInfo();

    public String getParentFrameKey();

    public boolean isAutoOpen();

    public boolean isOpened();

    public void setOpened(boolean opened);
}
