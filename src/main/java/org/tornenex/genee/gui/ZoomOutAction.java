/*
 * Mirrors the zoom-in action for zooming out, bound to the menu-shortcut plus minus key. It starts
 * disabled, setZoomable enables it while it holds a non-null target, and actionPerformed forwards
 * to that target's zoomOut.
 */
package org.tornenex.genee.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * The zoom-out action
 */
public class ZoomOutAction extends AbstractAction {

   public static final KeyStroke ZOOM_OUT_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, UIUtil.getMenuShortcutKeyMask());

   private Zoomable zoomable;

   public ZoomOutAction() {
      this("Zoom Out", "Zoom out");
   }

   public ZoomOutAction(String text, String description) {
      super(text);
      putValue(SHORT_DESCRIPTION, description);
      putValue(ACCELERATOR_KEY, ZOOM_OUT_KEY_STROKE);
      // Starts disabled because there is no target until setZoomable is called with a non-null
      // one.
      setEnabled(false);
      putValue(SMALL_ICON, IconManager.loadIcon("16x16/26688.sc_zoomminus.png"));
   }

   public void actionPerformed(ActionEvent e) {
      zoomable.zoomOut();
   }

   public Zoomable getZoomable() {
      return zoomable;
   }

   public void setZoomable(Zoomable zoomable) {
      this.zoomable = zoomable;
      setEnabled(zoomable != null);
   }
}	// End class ZoomOutAction
