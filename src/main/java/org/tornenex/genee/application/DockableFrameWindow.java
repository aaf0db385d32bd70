/*
 * Dockable frame registered with a DockingManager and set up from an integer window type: one
 * branch makes a non-dockable 200x200 frame whose close action autohides it, the others set the
 * initial side, mode and undocked bounds. The frame weakly holds an optional tree node.
 * setActiveNode pushes that node and its menu bar to the application window manager and sends
 * notifyShowing, while dockableFrameHidden sends notifyHidden, and the activated flag keeps the
 * two alternating. dockableFrameRemoved detaches heat map nodes from their group, empties the
 * frame and drops the notifier before disposing.
 */
package org.tornenex.genee.application;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.GENEEResultNodeGroup;
import org.tornenex.genee.heatmap.HeatMapPanel;

/**
 * A window that is managed by the docking manager
 */
public class DockableFrameWindow extends DockableFrame implements DefaultWindowManager.WMWindow {
    private String baseName;
    private GENEEWindowNotifier notifier;
    private WeakReference<GENEETreeNode> nodeWeakRef;
    private boolean activated;
    /**
     * Shared across all frames; each constructor takes the next value as the frame key, so keys
     * run "0", "1", "2" and onward.
     */
    private static int counter = 0;
    /**
     * Client property under which the constructor stores the window type; getWindowType and
     * getToolTipText read it back.
     */
    public static final String TYPE_CLIENT_PROPERTY = "type";
    /**
     * Records whether a node was passed in, apart from whether the weak reference still holds it.
     */
    private boolean hasNode = true;

