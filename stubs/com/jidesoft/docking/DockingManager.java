// Stand-in for JIDE's commercial docking framework, written from what this program calls.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Lays out the frames of a holder: frames docked to a side (1 top, 2 bottom, 4 right, 8 left)
 * share that side as tabs, or stacked when tab docking is off; the workspace, when shown, takes
 * the centre, else the right side (then the left) takes the room left over. Floating frames
 * (mode 1) get a window of their own; auto-hidden ones (mode 2) stay docked. No layout is saved
 * or loaded, and frames move only when the program or a frame's popup menu moves them.
 */
public class DockingManager {
    public interface TabbedPaneCustomizer {
        void customize(JideTabbedPane tabbedPane);
    }

    private static final int TOP = 1, BOTTOM = 2, RIGHT = 4, LEFT = 8;
    private static final int FLOATING = 1, AUTOHIDE = 2, DOCKED = 4;

    /** The events this program's listeners act on. */
    private static final int ACTIVATED = 0, AUTOHIDDEN = 1, HIDDEN = 2, REMOVED = 3;

    private final Container holder;
    private final JPanel root = new JPanel(new BorderLayout());
    private final Workspace workspace = new Workspace();
    private final Map<String, DockableFrame> frames = new LinkedHashMap<String, DockableFrame>();
    private final Map<Integer, Group> sides = new HashMap<Integer, Group>();
    private final Map<DockableFrame, Group> groups = new HashMap<DockableFrame, Group>();
    private final Map<DockableFrame, FramePanel> panels = new HashMap<DockableFrame, FramePanel>();
    private final List<DockableFrameListener> listeners = new ArrayList<DockableFrameListener>();
    private TabbedPaneCustomizer tabbedPaneCustomizer;
    private PopupMenuCustomizer popupMenuCustomizer;
    private DockableFrame activeFrame;
    private boolean showWorkspace = true;
    private boolean tabDockAllowed = true;
    private boolean changingTabs;
    private String arrangement;

