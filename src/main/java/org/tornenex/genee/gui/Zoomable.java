package org.tornenex.genee.gui;

/**
 * Describes an object that can be zoomed in and out
 */
public interface Zoomable {
   /**
    * Zoom-in
    */
   public void zoomIn();

   /**
    * Zoom-out
    */
   public void zoomOut();

   /**
    * Show the object's options dialog
    */
   public void showOptionsDialog();
}
