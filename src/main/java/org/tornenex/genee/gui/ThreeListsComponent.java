package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideBorderLayout;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

import org.tornenex.genee.gui.dnd.DndUtil;
import org.tornenex.genee.gui.dnd.DragHelper;
import org.tornenex.genee.gui.dnd.ListDndUtil;
import org.tornenex.genee.heatmap.QuickListFilter;

/**
 * Three side-by-side lists (LEFT=0, CENTER=1, RIGHT=2) in a proportional horizontal split pane.
 * Items move from the center list into the left or right list and back, and registered
 * MultiListListeners are told of each move.
 */
public class ThreeListsComponent {
   private static final int LEFT = 0;
   private static final int CENTER = 1;
   private static final int RIGHT = 2;

   private String leftListName = "class A";
   private EventListenerList listenerList = new EventListenerList();
   private JList[] lists;
   private JPanel[] panels;
   private String rightListName = "class B";
   private JideSplitPane splitPane;
   private boolean removeFromCenter = true;

   /**
    * Create a new instance
    *
    * @param leftItemLabel         the description of the left items
    * @param centerItemLabel       the description of the center items
    * @param rightItemLabel        the description of the right items
    * @param searchTextBoxVisible  indicates whether or not a search text box appears above each list
    */
   public ThreeListsComponent(String leftItemLabel, String centerItemLabel, String rightItemLabel,
                              boolean searchTextBoxVisible) {

      splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
      splitPane.setProportionalLayout(true);

      // The arrays must exist before addList runs, because each call stores its list and panel at
      // its index.
      lists = new JList[3];
      panels = new JPanel[3];

      // addPane appends, so the order of these three calls fixes the left-to-right order of the
      // panes.
      addList(LEFT, searchTextBoxVisible, leftItemLabel);
      addList(CENTER, searchTextBoxVisible, centerItemLabel);
      addList(RIGHT, searchTextBoxVisible, rightItemLabel);

      //  Add drag-and-drop support on each list
      for (JList list : lists) {
         // A list whose drag-and-drop setup throws still works without drag-and-drop, and the
         // remaining lists are still set up.
         try {
            addDndSupport(list);
         } catch (Exception x) {
         }
      }
   }


   /**
    * Add an item listener. The listener is informed whenever user items are moved within
    * the class or moved between classes.
    *
    * @param l the listener to add
    */
   public void addMultiListSelection(MultiListListener l) {
      listenerList.add(MultiListListener.class, l);
   }

   /**
    * Add the items to the specified list, skipping items it already contains, and remove them
    * from the other two lists.
    *
    * @param index the index of the list to add the items to; must be 0, 1, or 2 only
    * @param items the items to add
    */
   @SuppressWarnings({"unchecked"})
   public void addToList(int index, String[] items) {
      FilterableListModel model = (FilterableListModel) lists[index].getModel();
      DefaultListModel actualModel = (DefaultListModel) model.getActualModel();
      // Presence is checked against the full underlying model, so an item hidden by the search
      // filter still counts as already there. The set is built once, before any additions.
      Set<Object> values = new HashSet<Object>(Arrays.asList(actualModel.toArray()));
      int length = lists.length;
      for (int i = 0; i < length; i++) {
         model = (FilterableListModel) lists[i].getModel();
         for (Object item : items) {
            if (i == index) {
               if (!values.contains(item)) {
                  model.addElement(item);
               }
            } else {
               model.removeElement(item);
            }
         }
      }
   }

   /**
    * Return a list of the items in the center list.
    *
    * @return the items in the center list
    */
   public List<String> getCenterItems() {
      return getItems(CENTER);
   }

   /**
    * Return the component
    *
    * @return the component
    */
   public JComponent getComponent() {
      return splitPane;
   }

   /**
    * position must be LEFT, CENTER or RIGHT (0 to 2); any other value throws
    * ArrayIndexOutOfBoundsException.
    */
   public JList getJList(int position) {
      return lists[position];
   }

   /**
    * Return a list of the items in the left list.
    *
    * @return the items in the left list
    */
   public List<String> getLeftItems() {
      return getItems(LEFT);
   }

   /**
    * Return a list of the items in the right list.
    *
    * @return the items in the right list
    */
   public List<String> getRightItems() {
      return getItems(RIGHT);
   }

   /**
    * Moves items from source to dest. An item not found in the source is skipped. Removal from the
    * source happens only while removeFromCenter is true.
    */
   public void move(int source, int dest, Object[] items) {
      FilterableListModel sourceModel = (FilterableListModel) lists[source].getModel();
      FilterableListModel destModel = (FilterableListModel) lists[dest].getModel();
      for (Object item : items) {
         // The index is read before removal, because after removal indexOf would return -1.
         int priorIndex = sourceModel.indexOf(item);
         if (removeFromCenter) {
            sourceModel.removeElement(item);
         }
         if (priorIndex >= 0) {
            destModel.addElement(item);
         }
      }
   }

   public void removeMultiListSelection(MultiListListener l) {
      listenerList.remove(MultiListListener.class, l);
   }