    public DockableFrameWindow(int type, DockingManager dockingManager, GENEEWindowNotifier notifier, int initSide, int
            initMode,
            GENEETreeNode node) {
        super(String.valueOf(counter++));

        // Checked before any setup, so a missing manager fails at once; the frame is added to it
        // at the end of the constructor.
        if (dockingManager == null) {
            throw new NullPointerException("dockingManager is null");
        }

        this.notifier = notifier;
        putClientProperty(TYPE_CLIENT_PROPERTY, type);

        if (type == TYPE_TOOL_WINDOW) {

            setDockable(false);

            getContext().setInitSide(initSide);
            getContext().setInitMode(initMode);
            getContext().setInitIndex(0);
            Dimension maxSize = UIUtil.getMaximumWindowSize();
            Rectangle undockedBounds = new Rectangle();
            undockedBounds.width = 200;
            undockedBounds.height = 200;
            // With initSide 4 the frame sits against the right edge: for a 1920 maximum width and
            // a 0 right inset, x = 1920 - 0 - 200 - 2 = 1718; any other side puts it at the left
            // inset. Mode 1 drops it 120 pixels below the top inset.
            undockedBounds.x = initSide == 4 ? maxSize.width -
                    UIUtil.getScreenInsets().right -
                    undockedBounds.width - 2 : UIUtil.getScreenInsets().left;
            undockedBounds.y = UIUtil.getScreenInsets().top + (initMode == 1 ? 120 : 0);
            setUndockedBounds(undockedBounds);
            setDockedWidth(200);

            int floatingEscapeAction = 2;
            setDefaultCloseAction(0);
            setDefaultEscapeAction(floatingEscapeAction);
            // Closing this type autohides the frame on its initial side and index instead of
            // closing it.
            setCloseAction(new AbstractAction("Close") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getDockingManager().autohideFrame(getKey(), getInitSide(), getInitIndex());
                }
            });

        } else {
            int floatingEscapeAction = 3;
            if (type == TYPE_SECONDARY_VIEW_WINDOW) {
                getContext().setInitSide(initSide);
                getContext().setInitMode(1);
                setDefaultEscapeAction(3);
                setDefaultCloseAction(2);
            } else if (type == TYPE_PRIMARY_VIEW_WINDOW) {
                getContext().setInitSide(initSide);
                getContext().setInitMode(4);
                setDefaultEscapeAction(1);
                setDefaultCloseAction(2);
            }
            getContext().setInitIndex(0);
            // Passing -1 for both selects the default size worked out in setWindowUndockedBounds.
            setWindowUndockedBounds(-1, -1);
        }

        hasNode = node != null;
        // Held weakly, so this frame alone does not keep the node reachable; getNode returns null
        // once it is collected.
        nodeWeakRef = hasNode ? new WeakReference<GENEETreeNode>(node) : null;

        setFrameIcon(null);

        // For the first branch this is the autohide action set above, so the shortcut autohides
        // that frame instead of closing it.
        Action closeAction = getCloseAction();

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                UIUtil.getMenuShortcutKeyMask()), "closeWindow");
        getActionMap().put("closeWindow", closeAction);

        dockingManager.addFrame(this);

        // Frames of type 3 are added but not shown; all others are shown at once through activate.
        if (type != 3) {
            activate();
        }
    }

    /**
     * -1 for either dimension means that dimension of the maximum window size divided by 1.8, e.g.
     * a 1800x1000 maximum gives 1000x555. The frame is placed 12 pixels left of the right inset
     * and 30 pixels below the top inset.
     */
    public void setWindowUndockedBounds(int width, int height) {
        // Size a floating window to fit in the upper right
        Dimension maxWindowSize = UIUtil.getMaximumWindowSize();
        Rectangle undockedBounds = new Rectangle(0,
                0,
                width != -1 ? width : (int) (maxWindowSize.width / 1.8),
                height != -1 ? height : (int) (maxWindowSize.height / 1.8));
        undockedBounds.x = maxWindowSize.width - undockedBounds.width -
                UIUtil.getScreenInsets().right - 12;
        undockedBounds.y = UIUtil.getScreenInsets().top + 30;
        setUndockedBounds(undockedBounds);
    }

    public void dockableFrameAutohidden() {
        setDefaultEscapeAction(1);
    }

    @Override
    public boolean activate() {
        getDockingManager().showFrame(getKey(), true);
        return true;
    }

    @Override
    public String getBaseName() {
        return baseName;
    }

    @Override
    public GENEETreeNode getNode() {
        // null both when no node was given and when the weakly held node has been collected.
        return nodeWeakRef != null ? nodeWeakRef.get() : null;
    }

    @Override
    public String getToolTipText() {
        // Types 0 and 1 with a ViewableGENEETreeNode get the operation names of its audit trail
        // joined by " > ", skipping null entries: a trail of Load, null, Filter yields "Load >
        // Filter". An empty trail yields an empty string, not the default tooltip.
        Integer type = (Integer) getClientProperty(TYPE_CLIENT_PROPERTY);
        if (type == null) {
            return null;
        }

        if (type.intValue() == 0 || type.intValue() == 1) {
            GENEETreeNode node = getNode();
            if (node instanceof ViewableGENEETreeNode) {
                ViewableGENEETreeNode viewableNode = (ViewableGENEETreeNode) node;
                HistoryAuditTrail
                        auditTrail =
                        viewableNode.getAuditTrail();
                StringBuilder sb = new StringBuilder();
                List<History> trail = auditTrail.getTrail();
                for (int i = 0; i < trail.size(); i++) {
                    History hist = trail.get(i);
                    if (hist != null) {
                        if (sb.length() > 0) {
                            sb.append(" > ");
                        }
                        sb.append(hist.getOperationName());
                    }
                }
                return sb.toString();
            }
        }

        return super.getToolTipText();
    }

    @Override
    public int getWindowType() {
        // Unboxes the property the constructor always sets.
        return (Integer) getClientProperty(TYPE_CLIENT_PROPERTY);
    }

    @Override
    public void pack() {
        // no op
    }

    @Override
    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    @Override
    public void setTitle(String title) {
        // Sets the frame, tab and side titles together so all three labels match.
        super.setTitle(title);
        setTabTitle(title);
        setSideTitle(title);
    }

    void dockFrame() {
        // Docks at the initial side and index held in the context, then activates the frame.
        getDockingManager().dockFrame(getKey(), getInitSide(), getInitIndex());
        getDockingManager().activateFrame(getKey());
    }

    public void dockableFrameHidden() {
        notifyHidden();
    }

    private void notifyActivated() {
        // Notify only once until the frame is hidden again
        if (!activated && notifier != null) {
            // Set before calling the notifier so that notifyHidden can pair with it.
            activated = true;
            notifier.notifyShowing();
        }
    }

    private void notifyHidden() {
        // Sends notifyHidden only after a matching notifyShowing, and resets the flag so the next
        // activation notifies again.
        if (activated && notifier != null) {
            activated = false;
            notifier.notifyHidden();
        }
    }

    public void dockableFrameRemoved() {
        // Detach heat map nodes from their group: clear the group's parent if this is it, otherwise remove the child.
        GENEETreeNode node = getNode();
        if (node instanceof ViewableGENEETreeNode &&
            ((ViewableGENEETreeNode) node).getDisplayInfo().getComponent() instanceof HeatMapPanel) {
            ProjectGENEEResultTreeNode resultNode =
                    (ProjectGENEEResultTreeNode) node;
            GENEEResultNodeGroup group = resultNode.getGroup();
            if (group != null) {
                if (group.getParentNode() == node) {
                    group.setParentNode(null);
                } else {
                    group.removeChild((ProjectGENEEResultTreeNode) node);
                }
            }
        }
        node = null;
        getContentPane().removeAll();
        // Content is removed and the notifier dropped before dispose, so no later hide reaches the
        // notifier.
        notifier = null;
        dispose();
    }

    /**
     * Acts only for frames created with a node that is still reachable: it sends notifyShowing
     * once, makes the node current in the window manager and installs the node's menu bar when
     * there is one.
     */
    public void setActiveNode() {
        if (hasNode) {
            GENEETreeNode node = getNode();
            if (node != null) {        // node will be null once the weakly referenced node is gone
                notifyActivated();
                Application.getWindowManager().setNode(node);
                JMenuBar menuBar = Application.getWindowManager().getMenuBar(node);
                if (menuBar != null) {
                    // Not all windows have a menu
                    Application.getWindowManager().setJMenuBar(menuBar);
                } else {
                    System.out.println("No menu bar for " + node);
                }
            }
        }
    }
}
