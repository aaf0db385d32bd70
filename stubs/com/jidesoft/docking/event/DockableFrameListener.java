// Stand-in for JIDE's commercial docking framework, written from what this program calls.
package com.jidesoft.docking.event;

import java.util.EventListener;

/**
 * Hears what happens to the frames of a docking manager.
 */
public interface DockableFrameListener extends EventListener {
    void dockableFrameActivated(DockableFrameEvent e);

    void dockableFrameAdded(DockableFrameEvent e);

    void dockableFrameAutohidden(DockableFrameEvent e);

    void dockableFrameAutohideShowing(DockableFrameEvent e);

    void dockableFrameDeactivated(DockableFrameEvent e);

    void dockableFrameDocked(DockableFrameEvent e);

    void dockableFrameFloating(DockableFrameEvent e);

    void dockableFrameHidden(DockableFrameEvent e);

    void dockableFrameMaximized(DockableFrameEvent e);

    void dockableFrameMoved(DockableFrameEvent e);

    void dockableFrameRemoved(DockableFrameEvent e);

    void dockableFrameRestored(DockableFrameEvent e);

    void dockableFrameShown(DockableFrameEvent e);

    void dockableFrameTabHidden(DockableFrameEvent e);

    void dockableFrameTabShown(DockableFrameEvent e);

    void dockableFrameTransferred(DockableFrameEvent e);
}
