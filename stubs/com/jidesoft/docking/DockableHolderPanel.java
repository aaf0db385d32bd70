// Stand-in for JIDE's commercial docking framework, written from what this program calls.
package com.jidesoft.docking;

import javax.swing.JPanel;

/**
 * A panel whose content is laid out by a docking manager.
 */
public class DockableHolderPanel extends JPanel {
    private final DockingManager dockingManager;

    public DockableHolderPanel() {
        dockingManager = new DockingManager(this, this);
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }
}