    /** Activates the frame that gets the keyboard focus. */
    private final PropertyChangeListener focusListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            for (Component c = (Component) evt.getNewValue(); c != null; c = c.getParent()) {
                if (c instanceof DockableFrame && groups.containsKey(c)) {
                    activate((DockableFrame) c, false);
                    return;
                }
            }
        }
    };

    /**
     * @param holder    the window or panel holding the frames
     * @param container where the holder's content goes
     */
    DockingManager(Container holder, Container container) {
        this.holder = holder;
        container.setLayout(new BorderLayout());
        container.add(root, BorderLayout.CENTER);
        for (int side : new int[]{TOP, BOTTOM, RIGHT, LEFT}) {
            sides.put(side, new Group(side));
        }
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
                focusListener);
        arrange();
    }

    /** Adds the frame and shows it as its context says (init side, mode and index). */
    public void addFrame(DockableFrame frame) {
        String key = frame.getKey();
        if (frames.containsKey(key)) {
            removeFrame(key);
        }
        frames.put(key, frame);
        panels.put(frame, new FramePanel(frame));
        frame.setDockingManager(this);
        DockContext context = frame.getContext();
        context.mode = context.initMode;
        context.side = context.initSide;
        context.index = context.initIndex;
        place(frame, null);
        arrange();
    }

    public DockableFrame getFrame(String key) {
        return frames.get(key);
    }

    public List<String> getAllFrameNames() {
        return new ArrayList<String>(frames.keySet());
    }

    public Collection<String> getAllFrames() {
        return getAllFrameNames();
    }

    public void showFrame(String key) {
        showFrame(key, false);
    }

    /** Shows the frame where it was last (bringing its tab or window to the front), activating it if asked. */
    public void showFrame(String key, boolean activate) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        if (!isShown(frame)) {
            place(frame, null);
            arrange();
        }
        Group group = groups.get(frame);
        if (group.tabs != null) {
            group.tabs.setSelectedComponent(panels.get(frame));
        }
        if (group.window != null) {
            group.window.toFront();
        }
        if (activate) {
            activate(frame, true);
        }
    }

    public void activateFrame(String key) {
        showFrame(key, true);
    }

    public void hideFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame == null || !isShown(frame)) {
            return;
        }
        boolean active = frame == activeFrame;
        if (active) {
            activeFrame = null;
        }
        Group group = groups.get(frame);
        detach(frame);
        arrange();
        fire(HIDDEN, frame);
        // The tab brought to the front in place of the active one becomes active
        if (active && group.tabs != null && group.tabs.getSelectedIndex() >= 0) {
            activate(frameAt(group.tabs, group.tabs.getSelectedIndex()), false);
        }
    }

    public void removeFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        hideFrame(key);
        frames.remove(key);
        panels.remove(frame).remove(frame);
        fire(REMOVED, frame);
    }

    public void removeAllFrames() {
        for (String key : getAllFrameNames()) {
            removeFrame(key);
        }
    }

    /** Removes all frames and stops listening to the focus. */
    public void dispose() {
        removeAllFrames();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner",
                focusListener);
        listeners.clear();
    }

    public void dockFrame(String key, int side, int index) {
        relocate(key, DOCKED, side, index, null);
    }

    /** Auto-hidden frames are docked to the side like docked ones. */
    public void autohideFrame(String key, int side, int index) {
        DockableFrame frame = relocate(key, AUTOHIDE, side, index, null);
        if (frame != null) {
            fire(AUTOHIDDEN, frame);
        }
    }

    /** Floats the frame in a window of its own, at the bounds given or else its undocked bounds. */
    public void floatFrame(String key, Rectangle bounds, boolean single) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            DockContext context = frame.getContext();
            relocate(key, FLOATING, context.side, context.index, bounds);
        }
    }

    /** Shows the frame in the mode and at the place given; returns it, or null if the key is unknown. */
    private DockableFrame relocate(String key, int mode, int side, int index, Rectangle bounds) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return null;
        }
        detach(frame);
        DockContext context = frame.getContext();
        context.mode = mode;
        context.side = side;
        context.index = index;
        place(frame, bounds);
        arrange();
        return frame;
    }

    public void moveFrame(String key, String targetKey) {
        moveFrame(key, targetKey, 0);
    }

    /**
     * Puts the frame where the target frame is: as the tab after it, or, given a side, beside it
     * on that side (the frames there are then shown side by side rather than as tabs).
     *
     * @throws IllegalArgumentException if either frame is unknown or the target isn't shown
     */
    public void moveFrame(String key, String targetKey, int side) {
        DockableFrame frame = frames.get(key);
        DockableFrame target = frames.get(targetKey);
        if (frame == null || target == null || frame == target || !isShown(target)) {
            throw new IllegalArgumentException("Can't move frame " + key + " to frame " + targetKey);
        }
        detach(frame);
        Group group = groups.get(target);
        DockContext context = frame.getContext();
        context.mode = target.getContext().mode;
        context.side = target.getContext().side;
        context.index = target.getContext().index;
        if (side != 0) {
            group.split = side;
        }
        int position = group.frames.indexOf(target) + (side == LEFT || side == TOP ? 0 : 1);
        attach(frame, group, position);
        arrange();
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public void setShowWorkspace(boolean showWorkspace) {
        this.showWorkspace = showWorkspace;
        arrange();
    }

    /** With tab docking off, frames docked to the same side are stacked instead of tabbed. */
    public void setTabDockAllowed(boolean tabDockAllowed) {
        this.tabDockAllowed = tabDockAllowed;
    }

    /** Customizes the tabbed panes made from now on. */
    public void setTabbedPaneCustomizer(TabbedPaneCustomizer tabbedPaneCustomizer) {
        this.tabbedPaneCustomizer = tabbedPaneCustomizer;
    }

    public void setPopupMenuCustomizer(PopupMenuCustomizer popupMenuCustomizer) {
        this.popupMenuCustomizer = popupMenuCustomizer;
    }

    public void addDockableFrameListener(DockableFrameListener listener) {
        listeners.add(listener);
    }

    /** Shows a holder window that isn't showing yet, filling the screen if it has no size. */
    public void loadLayoutData() {
        if (holder instanceof Window && !holder.isVisible()) {
            if (holder.getWidth() == 0 || holder.getHeight() == 0) {
                holder.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
            }
            holder.setVisible(true);
        }
    }

    // No layout is saved or loaded, frames aren't dragged and auto-hidden frames have no side bar,
    // so these settings have nothing to govern.

    public void beginLoadLayoutData() {
    }

    public void setProfileKey(String profileKey) {
    }

    public void setSidebarRollover(boolean rollover) {
    }

    public void setInitSplitPriority(int priority) {
    }

    public void setFloatingContainerType(int type) {
    }

    public void setOutlineMode(int mode) {
    }

    public void setRearrangable(boolean rearrangable) {
    }

    public void setCrossDraggingAllowed(boolean allowed) {
    }

    public void setCrossDroppingAllowed(boolean allowed) {
    }

    public void setFloatable(boolean floatable) {
    }

    public void setNestedFloatingAllowed(boolean allowed) {
    }

    public void setInitEastSplit(int split) {
    }

    public void setInitWestSplit(int split) {
    }

    public void setInitCenterSplit(int split) {
    }

    /*_____________________________ for DockableFrame _____________________________*/

    boolean isShown(DockableFrame frame) {
        return groups.containsKey(frame);
    }

    /** The window of a floating frame, else null. */
    Window floatingWindow(DockableFrame frame) {
        Group group = groups.get(frame);
        return group != null ? group.window : null;
    }

    /** Shows a new title or icon. */
    void frameChanged(DockableFrame frame) {
        Group group = groups.get(frame);
        if (group != null) {
            updateTitles(group);
        }
    }

    /*______________________________________________________________________________*/

    /** Places a frame that isn't shown as its context says; a floating one takes bounds, else its undocked bounds. */
    private void place(DockableFrame frame, Rectangle bounds) {
        DockContext context = frame.getContext();
        if (context.mode == FLOATING) {
            Group group = new Group(0);
            attach(frame, group, 0);
            Rectangle r = bounds != null ? bounds : frame.getUndockedBounds();
            if (r != null) {
                group.window.setBounds(r);
            } else {
                group.window.pack();
                group.window.setLocationRelativeTo(group.window.getOwner());
            }
            group.window.setVisible(true);
        } else {
            if (context.mode != AUTOHIDE) {
                context.mode = DOCKED;
            }
            if (!sides.containsKey(context.side)) {
                context.side = LEFT;
            }
            Group group = sides.get(context.side);
            int position = 0;
            while (position < group.frames.size() && group.frames.get(position).getContext().index <= context.index) {
                position++;
            }
            attach(frame, group, position);
        }
    }

    private void attach(DockableFrame frame, Group group, int position) {
        group.frames.add(position, frame);
        groups.put(frame, group);
        refresh(group);
    }

    /** Takes a shown frame out of its group; a floating one keeps its window's bounds as undocked bounds. */
    private void detach(DockableFrame frame) {
        Group group = groups.remove(frame);
        if (group == null) {
            return;
        }
        if (group.window != null) {
            frame.setUndockedBounds(group.window.getBounds());
        }
        group.frames.remove(frame);
        FramePanel panel = panels.get(frame);
        if (panel.getParent() != null) {
            changingTabs = true;
            panel.getParent().remove(panel);
            changingTabs = false;
        }
        if (group.window != null && group.frames.isEmpty()) {
            group.window.dispose();
        } else {
            refresh(group);
        }
    }

    /** Lays out a group's frames again: as tabs, alone, or side by side (stacked). */
    private void refresh(Group group) {
        List<DockableFrame> frames = group.frames;
        if (frames.size() < 2) {
            group.split = 0;
        }
        boolean tabbed = group.split == 0 && (group.window == null ? tabDockAllowed : frames.size() > 1);
        for (DockableFrame frame : frames) {
            tabbed &= frame.isTabDockAllowed();
        }
        for (DockableFrame frame : frames) {
            panels.get(frame).header.setVisible(!tabbed);
        }
        Component content = null;
        if (tabbed) {
            if (group.tabs == null) {
                group.tabs = createTabbedPane();
            }
            changingTabs = true;
            for (int i = group.tabs.getTabCount() - 1; i >= 0; i--) {
                if (!frames.contains(frameAt(group.tabs, i))) {
                    group.tabs.removeTabAt(i);
                }
            }
            for (int i = 0; i < frames.size(); i++) {
                FramePanel panel = panels.get(frames.get(i));
                if (group.tabs.indexOfComponent(panel) < 0) {
                    group.tabs.insertTab(null, null, panel, null, i);
                }
            }
            changingTabs = false;
            content = group.tabs;
        } else {
            group.tabs = null;
            if (frames.size() == 1) {
                content = panels.get(frames.get(0));
            } else if (frames.size() > 1) {
                // Frames moved beside one another split across that side; docked ones stack along their side
                boolean horizontal = group.split != 0 ? group.split == LEFT || group.split == RIGHT
                        : group.side == TOP || group.side == BOTTOM;
                JideSplitPane splitPane = new JideSplitPane(horizontal ? JideSplitPane.HORIZONTAL_SPLIT
                        : JideSplitPane.VERTICAL_SPLIT);
                for (DockableFrame frame : frames) {
                    splitPane.addPane(panels.get(frame));
                }
                content = splitPane;
            }
        }
        if (group.panel.getComponentCount() != 1 || group.panel.getComponent(0) != content) {
            group.panel.removeAll();
            if (content != null) {
                group.panel.add(content);
            }
        }
        updateTitles(group);
        group.panel.revalidate();
        group.panel.repaint();
    }

    /** Shows the frames' titles and tool tips on their tabs, title bars and window. */
    private void updateTitles(Group group) {
        for (int i = 0; i < group.frames.size(); i++) {
            DockableFrame frame = group.frames.get(i);
            panels.get(frame).update();
            if (group.tabs != null) {
                group.tabs.setTitleAt(i, frame.getTitle());
                group.tabs.setToolTipTextAt(i, frame.getToolTipText());
            }
        }
        if (group.window != null && !group.frames.isEmpty()) {
            group.window.setTitle(group.frames.get(0).getTitle());
        }
    }

    private JideTabbedPane createTabbedPane() {
        final JideTabbedPane tabs = new JideTabbedPane();
        tabs.setCloseAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The close button of a tab passes the tab's component
                Object source = e.getSource();
                DockableFrame frame = source instanceof FramePanel ? ((FramePanel) source).frame
                        : tabs.getSelectedIndex() >= 0 ? frameAt(tabs, tabs.getSelectedIndex()) : null;
                if (frame != null) {
                    frame.getCloseAction().actionPerformed(new ActionEvent(frame, e.getID(), e.getActionCommand()));
                }
            }
        });
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Choosing a tab activates it (tabs added or taken away don't)
                if (!changingTabs && tabs.getSelectedIndex() >= 0) {
                    activate(frameAt(tabs, tabs.getSelectedIndex()), false);
                }
            }
        });
        // The tabbed pane passes on the mouse events of its tabs
        tabs.addMouseListener(new PopupTrigger(true) {
            DockableFrame frameUnder(MouseEvent e) {
                int index = tabs.indexAtLocation(e.getX(), e.getY());
                return index >= 0 ? frameAt(tabs, index) : null;
            }
        });
        if (tabbedPaneCustomizer != null) {
            tabbedPaneCustomizer.customize(tabs);
        }
        return tabs;
    }

    private static DockableFrame frameAt(JideTabbedPane tabs, int index) {
        return ((FramePanel) tabs.getComponentAt(index)).frame;
    }

    private void showPopup(DockableFrame frame, boolean onTab, MouseEvent e) {
        JPopupMenu menu = new JPopupMenu();
        if (popupMenuCustomizer != null) {
            popupMenuCustomizer.customizePopupMenu(menu, this, frame, onTab);
        }
        if (menu.getComponentCount() > 0) {
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /** Shows the popup of the frame under the mouse on the platform's popup trigger. */
    private abstract class PopupTrigger extends MouseAdapter {
        private final boolean onTab;

        PopupTrigger(boolean onTab) {
            this.onTab = onTab;
        }

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                DockableFrame frame = frameUnder(e);
                if (frame != null) {
                    showPopup(frame, onTab, e);
                }
            }
        }

        /** The frame under the mouse, or null for none. */
        abstract DockableFrame frameUnder(MouseEvent e);
    }

    private void activate(final DockableFrame frame, boolean focus) {
        if (focus) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    if (isShown(frame) && (owner == null || !SwingUtilities.isDescendingFrom(owner, frame))) {
                        Component c = frame.getFocusTraversalPolicy().getDefaultComponent(frame);
                        if (c != null) {
                            c.requestFocusInWindow();
                        }
                    }
                }
            });
        }
        if (frame == activeFrame) {
            return;
        }
        activeFrame = frame;
        fire(ACTIVATED, frame);
    }

    /**
     * Puts the sides that have frames around the workspace (if shown); the part in the middle
     * takes the room the others leave. Built again only when that set of parts changes.
     */
    private void arrange() {
        Component top = shownSide(TOP);
        Component bottom = shownSide(BOTTOM);
        Component left = shownSide(LEFT);
        Component right = shownSide(RIGHT);
        Component middle = showWorkspace ? workspace : null;
        String parts = "" + (top != null) + (bottom != null) + (left != null) + (right != null) + (middle != null);
        if (parts.equals(arrangement)) {
            return;
        }
        arrangement = parts;
        root.removeAll();
        Component c = join(JSplitPane.VERTICAL_SPLIT, top, join(JSplitPane.HORIZONTAL_SPLIT, left, middle, right),
                bottom);
        if (c != null) {
            root.add(c);
        }
        root.revalidate();
        root.repaint();
    }

    private Component shownSide(int side) {
        Group group = sides.get(side);
        return group.frames.isEmpty() ? null : group.panel;
    }

    /** first | middle | last, each optional; the middle, else the last, takes the extra room. */
    private static Component join(int orientation, Component first, Component middle, Component last) {
        Component c = middle;
        if (last != null) {
            c = c == null ? last : split(orientation, c, last, 1);
        }
        if (first != null) {
            c = c == null ? first : split(orientation, first, c, 0);
        }
        return c;
    }

    private static JSplitPane split(int orientation, Component a, Component b, double resizeWeight) {
        JSplitPane splitPane = new JSplitPane(orientation, true, a, b);
        splitPane.setResizeWeight(resizeWeight);
        splitPane.setBorder(null);
        return splitPane;
    }

    private void fire(int id, DockableFrame frame) {
        DockableFrameEvent e = new DockableFrameEvent(frame);
        for (DockableFrameListener l : new ArrayList<DockableFrameListener>(listeners)) {
            switch (id) {
                case ACTIVATED: l.dockableFrameActivated(e); break;
                case AUTOHIDDEN: l.dockableFrameAutohidden(e); break;
                case HIDDEN: l.dockableFrameHidden(e); break;
                case REMOVED: l.dockableFrameRemoved(e); break;
            }
        }
    }

    /** Frames at one place: a side of the holder (side 1, 2, 4 or 8) or a floating window (side 0). */
    private final class Group {
        final int side;
        final List<DockableFrame> frames = new ArrayList<DockableFrame>();
        final JPanel panel;
        /** Side given to moveFrame: the frames are then shown side by side, not as tabs. */
        int split;
        JideTabbedPane tabs;
        JDialog window;

        Group(final int side) {
            this.side = side;
            panel = new JPanel(new BorderLayout()) {
                public Dimension getPreferredSize() {
                    // A side is as wide (or high) as its widest (highest) frame asks
                    Dimension d = super.getPreferredSize();
                    int width = 0;
                    int height = 0;
                    for (DockableFrame frame : Group.this.frames) {
                        width = Math.max(width, frame.getDockedWidth());
                        height = Math.max(height, frame.getDockedHeight());
                    }
                    if (side == LEFT || side == RIGHT) {
                        d.width = width;
                    } else if (side == TOP || side == BOTTOM) {
                        d.height = height;
                    }
                    return d;
                }
            };
            if (side == 0) {
                window = new JDialog(SwingUtilities.getWindowAncestor(root));
                window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                window.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        for (DockableFrame frame : new ArrayList<DockableFrame>(frames)) {
                            frame.getCloseAction().actionPerformed(new ActionEvent(frame,
                                    ActionEvent.ACTION_PERFORMED, "close"));
                        }
                    }
                });
                window.getContentPane().add(panel);
            }
        }
    }

    /** A frame with a title bar, shown when the frame isn't a tab; right click shows its popup. */
    private final class FramePanel extends JPanel {
        final DockableFrame frame;
        final JLabel header = new JLabel();

        FramePanel(final DockableFrame frame) {
            super(new BorderLayout());
            this.frame = frame;
            header.setOpaque(true);
            header.setBackground(UIManager.getColor("InternalFrame.inactiveTitleBackground"));
            header.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
            header.addMouseListener(new PopupTrigger(false) {
                DockableFrame frameUnder(MouseEvent e) {
                    return frame;
                }
            });
            add(header, BorderLayout.NORTH);
            add(frame, BorderLayout.CENTER);
        }

        void update() {
            header.setText(frame.getTitle());
            header.setToolTipText(frame.getToolTipText());
        }
    }
}
