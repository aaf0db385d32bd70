/*
 * Contract between a draggable item and the DragOwner holding it: its Swing component, its data,
 * its menu customizer, an enabled flag and rebinding to another owner.
 */
package org.tornenex.genee.gui.grid;

import javax.swing.JComponent;

/**
 * Interface for dragable components, used by DropListPanel.
 */
public interface DragDropComponent {

  public JComponent getComponent();

  public Object getData();

  public DragDropButton.PopupMenuCustomizer getMenuCustomizer();

  public DragOwner getOwner();

  public boolean isEnabled();
  
  public void setEnabled(boolean enabled);

  public void setOwner(Object data, DragOwner owner, DragDropButton.PopupMenuCustomizer popupMenuCustomizer);

}
