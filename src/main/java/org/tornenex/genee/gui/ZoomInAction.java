/*
 * Wraps zooming in as a Swing action bound to the menu-shortcut plus equals key. It stays disabled
 * until setZoomable gives it a non-null target, and actionPerformed then forwards to that target's
 * zoomIn.
 */
package org.tornenex.genee.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * The zoom-in action
 */
public class ZoomInAction extends AbstractAction {
   public static final KeyStroke ZOOM_IN_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, UIUtil.getMenuShortcutKeyMask());

   private Zoomable zoomable;

   public ZoomInAction() {
      this("Zoom In", "Zoom in");
   }

   public ZoomInAction(String text, String description) {
      super(text);
      putValue(SHORT_DESCRIPTION, description);
      putValue(ACCELERATOR_KEY, ZOOM_IN_KEY_STROKE);
      putValue(SMALL_ICON, IconManager.loadIcon("16x16/26776.sc_zoomin.png"));
      setEnabled(false);
   }

   public void actionPerformed(ActionEvent e) {
      zoomable.zoomIn();
   }

   public Zoomable getZoomable() {
      return zoomable;
   }

   public void setZoomable(Zoomable zoomable) {
      this.zoomable = zoomable;
      // Ties the enabled state to the target, since actionPerformed calls zoomable with no null
      // check.
      setEnabled(zoomable != null);
   }
}