   /**
    * Set the label used for the center list
    *
    * @param label the label to use
    */
   public void setCenterLabel(String label) {
      panels[CENTER].setBorder(BorderFactory.createTitledBorder(label));
   }

   /**
    * Set the titled borders of the left and right lists.
    *
    * @param left  the title of the left list
    * @param right the title of the right list
    */
   public void setItemLabels(String left, String right) {
      panels[LEFT].setBorder(BorderFactory.createTitledBorder(left));
      panels[RIGHT].setBorder(BorderFactory.createTitledBorder(right));
   }


   /**
    * Set the items in the component. Items that were in the left or right list before and are
    * found in the new center list are moved back to that list.
    *
    * @param leftItems   items to show in the left list
    * @param centerItems items to show in the center list
    * @param rightItems  items to show in the right list
    */
   @SuppressWarnings({"unchecked"})
   public void setItems(List<String> leftItems, List<String> centerItems, List<String> rightItems) {
      DefaultListModel leftModel = (DefaultListModel) ((FilterableListModel) lists[LEFT].getModel()).getActualModel();
      DefaultListModel rightModel = (DefaultListModel) ((FilterableListModel) lists[RIGHT].getModel()).getActualModel();
      // Prior left and right contents are saved before the models are replaced.
      Object[] savedLeftItems = leftModel.toArray();
      Object[] savedRightItems = rightModel.toArray();

      setItems(leftItems, lists[LEFT]);
      setItems(centerItems, lists[CENTER]);
      setItems(rightItems, lists[RIGHT]);

      // Only saved items present in the new center list go back to their side. For example, old
      // left {a, b} with new center {a, c} puts a back in the left list and drops b.
      move(CENTER, LEFT, savedLeftItems);
      move(CENTER, RIGHT, savedRightItems);
   }

   /**
    * Button tooltips read this name when the panels are built in the constructor, so a later
    * change does not update them.
    */
   public void setLeftListName(String leftListName) {
      this.leftListName = leftListName;
   }

   /**
    * Indicate whether items dropped in the left or right list are removed from the center list.
    * If this value is not explicitly set by the client, the default value is true.
    *
    * @param removeFromCenter true to remove (default), false to keep
    */
   public void setRemoveFromCenter(boolean removeFromCenter) {
      this.removeFromCenter = removeFromCenter;
   }

   /**
    * As with the left name, tooltips built in the constructor keep the old name.
    */
   public void setRightListName(String rightListName) {
      this.rightListName = rightListName;
   }

   /**
    * Create and return a component for the bottom of the list. By default, this method returns null, but
    * subclasses can override this method in order to return a non-null value.
    *
    * @param index index of the list. Values range from 0 (first list) to 2 (last list)
    *
    * @return the component to show in the bottom of the list
    */
   @SuppressWarnings({"UnusedDeclaration"})
   protected JComponent createBottomListComponent(int index) {
      return null;
   }

   /**
    * Add drag-and-drop support for the specified list
    *
    * @param list      the list to add drag-and-drop support for
    *
    * @throws Exception thrown if there is a problem setting up the drag and drop support.
    */
   private void addDndSupport(JList list) throws Exception {
      new DragHelper(list, new ListDndUtil.ListTransferHandler(), DnDConstants.ACTION_MOVE);
      DndUtil.setDropEnabled(list, new Class[]{String.class}, DnDConstants.ACTION_MOVE,
            new ListDndUtil.ReorderOrMoveListElementsCallback(new ListDndUtil.ListDropCallback() {
               public void dropNotify(JList sourceList, JList destList, Object[] selection) {
                  fireListSelectionEvent(new MultiListEvent(ThreeListsComponent.this, Arrays.asList(lists).indexOf(sourceList),
                        Arrays.asList(lists).indexOf(list), Arrays.asList(selection)));
               }
            }));
   }

   private void addList(int index, boolean searchTextBoxVisible, String label) {

      FilterableListModel listModel = new FilterableListModel();
      final JList list = new JList(listModel);
      // A fixed 12-character prototype sets the cell size without measuring every item.
      list.setPrototypeCellValue("AAAAAAAAAAAA");
      list.setCellRenderer(new GENEEDefaultListCellRenderer());

      JPanel btnPanel = null;

      // Only the left and center lists get buttons. The left panel's buttons act on the left list,
      // and the center panel's buttons act on the right list.
      if (index != RIGHT) {
         btnPanel = createButtonPanel(index);
      }

      JPanel p = new JPanel(new JideBorderLayout());


      JPanel topPanel = new JPanel(new BorderLayout());
      topPanel.add(new JLabel(label), BorderLayout.NORTH);

      if (searchTextBoxVisible) {
         topPanel.add(new QuickListFilter(list.getSelectionModel(), listModel) {
            protected String getSavedSearchKey() {
               return null;
            }
         }.getComponent(), BorderLayout.CENTER);
      }
      // Zero minimum sizes let the split pane shrink a pane as far as the user drags.
      topPanel.setMinimumSize(new Dimension(0, 0));

      JScrollPane sp = UIUtil.createNoBorderScrollPane(list);
      sp.setMinimumSize(new Dimension(0, 0));
      p.add(sp);
      p.add(topPanel, JideBorderLayout.NORTH);

      if (btnPanel != null) {
         p.add(btnPanel, JideBorderLayout.EAST);
      }

      // This is called before lists[index] is assigned, so an override cannot reach this list
      // through getJList(index).
      JComponent c = createBottomListComponent(index);
      if (c != null) {
         p.add(c, JideBorderLayout.SOUTH);
      }

      lists[index] = list;
      panels[index] = p;

      p.setMinimumSize(new Dimension(0, 0));
      splitPane.addPane(p);
   }

