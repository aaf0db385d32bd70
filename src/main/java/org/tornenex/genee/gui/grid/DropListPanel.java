/*
 * Holds draggable items in a vertical or horizontal panel and accepts drops of either existing
 * drag drop components or raw data of accepted classes. A DropHelper subclass routes each user
 * drop into drop, which either moves an item from another owner or creates a new button, inserts
 * it at the drag-over index and reports the change through notifyChanged with source and
 * destination owner names. Each item's component carries its DragDropComponent under a client
 * property, and the listing methods recover items by scanning the panel's children for it. An
 * optional empty component fills the panel while it has no items, and otherwise a hint text is
 * painted.
 */
package org.tornenex.genee.gui.grid;

import com.google.common.base.Function;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.gui.DragImageJideSplitButton;
import org.tornenex.genee.gui.DrawableWrapper;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.dnd.DropHelper;
import org.tornenex.genee.io.util.IOUtil;
import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Vertical or horizontal panel that contains draggable items. Items can be added dynamically.
 **/
public abstract class DropListPanel implements DragOwner {
  private JPanel dropPanel;
  private JComponent emptyComponent;
  private String name;
  private DropHelper dropHelper;
  /**
   * Client property key that links each item's Swing component back to its DragDropComponent;
   * children without it, such as the empty component, are skipped when listing items.
   */
  public static final String DRAG_DROP_COMPONENT = "drop.data";
  private String dropHintText;


  public DropListPanel(
      Class<?>[] acceptDropClasses, final boolean vertical, boolean allowMultiple,
      JComponent emptyComponent, String name
  ) {
    // A vertical panel is given a RightArrowPanel and a horizontal one a DownArrowPanel.
    dropHelper = new DropHelper(
        acceptDropClasses, vertical, allowMultiple, vertical ?
        new RightArrowPanel() :
        new DownArrowPanel()
    ) {
      @Override
      protected boolean drop(Object transferData) {
        // User drops go through drop with interactive set to true, and the drop counts as accepted
        // only when a component was moved or created.
        DragDropComponent dragDropComponent = DropListPanel.this.drop(transferData, true);
        return dragDropComponent != null;
      }
    };
    // The hint uses the plural when several items are allowed, otherwise the singular.
    dropHintText = " Drop " + (dropHelper.isAllowMultiple() ? "annotations" : "annotation") + " here";
    this.emptyComponent = emptyComponent;
    this.name = name;
    // init must run after dropHelper exists, since it reads orientation and gap from it, and
    // before dropHelper.init, which needs the panel it creates.
    init();
    dropHelper.init(dropPanel, null);
  }


  /**
   * Clear the drop panel and notify of the change.
   */
  public void clear() {
    // done to avoid concurrent modification
    List<DragDropComponent> dragDropComponents = getDragDropComponents();
    // Iterates a snapshot because removing children while indexing the panel directly would shift
    // later indices.
    for (DragDropComponent c : dragDropComponents) {
      removeDragDropComponent(c, true);
    }
    updateEmptyComponent();
    notifyChanged(name, null);
  }


  /**
   * Drop the transfer data onto this list panel.
   * 
   * @param interactive If true, the user is interactively dropping data. 
   *    Otherwise, we are building the form programmatically. 
   * @return the new drag drop component
   * @see DragDropButton
   */
  public final DragDropComponent drop(Object transferData, boolean interactive) {
    // In single-item mode the index is forced to 0 and every child is removed without
    // notification, so a new drop replaces the current item.
    int dragOverIndex = dropHelper.getDragOverIndex();
    if (!dropHelper.isAllowMultiple()) {
      dragOverIndex = 0;
      dropPanel.removeAll();
    }
    DragDropComponent dragDropComponent = null;
    // Existing components are accepted only when their wrapped data, not the wrapper, is of an
    // accepted class.
    if (transferData instanceof DragDropComponent && IOUtil.isAssignableFrom(
        dropHelper.getAcceptDropClasses(), ((DragDropComponent) transferData).getData().getClass()
    )) {
      dragDropComponent = ((DragDropComponent) transferData);
      // The source name is read before rebinding, because setOwner detaches the component and
      // changes what getOwner returns.
      String sourceOwnerName = dragDropComponent.getOwner().getDragOwnerName();
      setOwner(dragDropComponent, this);
      String destOwnerName = dragDropComponent.getOwner().getDragOwnerName();
      dropPanel.add(dragDropComponent.getComponent(), null, dragOverIndex);
      int cc = dropPanel.getComponentCount();
      // Clears the drop focus state of every split button so only the newly placed one takes focus
      // next.
      for (int i = 0; i < cc; i++) {
        Component c = dropPanel.getComponent(i);
        if (c instanceof DragImageJideSplitButton) {
          DragImageJideSplitButton btn = (DragImageJideSplitButton) c;
          btn.dropFocus();
        }
      }
      dragDropComponent.getComponent().grabFocus();
      dropPanel.revalidate();
      notifyChanged(sourceOwnerName, destOwnerName);
    } else if (
      // make button
        IOUtil.isAssignableFrom(dropHelper.getAcceptDropClasses(), transferData.getClass())
        ) {
      // Data of an accepted class becomes a new component; the client property set next is what
      // later lets getDragDropComponents find it.
      dragDropComponent = createDragDropComponent(transferData, this, interactive);
      dragDropComponent.getComponent().putClientProperty(DRAG_DROP_COMPONENT, dragDropComponent);
      dropPanel.add(dragDropComponent.getComponent(), null, dragOverIndex);
      int cc = dropPanel.getComponentCount();
      for (int i = 0; i < cc; i++) {
        Component c = dropPanel.getComponent(i);
        if (c instanceof DragImageJideSplitButton) {
          DragImageJideSplitButton btn = (DragImageJideSplitButton) c;
          btn.dropFocus();
        }
      }
      dragDropComponent.getComponent().grabFocus();
      dropPanel.revalidate();
      // A newly created item has no source owner, so the source is reported as null.
      notifyChanged(null, this.getDragOwnerName());
    }
    // emptyComponent is removed whenever it is still a child of the drop panel.
    if (emptyComponent != null && emptyComponent.getParent() == dropPanel) {
      // Runs after either branch, and also when nothing was accepted, so the empty component is
      // taken out even on a rejected drop.
      dropPanel.remove(emptyComponent);
    }
    // Null when the data matched neither branch.
    return dragDropComponent;
  }


