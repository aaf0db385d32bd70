package org.tornenex.genee.heatmap.menu;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.DrawableTransferable;
import org.tornenex.genee.gui.DrawableWrapper;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.UIUtil;

/**
 * Copies an image of the current drawable or component to the clipboard.
 */
public class CopyImageAction extends AbstractAction {
    /**
     * Weak references keep this action from holding the component alive. Once either is collected,
     * the action only prints a message but stays enabled.
     */
    private WeakReference<JComponent> componentWeakRef;
    private WeakReference<Drawable> drawableWeakRef;

    /**
     * Constructor.
     */
    public CopyImageAction() {
        super("Copy Image");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, UIUtil.getMenuShortcutKeyMask()));
        // Disabled until setJComponent receives a non-null component.
        setEnabled(false);
        putValue(SMALL_ICON, IconManager.loadIcon("16x16/17234.copyviewtoclipboard_tsk.png"));
        putValue(SHORT_DESCRIPTION, "Copy Image");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Drawable d = null;
        Drawable drawable = drawableWeakRef != null ? drawableWeakRef.get() : null;
        JComponent component = componentWeakRef != null ? componentWeakRef.get() : null;
        // The drawable takes precedence over the component.
        if (drawable != null)
            d = drawable;
        else if (component != null)
            d = (component instanceof Drawable ? (Drawable)component : new DrawableWrapper(component));
        if (d != null) {
            Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
            c.setContents(new DrawableTransferable(d), null);
        } else {
            // Reached when neither reference was set or both targets were collected.
            System.err.println("No image on clipboard.");
        }
    }

    /**
     * Sets the drawable; if it is a JComponent, its copy command will be bound to
     * Cmd-C (on Mac), Ctrl-C (Windows, Linux).
     *
     * @param drawable the drawable
     */
    public void setDrawable(Drawable drawable) {
        // Null clears only the drawable; the component and the enabled state stay as they were.
        drawableWeakRef = drawable != null ? new WeakReference<Drawable>(drawable) : null;
        // A drawable that is not a JComponent leaves the enabled state untouched, so the action
        // stays disabled unless a component was set.
        if (drawable instanceof JComponent)
            setJComponent((JComponent)drawable);
    }

    /**
     * Sets the JComponent; its copy command will be bound to Cmd-C (on Mac),
     * Ctrl-C (Windows, Linux). Pass null to disable this action.
     *
     * @param component the component
     */
    public void setJComponent(JComponent component) {
        componentWeakRef = component != null ? new WeakReference<JComponent>(component) : null;
        // The toolkit's key mask is unavailable without a display, so binding is skipped when
        // headless.
        if (component != null && !GraphicsEnvironment.isHeadless()) {
            KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
            // WHEN_IN_FOCUSED_WINDOW fires from anywhere in the window. Bindings made on a
            // previous component are not removed.
            component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, getValue(Action.NAME));
            component.getActionMap().put(getValue(Action.NAME), this);
        }
        // The enabled state follows only the component, not the drawable.
        setEnabled(component != null);
    }
}
