/*
 * Wraps a data object in a drag-able split button that lives inside a DragOwner, moves between
 * owners by drag and drop, and removes itself when a drag ends without a successful drop. The
 * constructor builds the button, binds it to its first owner through setOwner, then registers drag
 * support whose transferable carries this wrapper rather than the raw data. setOwner detaches from
 * the previous owner, installs the new owner's drop acceptance on the button and rebuilds the
 * popup menu. The enabled flag decides whether the owner counts the data and is mirrored in the
 * button colour and menu check box.
 */
package org.tornenex.genee.gui.grid;

import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;

import org.tornenex.genee.gui.DragImageJideSplitButton;
import org.tornenex.genee.gui.TransferableObject;
import org.tornenex.genee.gui.dnd.DndUtil;
import org.tornenex.genee.gui.dnd.DragHelper;
import org.tornenex.genee.gui.dnd.PatchedTransferHandler;
import org.tornenex.genee.io.util.Formatter;

/**
 * A drag-able button that works with a DragOwner such as DropListPanel.
 **/
public class DragDropButton implements DragDropComponent {
  private Object data;
  private DragOwner owner;
  private DragImageJideSplitButton button;
  private PopupMenuCustomizer popupMenuCustomizer;
  private boolean enabled = true;
  private JCheckBoxMenuItem enabledMenuItem;
  private DragSourceListener dragSourceListener;


  /**
   * Create a drag-able button.
   *
   * @param data               the data object for the button text
   * @param owner              the target drag owner
   * @param popupMenuCustomizer the popup menu customizer or null for none
   */
  public DragDropButton(Object data, DragOwner owner, final PopupMenuCustomizer popupMenuCustomizer) {
    // The label comes from the data at construction; a later setOwner with different data does not
    // change this text.
    button = new DragImageJideSplitButton(Formatter.toString(data));
    // On this first call the owner field is still null, so the removeButton step inside setOwner
    // does nothing.
    setOwner(data, owner, popupMenuCustomizer);

    // delete the button on lost drag-n-drop
    dragSourceListener = new DragSourceListener() {
      @Override
      public void dropActionChanged(DragSourceDragEvent dsde) {
      }

      @Override
      public void dragOver(DragSourceDragEvent dsde) {
      }

      @Override
      public void dragExit(DragSourceEvent dse) {
      }

      @Override
      public void dragEnter(DragSourceDragEvent dsde) {
      }

      @Override
      public void dragDropEnd(DragSourceDropEvent dsde) {
        // A failed or cancelled drop, such as releasing outside any accepting target, deletes the
        // button and notifies its owner.
        if (!dsde.getDropSuccess()) {
          removeButton(true);
        }
      }
    };

    // The transferable wraps this DragDropButton itself, so a receiving DropListPanel can move the
    // existing component instead of creating a new one; ACTION_MOVE is the only offered action.
    new DragHelper(button, new PatchedTransferHandler() {
      @Override
      protected Transferable createTransferable(JComponent c) {
        return new TransferableObject<>(DragDropButton.this);
      }
    }, DnDConstants.ACTION_MOVE, dragSourceListener);
  }


  @Override
  public JComponent getComponent() {
    return button;
  }


  @Override
  public Object getData() {
    return data;
  }


  @Override
  public DragDropButton.PopupMenuCustomizer getMenuCustomizer() {
    return popupMenuCustomizer;
  }


  @Override
  public DragOwner getOwner() {
    return owner;
  }


  @Override
  public boolean isEnabled() {
    return enabled;
  }


  /**
   * Sets whether this component is enabled or disabled. Only enabled components return data when
   * getDroppedData is called on their respective drop panel.
   * 
   * @param enabled
   */
  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    // State 0 is given black text when enabled and gray when disabled.
    button.setForegroundOfState(0, enabled ? Color.BLACK : Color.GRAY);
    // Enabling reports the owner's name as both source and destination; disabling reports it as
    // source with a null destination, as if the item had left.
    owner.notifyChanged(getOwner().getDragOwnerName(), enabled ? getOwner().getDragOwnerName() : null);
  }


  @Override
  public void setOwner(Object data, DragOwner owner, PopupMenuCustomizer popupMenuCustomizer) {
    this.data = data;
    // Runs before the owner field changes, so the button leaves its previous owner without
    // notification; the new owner reports the move itself.
    removeButton(false);
    this.owner = owner;
    // The button also acts as a drop target for the owner's accepted classes, so items can be
    // dropped onto an existing button.
    DndUtil.setDropEnabled(button, owner.getAcceptDropClasses(), DnDConstants.ACTION_MOVE, owner.getDropTargetListener());
    this.popupMenuCustomizer = popupMenuCustomizer;
    addPopups();
  }


  @Override
  public String toString() {
    return Formatter.toString(data);
  }


  private void addPopups() {
    // Clears earlier menu entries so repeated setOwner calls do not stack duplicate items.
    button.removeAll();
    if (popupMenuCustomizer != null) {
      popupMenuCustomizer.customize(button, data);
    }
    // The check box starts from the current enabled flag, so it stays correct after the menu is
    // rebuilt on an owner change.
    enabledMenuItem = new JCheckBoxMenuItem("Enabled", enabled);
    enabledMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setEnabled(enabledMenuItem.isSelected());
      }
    });
    button.add(enabledMenuItem);
    button.addSeparator();
    button.add(new AbstractAction("Remove") {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Removing from the menu notifies the owner, unlike the silent removal during an owner
        // change.
        removeButton(true);
      }
    });
  }


  private void removeButton(boolean notify) {
    if (owner != null) {
      owner.removeDragDropComponent(this, notify);
    }
  }


  /**
   * Lets an owner add its own entries to the button's menu before the standard Enabled and Remove
   * items are appended.
   */
  public interface PopupMenuCustomizer {
    public void customize(JMenu menu, Object data);
  }

}