  @Override
  public Class<?>[] getAcceptDropClasses() {
    return dropHelper.getAcceptDropClasses();
  }


  public Component getComponent() {
    return dropPanel;
  }


  /**
   * Return list of drag drop components.
   */
  public java.util.List<DragDropComponent> getDragDropComponents() {
    // Items come back in panel order, which is the visual order of the buttons.
    java.util.List<DragDropComponent> list = new ArrayList<DragDropComponent>();
    int cc = dropPanel.getComponentCount();
    for (int i = 0; i < cc; i++) {
      Component c = dropPanel.getComponent(i);
      if (c instanceof JComponent) {
        DragDropComponent dragDropComponent = (DragDropComponent) ((JComponent) c).getClientProperty(
            DRAG_DROP_COMPONENT);
        if (dragDropComponent != null) {
          list.add(dragDropComponent);
        }
      }
    }
    return list;
  }


  /**
   * Return list of drag drop components.
   * 
   * @param includeDisabled If true, also return disabled components. Otherwise, only return enabled components.
   */
  public java.util.List<DragDropComponent> getDragDropComponents(boolean includeDisabled) {
    java.util.List<DragDropComponent> list = new ArrayList<DragDropComponent>();
    int cc = dropPanel.getComponentCount();
    for (int i = 0; i < cc; i++) {
      Component c = dropPanel.getComponent(i);
      if (c instanceof JComponent) {
        DragDropComponent dragDropComponent = (DragDropComponent) ((JComponent) c).getClientProperty(
            DRAG_DROP_COMPONENT);
        // The condition reduces to enabled or includeDisabled: enabled items are always listed and
        // disabled ones only when includeDisabled is true.
        if (dragDropComponent != null &&
            (dragDropComponent.isEnabled() || includeDisabled && !dragDropComponent.isEnabled())) {
          list.add(dragDropComponent);
        }
      }
    }
    return list;
  }


  @Override
  public String getDragOwnerName() {
    return name;
  }


  /**
   * Return the dropped data objects.
   */
  public java.util.List<Object> getDroppedData() {
    // Only enabled items contribute data, which is what the enabled check box on each button
    // controls.
    java.util.List<DragDropComponent> components = getDragDropComponents(false);
    java.util.List<Object> list = new ArrayList<Object>();
    for (DragDropComponent c : components) {
      list.add(c.getData());
    }
    return list;
  }


  @Override
  public DropTargetListener getDropTargetListener() {
    return dropHelper.getDropTargetListener();
  }


  @Override
  public void removeDragDropComponent(DragDropComponent dragDropButton, boolean notify) {
    dropPanel.remove(dragDropButton.getComponent());
    dropPanel.revalidate();
    dropPanel.repaint();
    // Restores the empty component once the last item is gone.
    updateEmptyComponent();
    if (notify) {
      // The source name comes from the component's owner as it stands at this moment, with a null
      // destination.
      notifyChanged(dragDropButton.getOwner().getDragOwnerName(), null);
    }
  }


