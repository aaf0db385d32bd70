// Stand-in for JIDE's commercial docking framework, written from what this program calls.
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The centre of a docking holder, between the docked sides, shown unless the manager hides it.
 */
public class Workspace extends JPanel {
    Workspace() {
        super(new BorderLayout());
    }

    public void setAcceptDockableFrame(boolean accept) {
        // Frames only dock to the sides or float here, never into the workspace.
    }

    public void setAdjustOpacityOnFly(boolean adjust) {
        // Nothing is dragged over the workspace here.
    }
}
