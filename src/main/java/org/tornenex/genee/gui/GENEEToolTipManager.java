package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JToolTip;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.DockableFrameWindow;
import org.tornenex.genee.application.GENEEWindow;

/**
 * A MouseListener that is essentially a singleton. The shared instance is obtained through
 * the sharedInstance() method.
 */
public class GENEEToolTipManager extends MouseAdapter implements MouseMotionListener {
    /**
     * Lazily created by sharedInstance() on its first call and reused afterwards.
     */
    private static GENEEToolTipManager manager;

    /**
     * Stays null when headless or when the window manager returns no window; show() checks for
     * that.
     */
    private GENEEWindow window;

    /**
     * One listener shared by every tracked component; on focus loss it detaches itself and the
     * motion listener from that component and blanks the tip.
     */
    private FocusListener focusChangeListener;
    private JToolTip tip = new JToolTip();

    /**
     * Set after the first show() so the window is revalidated only once.
     */
    private boolean initted;

    /**
     * Package-private so callers outside the package obtain the instance through sharedInstance().
     */
    GENEEToolTipManager() {
        this.tip.setBackground(Color.WHITE);

        if (!GraphicsEnvironment.isHeadless()) {
            this.window = Application.getWindowManager().createToolWindow("Info", 4, 1);

            this.focusChangeListener = new FocusAdapter() {
                public void focusLost(FocusEvent evt) {
                    JComponent c = (JComponent)evt.getSource();
                    c.removeFocusListener(GENEEToolTipManager.this.focusChangeListener);
                    c.removeMouseMotionListener(GENEEToolTipManager.this);
                    GENEEToolTipManager.this.setToolTipText(null);
                }
            };

            if (this.window != null) {
                this.window.getContentPane().add(this.tip);

                ((Component) this.window).addKeyListener(new KeyListener() {
                    public void keyPressed(KeyEvent e) {
                        if (!e.isConsumed() && e.getKeyCode() == KeyEvent.VK_I) {
                            // The modifiers must equal the menu shortcut mask exactly, so the same
                            // key with Shift also held does not toggle the window.
                            if ((e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())) {
                                if (!GENEEToolTipManager.sharedInstance().isShowing()) {
                                    GENEEToolTipManager.sharedInstance().show();
                                } else {
                                    GENEEToolTipManager.sharedInstance().hide();
                                }
                                // Consuming the event keeps other handlers, which check
                                // isConsumed(), from acting on the same key press.
                                e.consume();
                            }
                        }
                    }

                    public void keyReleased(KeyEvent e) {
                    }

                    public void keyTyped(KeyEvent e) {
                    }
                });
            }
        }
    }

    public GENEEWindow getWindow() {
        return this.window;
    }

    public void hide() {
        this.window.setVisible(false);
    }

    public boolean isShowing() {
        return ((Component)this.window).isShowing();
    }

    public void mouseDragged(MouseEvent event) { }

    public void mouseEntered(MouseEvent event) {
        initiateToolTip(event);
    }

    public void mouseExited(MouseEvent event) {
        JComponent component = (JComponent)event.getSource();
        component.removeMouseMotionListener(this);
        component.removeFocusListener(this.focusChangeListener);
        setToolTipText(null);
    }

    public void mouseMoved(MouseEvent event) {
        JComponent component = (JComponent)event.getSource();
        String toolTipText = component.getToolTipText(event);
        setToolTipText(toolTipText);
    }

    public void mousePressed(MouseEvent event) { }

    public void registerComponent(JComponent component) {
        // Removing before adding keeps a component that is registered twice from delivering each
        // mouse event twice.
        component.removeMouseListener(this);
        component.addMouseListener(this);
    }

    public void show() {
        if (this.window != null) {
            this.window.activate();
            if(!this.initted) {
                ((DockableFrameWindow)this.window).revalidate();
                this.initted = true;
            }
        }
    }

    public void unregisterComponent(JComponent component) {
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);
        component.removeFocusListener(this.focusChangeListener);
    }

    private void initiateToolTip(MouseEvent event) {
        JComponent component = (JComponent)event.getSource();
        // mouseEntered fires on every entry, so each listener is removed before it is added to
        // keep exactly one copy attached.
        component.removeMouseMotionListener(this);
        component.addMouseMotionListener(this);
        component.removeFocusListener(this.focusChangeListener);
        component.addFocusListener(this.focusChangeListener);
    }

    private void setToolTipText(String text) {
        // Text already starting with "<html>" and null are passed through; plain text gets an HTML
        // prefix, so "Gene A" becomes "<html><p>Gene A".
        if (text == null || text.startsWith("<html>")) {
            // use tool tip style text as is
        } else {
            text = "<html><p>" + text;
        }
        this.tip.setTipText(text);
        // Clearing the text needs an explicit repaint so the old text disappears at once.
        if (text == null) {
            this.tip.repaint(); // no text.  need to refresh now.
        }
    }

    /**
     * Returns the singleton instance.
     *
     * @return the singleton instance.
     */
    public static GENEEToolTipManager sharedInstance() {
        if (manager == null) {
            manager = new GENEEToolTipManager();
        }
        return manager;
    }
}
