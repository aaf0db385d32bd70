/*
 * Non-modal dialog that reports its showing and hiding to a GENEEWindowNotifier and closes on
 * Escape or the menu shortcut plus W. setVisible(true) sends notifyShowing once per showing,
 * tracked by shown, and places the dialog on screen only the first time, tracked by initted.
 * setVisible(false) and dispose send notifyHidden and clear shown. The close keys are handled in
 * two places: root-pane bindings catch them when a child has focus, and processKeyEvent catches
 * them on the dialog itself, where other keys go on to the owner frame's menu bar.
 */
package org.tornenex.genee.application;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

import org.tornenex.genee.gui.UIUtil;

/**
 * A re-usable non-modal dialog box to display information in.  Supports closing the window by typing
 * ESCAPE or CMD+W.
 */
public class DialogWindow extends JDialog implements DefaultWindowManager.WMWindow {
    private String baseName;
    private GENEEWindowNotifier notifier;
    private boolean shown = false;      // show at least once = true
    /**
     * Set after the first placement, so later showings keep wherever the dialog was left.
     */
    private boolean initted;
    private int type;

    public DialogWindow(Window parent, int type, GENEEWindowNotifier notifier) {
        super(parent);
        this.notifier = notifier;
        // Focusable so processKeyEvent receives key events when no child component holds focus.
        setFocusable(true);
        installKeyboardActions();

        this.type = type;
        // Only input dialogs get the border on their content pane.
        if (type == TYPE_INPUT_DIALOG) {
            UIUtil.setDialogBorder((JComponent) getContentPane());
        }
    }

    @Override
    public boolean activate() {
        // Returns the result of the focus request, which is false when the request is sure to
        // fail.
        return requestFocusInWindow();
    }

    @Override
    public void dispose() {
        super.dispose();
        // notifyHidden is sent only if a showing was announced, so a dialog already hidden through
        // setVisible(false) does not send it twice.
        if (shown && notifier != null) {
            notifier.notifyHidden();
        }
        shown = false;
    }

    @Override
    public String getBaseName() {
        return baseName;
    }

    @Override
    public GENEETreeNode getNode() {
        // Dialogs carry no tree node, so this is always null.
        return null;
    }

    @Override
    public int getWindowType() {
        return type;
    }

    @Override
    public void pack() {
        // Packs to preferred size, then clamps each dimension to the maximum window size: a packed
        // 1200x900 with a 1000x800 maximum becomes 1000x800, while 900x600 is left alone and
        // setSize is skipped.
        super.pack();
        boolean changed = false;
        Dimension size = this.getSize();
        Dimension maxWindowSize = UIUtil.getMaximumWindowSize();
        if (size.height > maxWindowSize.height) {
            size.height = maxWindowSize.height;
            changed = true;
        }

        if (size.width > maxWindowSize.width) {
            size.width = maxWindowSize.width;
            changed = true;
        }

        if (changed) {
            this.setSize(size);
        }
    }

    @Override
    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            if (getRootPane().getDefaultButton() != null) {
                getRootPane().getDefaultButton().requestFocusInWindow();
            }

            // shown stays true across repeated setVisible(true) calls, so notifyShowing fires only
            // on the first one after a hide.
            if (!shown && notifier != null) {
                notifier.notifyShowing();
            }
            shown = true;

            // Placement happens once, and only while the dialog is not already visible; other
            // window types get no explicit location.
            if (!initted && !isVisible()) {
                // Figure out child window positioning

                // Get screen size
                Dimension primaryScreenSize = UIUtil.getMaximumWindowSize();
                int screenWidth = primaryScreenSize.width;
                int screenHeight = primaryScreenSize.height;

                // Left edge starts at mid-screen and moves left if the dialog would reach the
                // right edge: with screen width 1440 and an 800-wide dialog, x = 720 and sum =
                // 1520, so x becomes 640 and the right edge lands at 1440. The dialog is centred
                // vertically.
                if (type == TYPE_SECONDARY_VIEW_WINDOW) {
                    int x = screenWidth / 2;
                    int sum;
                    sum = x + getWidth();
                    if (sum >= screenWidth) {
                        x -= (sum - screenWidth);
                    }
                    setLocation(x, screenHeight / 2 - getHeight() / 2);
                } else if (type == TYPE_INPUT_DIALOG) {
                    // Centred horizontally; the right-edge check changes x only when the dialog is
                    // at least as wide as the screen, e.g. screen 1000 and dialog 1200 give x =
                    // -100, then -200, aligning the right edges.
                    int x = screenWidth / 2 - getWidth() / 2;
                    int sum;
                    sum = x + getWidth();
                    if (sum >= screenWidth) {
                        x -= (sum - screenWidth);
                    }
                    setLocation(x, screenHeight / 2 - getHeight() / 2);
                }
                initted = true;
            }
        }
        super.setVisible(visible);
        // Hiding sends notifyHidden on every call and clears shown, so the next showing is
        // announced again.
        if (!visible) {
            if (notifier != null) {
                notifier.notifyHidden();
            }
            shown = false;
        }
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        // Matches Escape, or W with exactly the menu shortcut modifier and no other modifier; such
        // events hide the dialog and are consumed.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE ||
                (e.getKeyCode() == KeyEvent.VK_W &&
                        e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())) {
            setVisible(false);
            e.consume();
            return;
        }
        super.processKeyEvent(e);  // handle menu accelerators from ancestor

        // if super didn't consume it, and the owner is a frame, then give it a chance to find a menu.
        if (!e.isConsumed() && getOwner() instanceof JFrame) {
            JFrame frame = (JFrame) getOwner();
            JMenuBar menuBar = frame.getJMenuBar();
            if (menuBar != null) {
                menuBar.dispatchEvent(e);
            }
        }
    }

    /**
     * Binds the same two keys with WHEN_IN_FOCUSED_WINDOW, so they close the dialog even when a
     * child component has focus and the dialog's own processKeyEvent does not see the key.
     */
    private void installKeyboardActions() {
        // Close on cmd-w or escape
        Action closeAction = new AbstractAction("closeWindow") {
            @Override
            public void actionPerformed(ActionEvent evt) { setVisible(false); }
        };
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                UIUtil.getMenuShortcutKeyMask()), "closeWindow");
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                0), "closeWindow");
        rootPane.getActionMap().put("closeWindow", closeAction);
    }
}
