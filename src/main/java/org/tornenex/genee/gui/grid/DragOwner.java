/*
 * Contract for a container of drag drop components: the classes it accepts, its drop listener,
 * removal and rebinding of components, its name and change notification by source and destination
 * names.
 */
package org.tornenex.genee.gui.grid;

import java.awt.dnd.DropTargetListener;

/**
 * Interface for classes with droppable objects, used by DropListPanel.
 */
public interface DragOwner {
  public Class<?>[] getAcceptDropClasses();

  public DropTargetListener getDropTargetListener();

  public void removeDragDropComponent(DragDropComponent dragDropButton, boolean notify);

  public void setOwner(DragDropComponent dragDropComponent, DragOwner owner);

  public String getDragOwnerName();

  public void notifyChanged(String sourceOwnerName, String destOwnerName);

}