   private JPanel createButtonPanel(final int position) {
      // Rows are a 15px top gap, the move button, a 5px gap, and the delete button.
      JPanel panel = new JPanel(new FormLayout("pref:none", "15px, pref:none, 5px, pref:none"));
      CellConstraints cc = new CellConstraints();


      final JideButton moveToClassBtn = new JideButton(position == LEFT ? IconManager.loadIcon("16x16/31961.m_arrow.png") :
            IconManager.loadIcon("16x16/31959.arrow.png"));
      moveToClassBtn.setToolTipText("Move the selected items to " + ((position == LEFT) ? leftListName : rightListName));
      final JideButton deleteBtn = new JideButton(IconManager.loadIcon("16x16/14763.delete.gif"));
      deleteBtn.setToolTipText("Delete the selected items from " + ((position == LEFT) ? leftListName : rightListName));
      // One listener serves both buttons and tells them apart by event source.
      ActionListener l = new ActionListener() {
         @SuppressWarnings({"unchecked"})
         public void actionPerformed(ActionEvent e) {
            FilterableListModel leftModel = (FilterableListModel) lists[LEFT].getModel();
            FilterableListModel centerModel = (FilterableListModel) lists[CENTER].getModel();
            FilterableListModel rightModel = (FilterableListModel) lists[RIGHT].getModel();
            //  Move to class
            if (e.getSource() == moveToClassBtn) {
               // Moving always takes the center list's selection, whichever panel holds the
               // button.
               Object[] selected = lists[CENTER].getSelectedValues();
               FilterableListModel addTo = (position == LEFT) ? leftModel : rightModel;
               List<String> changedItems = new ArrayList<String>();
               for (Object obj : selected) {
                  if (removeFromCenter) {
                     centerModel.removeElement((String) obj);
                  }
                  addTo.addElement((String) obj);
                  changedItems.add((String) obj);
               }
               fireListSelectionEvent(new MultiListEvent(ThreeListsComponent.this, CENTER,
                     ((position == LEFT) ? LEFT : RIGHT), changedItems));
            //  Delete from class
            } else {
               // Deleted items return to the center list only while removeFromCenter is true.
               // Otherwise they are simply dropped from the class list.
               Object[] selected = lists[(position == LEFT) ? LEFT : RIGHT].getSelectedValues();
               FilterableListModel removeFrom = (position == LEFT) ? leftModel : rightModel;
               List<String> changedItems = new ArrayList<String>();
               for (Object obj : selected) {
                  removeFrom.removeElement((String) obj);
                  if (removeFromCenter) {
                     centerModel.addElement((String) obj);
                  }
                  changedItems.add((String) obj);
               }
               fireListSelectionEvent(new MultiListEvent(ThreeListsComponent.this, (position == LEFT) ? LEFT : RIGHT,
                     CENTER, changedItems));
            }
         }
      };
      moveToClassBtn.addActionListener(l);
      deleteBtn.addActionListener(l);

      panel.add(moveToClassBtn, cc.xy(1, 2));
      panel.add(deleteBtn, cc.xy(1, 4));

      return panel;
   }

   /**
    * Fire a list selection event
    *
    * @param e the event to fire
    */
   private void fireListSelectionEvent(MultiListEvent e) {
      Object[] listeners = listenerList.getListenerList();
      // EventListenerList stores class/listener pairs, so the loop steps by two from the end, and
      // the most recently added listener is notified first.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == MultiListListener.class) {
            ((MultiListListener) listeners[i + 1]).valueChanged(e);
         }
      }
   }

   /**
    * Return the items represented by the specified list index. The index should be either
    * LEFT, CENTER, or RIGHT.
    *
    * @param index the index to return values for
    *
    * @return the user items associated with the specified index
    */
   private List<String> getItems(int index) {
      DefaultListModel model = (DefaultListModel) ((FilterableListModel) lists[index].getModel()).getActualModel();
      List<String> list = new ArrayList<String>();
      int size = model.getSize();
      for (int i = 0; i < size; i++) {
         list.add((String) model.getElementAt(i));
      }
      return list;
   }

   private void setItems(List<String> items, JList list) {
      FilterableListModel model = (FilterableListModel) list.getModel();

      // This sorts the caller's list in place, case-insensitively, before the model receives it.
      Collections.sort(items, String.CASE_INSENSITIVE_ORDER);
      model.setItems(items);
   }
}    // End class ThreeListsComponent
