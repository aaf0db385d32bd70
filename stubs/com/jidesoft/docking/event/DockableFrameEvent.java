// Stand-in for JIDE's commercial docking framework, written from what this program calls.
package com.jidesoft.docking.event;

import java.util.EventObject;

import com.jidesoft.docking.DockableFrame;

/**
 * Something that happened to a dockable frame.
 */
public class DockableFrameEvent extends EventObject {
    public DockableFrameEvent(DockableFrame frame) {
        super(frame);
    }

    public DockableFrame getDockableFrame() {
        return (DockableFrame) getSource();
    }
}
