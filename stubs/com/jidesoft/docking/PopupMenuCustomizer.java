// Stand-in for JIDE's commercial docking framework, written from what this program calls.
package com.jidesoft.docking;

import javax.swing.JPopupMenu;

/**
 * Fills the popup menu of a frame (right click on its tab or title bar) before it is shown.
 */
public interface PopupMenuCustomizer {
    void customizePopupMenu(JPopupMenu menu, DockingManager manager, DockableFrame frame, boolean onTab);
}