  @Override
  public void setOwner(DragDropComponent dragDropComponent, DragOwner owner) {
    // Delegates to the component so it keeps its data and menu customizer while detaching from its
    // old owner and binding to the given one.
    dragDropComponent.setOwner(dragDropComponent.getData(), owner, dragDropComponent.getMenuCustomizer());
  }


  /**
   * Create a new DragDropComponent. Override to apply data to the popup menu customizer, if needed.
   * 
   * @param transferData the transfer data, whose type is listed in the list of acceptable drop classes
   * @param dragOwner the target drag owner
   * @param interactive if true, the user is building the form interactively
   */
  protected DragDropComponent createDragDropComponent(Object transferData, DragOwner dragOwner, boolean interactive) {
    // The default component has no popup menu customizer.
    return new DragDropButton(transferData, dragOwner, null);
  }


  private void init() {
    dropPanel = new JPanel() {
      @Override
      protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // paint if allow multiple and nothing exists
        // paint if not allow multiple, nothing exists and no background is set
        boolean paint = false;
        // Multi-item panels show the hint whenever they are empty; single-item panels show it only
        // when empty and no background colour is set.
        if (dropHelper.isAllowMultiple()) {
          paint = getComponentCount() == 0;
        } else if (getComponentCount() == 0 && !isBackgroundSet()) {
          paint = true;
        }
        if (paint) {
          JLabel label = new JLabel(dropHintText);
          label.setEnabled(false);
          // The disabled label is sized to the whole panel and printed directly, so it is never
          // added as a child.
          DrawableWrapper.setPropsToPrint(label, new Dimension(getWidth(), getHeight()));
          label.print(g);
        }
      }
    };
    if (dropHelper.isVertical()) {
      dropPanel.setLayout(new VerticalLayout(dropHelper.getGap()) {
        @Override
        public void layoutContainer(java.awt.Container parent) {
          Insets insets = parent.getInsets();
          Dimension size = parent.getSize();
          int fullWidth = size.width - insets.left - insets.right;
          int height = insets.top;
          int c = parent.getComponentCount();
          // Stacks visible children from the top inset down; in single-item mode each child is
          // stretched to the full inner width, otherwise it keeps its preferred width.
          for (int i = 0; i < c; i++) {
            Component m = parent.getComponent(i);
            if (m.isVisible()) {
              m.setBounds(
                  insets.left, height, !dropHelper.isAllowMultiple() ? fullWidth : m.getPreferredSize().width,
                  m.getPreferredSize().height
              );
              // Advances by the height actually assigned plus the gap; for example with a top
              // inset of 2, a gap of 4 and two 20 pixel children, they are placed at y 2 and y 26.
              height += m.getSize().height + dropHelper.getGap();
            }
          }
        }


        @Override
        public Dimension minimumLayoutSize(java.awt.Container parent) {
          // Making the minimum equal the preferred size keeps a vertical panel from shrinking
          // below its content.
          return preferredLayoutSize(parent);
        }


        @Override
        public Dimension preferredLayoutSize(java.awt.Container parent) {
          Dimension d = super.preferredLayoutSize(parent);
          d.width = Math.max(d.width, 250);
          // The panel is at least 250 pixels wide and at least one button height plus a gap above
          // and below tall, so an empty panel still offers a drop area.
          d.height = Math.max(d.height, DragImageJideSplitButton.getPreferredHeight() + 2 * dropHelper.getGap());
          return d;
        }
      });
    } else {
      dropPanel.setLayout(new HorizontalLayout(dropHelper.getGap()) {
        @Override
        public Dimension minimumLayoutSize(java.awt.Container parent) {
          // A horizontal panel reports no minimum size, so its container may shrink it freely.
          return new Dimension();
        }


        @Override
        public Dimension preferredLayoutSize(java.awt.Container parent) {
          Dimension d = super.preferredLayoutSize(parent);
          d.width = Math.max(d.width, 250);
          d.height = Math.max(d.height, DragImageJideSplitButton.getPreferredHeight() + 2 * dropHelper.getGap());
          return d;
        }

      });
    }
    if (emptyComponent != null) {
      dropPanel.add(emptyComponent);
    }
    // Clearing the background leaves isBackgroundSet false, which lets the single-item hint be
    // painted.
    dropPanel.setBackground(null);
    dropPanel.setBorder(BorderFactory.createEtchedBorder());
  }


  private void updateEmptyComponent() {
    if (emptyComponent != null) {
      // The background of the empty component and its children is cleared through
      // UIUtil.applyRecursively before it is shown again.
      UIUtil.applyRecursively(emptyComponent, new Function<java.awt.Component, Void>() {
        @Override
        public Void apply(Component c) {
          c.setBackground(null);
          return null;
        }
      });
    }
    // The empty component is added back only when the panel has no children at all.
    if (emptyComponent != null && dropPanel.getComponentCount() == 0) {
      dropPanel.add(emptyComponent);
    }
  }

}
