/*
 * Lets the user edit an ordered list of metadata field names that starts with Plate, Well, Cell
 * and Drug. An add button appends a typed name, and buttons at the side delete the selected
 * entries or move them up or down. getFields returns the current entries in list order. Every edit
 * goes through the list's DefaultListModel, so the order on screen is the order returned.
 */
package org.tornenex.genee.compound.painter;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideBorderLayout;
import com.jidesoft.swing.JideButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.UIUtil;

/*
 * Panel to add metadata items
 */
class AddMetadataPanel extends JPanel {
    /**
     * Package-visible and backed by a DefaultListModel, which the add handler, the side buttons
     * and getFields all cast to.
     */
    JList list;

    AddMetadataPanel () {
        setLayout(new JideBorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 24, 0, 24));
        list = new JList(new DefaultListModel());
        list.setVisibleRowCount(5);
        ((DefaultListModel) list.getModel()).addElement("Plate");
        ((DefaultListModel) list.getModel()).addElement("Well");
        ((DefaultListModel) list.getModel()).addElement("Cell");
        ((DefaultListModel) list.getModel()).addElement("Drug");
        JPanel btnPanel = createButtonPanel();
        JScrollPane sp = UIUtil.createNoBorderScrollPane(list);
        add(new JLabel("Metadata fields"), BorderLayout.NORTH);
        add(sp);
        add(btnPanel, BorderLayout.WEST);

        JButton addButton = new JButton("Add metadata field");
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed (ActionEvent e) {
                String name = UIUtil.showInputDialog(list, "Please enter a metadata name", "");
                // Cancelling, which gives null, or an empty entry adds nothing; duplicates are not
                // checked, so a name can appear twice.
                if (name != null && !name.equals("")) {
                    ((DefaultListModel) list.getModel()).addElement(name);
                }
            }
        });

        add(ButtonBarFactory.buildLeftAlignedBar(addButton), BorderLayout.SOUTH);
    }

    /**
     * Copies the entries in display order; the cast assumes each element is a String, which holds
     * for every entry this class adds.
     */
    public String[] getFields () {
        ListModel listModel = list.getModel();
        String[] fields = new String[listModel.getSize()];
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            fields[i] = (String)listModel.getElementAt(i);
        }
        return fields;
    }

    private JPanel createButtonPanel () {

        // One column; row 1 is a 15-pixel top gap, and the three buttons sit in rows 2, 4 and 6
        // with 5-pixel gaps between them.
        JPanel panel = new JPanel(new FormLayout("pref:none", "15px, pref:none, 5px, pref:none, 5px, pref:none"));
        CellConstraints cc = new CellConstraints();
        final JideButton moveUpButton = new JideButton(new ImageIcon(getClass().getResource("/com/jidesoft/list/icons/moveUp.png")));
        moveUpButton.setToolTipText("Move the selected items up");
        final JideButton moveDownButton = new JideButton(new ImageIcon(getClass().getResource("/com/jidesoft/list/icons/moveDown.png")));
        moveDownButton.setToolTipText("Move the selected items down");

        final JideButton deleteBtn = new JideButton(IconManager.loadIcon("16x16/14763.delete.gif"));
        deleteBtn.setToolTipText("Delete the selected items");

        // One listener serves all three buttons and tells them apart by the event source; with
        // nothing selected it returns without changes.
        final ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed (ActionEvent e) {
                DefaultListModel model = (DefaultListModel) list.getModel();
                int[] selected = list.getSelectedIndices();
                if (selected == null || selected.length == 0) return;
                if (e.getSource() == deleteBtn) {
                    // remove from the end so earlier indices stay valid
                    for (int k = selected.length - 1; k >= 0; k--) {
                        model.remove(selected[k]);
                    }
                } else if (e.getSource() == moveDownButton) {
                    // move from the end so adjacent selected items keep their order
                    int limit = model.size() - 1;
                    for (int k = selected.length - 1; k >= 0; k--) {
                        int idx = selected[k];
                        // The last item, and selected items directly above it, have nowhere to move down and are left in place.
                        if (idx < limit) {
                            // Removing the item and inserting it one lower swaps it with the
                            // neighbour below.
                            Object obj = model.remove(idx);
                            model.add(idx + 1, obj);
                        } else {
                            limit = idx - 1;
                        }
                    }
                } else if (e.getSource() == moveUpButton) {
                    // Ascending order keeps adjacent items in order: with {2, 3} selected, 2 moves
                    // to 1, then 3 moves to 2.
                    // The first item, and selected items directly below it, are left in place.
                    int limit = 0;
                    // With {0, 1, 3} selected, 0 sets limit to 1, 1 sets it to 2, and 3 is above 2
                    // so it moves to index 2.
                    for (int idx : selected) {
                        if (idx > limit) {
                            Object obj = model.remove(idx);
                            model.add(idx - 1, obj);
                        } else {
                            limit = idx + 1;
                        }
                    }
                }
            }
        };
        moveUpButton.addActionListener(l);
        moveDownButton.addActionListener(l);
        deleteBtn.addActionListener(l);

        panel.add(moveUpButton, cc.xy(1, 2));
        panel.add(moveDownButton, cc.xy(1, 4));
        panel.add(deleteBtn, cc.xy(1, 6));

        return panel;
    }


}
