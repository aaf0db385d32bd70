// Stand-in for JIDE's commercial docking framework, written from what this program calls.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A window of a docking manager: a component with its own root pane that the manager shows
 * docked to a side of its holder, as a tab there, or floating in a window of its own.
 */
public class DockableFrame extends JComponent {
    private final String key;
    private final JRootPane rootPane = new JRootPane();
    private final DockContext context = new DockContext();
    private DockingManager dockingManager;
    private String title;
    private Action closeAction;
    private int defaultCloseAction;
    private int defaultEscapeAction;
    private boolean tabDockAllowed = true;
    private int dockedWidth = 200;
    private int dockedHeight = 200;
    private Rectangle undockedBounds;

    public DockableFrame(String key) {
        this.key = key;
        setLayout(new BorderLayout());
        add(rootPane, BorderLayout.CENTER);
        // Lets the manager find the component to focus when it activates this frame
        setFocusTraversalPolicyProvider(true);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                "escapeFrame");
        getActionMap().put("escapeFrame", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // 2 hides the frame, 3 runs its close action, anything else does nothing
                if (defaultEscapeAction == 2 && dockingManager != null) {
                    dockingManager.hideFrame(DockableFrame.this.key);
                } else if (defaultEscapeAction == 3) {
                    getCloseAction().actionPerformed(e);
                }
            }
        });
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public void setTabTitle(String tabTitle) {
        // This program gives a tab the frame's title, which is what tabs show here.
    }

    public void setSideTitle(String sideTitle) {
        // Auto-hidden frames stay docked here, so there is no side bar to show this title.
    }

    public void setFrameIcon(Icon frameIcon) {
        // This program sets no icon, and frames show none here.
    }

    public Container getContentPane() {
        return rootPane.getContentPane();
    }

    @Override
    public JRootPane getRootPane() {
        return rootPane;
    }

    public DockContext getContext() {
        return context;
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }

    void setDockingManager(DockingManager dockingManager) {
        this.dockingManager = dockingManager;
    }

    /**
     * The action run by the close button of the frame's tab or window. Unless one is set, it
     * removes the frame from its manager when the default close action is 2 and hides it
     * otherwise.
     */
    public Action getCloseAction() {
        if (closeAction == null) {
            closeAction = new AbstractAction("Close") {
                public void actionPerformed(ActionEvent e) {
                    if (dockingManager != null) {
                        if (defaultCloseAction == 2) {
                            dockingManager.removeFrame(key);
                        } else {
                            dockingManager.hideFrame(key);
                        }
                    }
                }
            };
        }
        return closeAction;
    }

    public void setCloseAction(Action closeAction) {
        this.closeAction = closeAction;
    }

    public void setDefaultCloseAction(int defaultCloseAction) {
        this.defaultCloseAction = defaultCloseAction;
    }

    public void setDefaultEscapeAction(int defaultEscapeAction) {
        this.defaultEscapeAction = defaultEscapeAction;
    }

    public void setTabDockAllowed(boolean tabDockAllowed) {
        this.tabDockAllowed = tabDockAllowed;
    }

    boolean isTabDockAllowed() {
        return tabDockAllowed;
    }

    // Frames are placed by the program only (no dragging, title bar buttons or maximizing here),
    // so these permissions have nothing to govern.

    public void setDockable(boolean dockable) {
    }

    public void setFloatable(boolean floatable) {
    }

    public void setMaximizable(boolean maximizable) {
    }

    public void setAutohidable(boolean autohidable) {
    }

    public void setAvailableButtons(int buttons) {
    }

    int getDockedWidth() {
        return dockedWidth;
    }

    public void setDockedWidth(int dockedWidth) {
        this.dockedWidth = dockedWidth;
    }

    int getDockedHeight() {
        return dockedHeight;
    }

    public void setDockedHeight(int dockedHeight) {
        this.dockedHeight = dockedHeight;
    }

    /** Bounds of the frame's window when it floats; null until set or first floated. */
    public Rectangle getUndockedBounds() {
        return undockedBounds;
    }

    public void setUndockedBounds(Rectangle undockedBounds) {
        this.undockedBounds = undockedBounds;
    }

    public int getInitSide() {
        return context.initSide;
    }

    public int getInitIndex() {
        return context.initIndex;
    }

    public boolean isDocked() {
        return isShownIn(4);
    }

    public boolean isAutohide() {
        return isShownIn(2);
    }

    public boolean isAutohideShowing() {
        // Auto-hidden frames stay docked, so they never pop out from a side bar.
        return false;
    }

    public boolean isFloated() {
        return isShownIn(1);
    }

    private boolean isShownIn(int mode) {
        return dockingManager != null && dockingManager.isShown(this) && context.mode == mode;
    }

    /** Removes the frame from its manager if it still belongs to it. */
    public void dispose() {
        if (isManaged()) {
            dockingManager.removeFrame(key);
        }
    }

    private boolean isManaged() {
        return dockingManager != null && dockingManager.getFrame(key) == this;
    }

    private void changed() {
        if (isManaged()) {
            dockingManager.frameChanged(this);
        }
    }

    /** A frame of a manager is shown and hidden by its manager. */
    @Override
    public void setVisible(boolean visible) {
        if (isManaged()) {
            if (visible) {
                dockingManager.showFrame(key);
            } else {
                dockingManager.hideFrame(key);
            }
        } else {
            super.setVisible(visible);
        }
    }

    @Override
    @Deprecated
    public void show() {
        if (isManaged()) {
            dockingManager.showFrame(key);
        } else {
            super.show();
        }
    }

    /** False once the frame's manager has hidden or removed it. */
    @Override
    public boolean isVisible() {
        return super.isVisible() && (dockingManager == null || dockingManager.isShown(this));
    }

    /** A floating frame sizes its window. */
    @Override
    public void setSize(int width, int height) {
        Window window = isManaged() ? dockingManager.floatingWindow(this) : null;
        if (window != null) {
            window.setSize(width, height);
        } else {
            super.setSize(width, height);
        }
    }

    /** A floating frame moves its window (to screen coordinates). */
    @Override
    public void setLocation(int x, int y) {
        Window window = isManaged() ? dockingManager.floatingWindow(this) : null;
        if (window != null) {
            window.setLocation(x, y);
        } else {
            super.setLocation(x, y);
        }
    }
}
