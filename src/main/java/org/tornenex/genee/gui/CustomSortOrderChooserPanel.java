/*
 * Lets the user arrange the distinct values of a Vector into a custom order and applies that order
 * to the vector as its comparator. setVector fills the list from the vector's values. Each move
 * button reorders the selected items; setComparator then builds a comparator from the list's new
 * order, installs it on the vector and calls the subclass hook notifyChanged. setVector must run
 * before any move, because setComparator uses the stored vector.
 */
package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import org.tornenex.genee.matrix.Comparators;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public abstract class CustomSortOrderChooserPanel extends JPanel {

    private JList list;
    private Vector vector;
    private JScrollPane sp;

    public CustomSortOrderChooserPanel() {
        setLayout(new BorderLayout());
        list = new JList(new DefaultListModel());
        JPanel btnPanel = createMoveUpDownPanel();
        add(UIUtil.createNoBorderScrollPane(list));
        add(btnPanel, BorderLayout.WEST);

        // This scroll pane wraps the whole panel, and it is what getComponent hands out for
        // embedding.
        sp = UIUtil.createNoBorderScrollPane(this);

    }

    /**
     * The order follows the list rows from top to bottom as held in the model.
     */
    public Comparator<Object> createComparator() {
        return Comparators.createComparatorForOrder(Arrays.asList(((DefaultListModel) list.getModel()).toArray()));
    }

    public Component getComponent() {
        return sp;
    }

    public void setComparator() {
        vector.setComparator(createComparator());
        notifyChanged();
    }

    /**
     * The initial order comes from the vector's existing comparator if it has one. Otherwise a
     * TreeSet gives natural ordering, which needs mutually comparable values. The whole model is
     * replaced, which drops any selection.
     */
    public void setVector(Vector vector) {
        this.vector = vector;
        Iterable<Object> iterable;
        Set<Object> values = VectorUtil.getValues(vector);
        if (vector.getComparator() != null) {
            Object[] array = values.toArray();
            Arrays.sort(array, vector.getComparator());
            iterable = Arrays.asList(array);
        } else {
            iterable = new TreeSet<Object>(values);
        }
        DefaultListModel model = new DefaultListModel();
        for (Object obj : iterable) {
            model.addElement(obj);
        }
        list.setModel(model);
    }

    protected abstract void notifyChanged();

    private JPanel createMoveUpDownPanel()
    {
        CellConstraints cc = new CellConstraints();
        JButton moveUpButton = new JButton(new ImageIcon(getClass().getResource("/com/jidesoft/list/icons/moveUp.png")));
        moveUpButton.setToolTipText("Move the selected items up");

        JButton moveDownButton = new JButton(new ImageIcon(getClass().getResource("/com/jidesoft/list/icons/moveDown.png")));
        moveDownButton.setToolTipText("Move the selected items down");

        JButton moveToTopButton = new JButton(new ImageIcon(getClass().getResource("/com/jidesoft/list/icons/moveToTop.png")));
        moveToTopButton.setToolTipText("Move the selected items to the top");

        JButton moveToBottomButton = new JButton(new ImageIcon(getClass().getResource("/com/jidesoft/list/icons/moveToBottom.png")));
        moveToBottomButton.setToolTipText("Move the selected items to the bottom");

        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DefaultListModel model = (DefaultListModel) list.getModel();
                int[] selected = list.getSelectedIndices();
                // With nothing selected there is no move and no change to the comparator.
                if (selected == null || selected.length == 0) return;

                // The selected values are saved before moving, so the selection can be restored by
                // value once the indices shift.
                Object[] values = list.getSelectedValues();

                // Selected indices are walked from the bottom so that a moved item is not hit
                // again. Example: five items with {2, 4} selected; index 4 is at the limit, so the
                // limit becomes 3, and index 2 is below 3 and moves to 3.
                if (e.getSource() == moveDownButton) {
                    int limit = model.size() - 1;
                    for (int i = selected.length - 1; i >= 0; i--) {
                        int idx = selected[i];
                        // The last item never moves down or to the bottom, and the first never
                        // moves up or to the top; selected items next to them stay in place too.
                        if (idx < limit) {
                            Object obj = model.remove(idx);
                            model.add(idx + 1, obj);
                        } else {
                            limit = idx - 1;
                        }
                    }
                } else if (e.getSource() == moveUpButton) {
                    // Mirror of moving down, walking from the top. With {0, 1, 3} selected, 0 and
                    // 1 stay put and raise the limit to 2, and 3 moves to 2.
                    int limit = 0;
                    for (int idx : selected) {
                        if (idx > limit) {
                            Object obj = model.remove(idx);
                            model.add(idx - 1, obj);
                        } else {
                            limit = idx + 1;
                        }
                    }
                } else if (e.getSource() == moveToTopButton) {
                    // Each selected item goes to the slot counted by moved, which keeps the items'
                    // relative order. Removing at idx and inserting above it leaves later indices
                    // unchanged. Example: with {1, 3}, item 1 goes to 0 and then item 3 goes to 1.
                    // Items already in place just advance the slot.
                    int moved = 0;
                    for (int idx : selected) {
                        if (idx > moved) {
                            Object obj = model.remove(idx);
                            model.add(moved, obj);
                        }
                        moved++;
                    }

                } else if (e.getSource() == moveToBottomButton) {
                    // Each earlier removal shifts later items up by one, hence idx - moved.
                    // Example: five items with {1, 3} selected; original 1 is appended, original 3
                    // now sits at 2 and is appended, giving 0, 2, 4, 1, 3. An item that is already
                    // last is left where it is.
                    int moved = 0;
                    for (int idx : selected) {
                        if (idx - moved < model.size() - 1) {
                            Object obj = model.remove(idx - moved);
                            moved++;
                            model.add(model.getSize(), obj);
                        }
                    }
                }

                // The new order is applied even when no item actually moved.
                setComparator();
                // Marks the clear and the re-selections as one adjustment, which ends with a final
                // change at setValueIsAdjusting(false).
                list.getSelectionModel().setValueIsAdjusting(true);
                list.getSelectionModel().clearSelection();
                for (Object value : values) {
                    ListModel dm = list.getModel();
                    int c = dm.getSize();
                    for (int i = 0; i < c; i++) {
                        // The list items come from a Set, so the first equal element is the saved
                        // item.
                        if (value.equals(dm.getElementAt(i))) {
                            list.getSelectionModel().addSelectionInterval(i, i);
                            break;
                        }

                    }
                }
                list.getSelectionModel().setValueIsAdjusting(false);

            }
        };


        moveToTopButton.addActionListener(l);
        moveToBottomButton.addActionListener(l);
        moveUpButton.addActionListener(l);
        moveDownButton.addActionListener(l);


        // Top and Up form one group and Down and Bottom another. There is 15px around and between
        // the groups and 5px inside each.
        JPanel panel = new JPanel(new FormLayout("left:p:none, 2px", "15px, p:none, 5px, p:none, 15px, p:none, 5px, p:none, 15px"));
        panel.add(moveToTopButton, cc.xy(1, 2));
        panel.add(moveUpButton, cc.xy(1, 4));
        panel.add(moveDownButton, cc.xy(1, 6));
        panel.add(moveToBottomButton, cc.xy(1, 8));
        return panel;
    }

}
