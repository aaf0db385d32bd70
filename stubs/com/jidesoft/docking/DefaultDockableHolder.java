// Stand-in for JIDE's commercial docking framework, written from what this program calls.
package com.jidesoft.docking;

import javax.swing.JFrame;

/**
 * A main window whose content is laid out by a docking manager.
 */
public class DefaultDockableHolder extends JFrame {
    private final DockingManager dockingManager;

    public DefaultDockableHolder(String title) {
        super(title);
        dockingManager = new DockingManager(this, getContentPane());
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }
}
