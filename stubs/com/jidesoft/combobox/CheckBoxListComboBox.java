// Stand-in for JIDE's commercial CheckBoxListComboBox, written from what this program calls.
package com.jidesoft.combobox;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box whose popup lists its items with check boxes. Picking an item checks or unchecks
 * it and leaves the popup open; the box shows the checked items.
 */
public class CheckBoxListComboBox extends JComboBox {
    private final List<Object> checked = new ArrayList<Object>();
    private boolean keepPopupOpen;
    private boolean paintingValue;

    public CheckBoxListComboBox() {
        this(new DefaultComboBoxModel());
    }

    protected CheckBoxListComboBox(ComboBoxModel model) {
        super(model);
        // arrow keys in the open popup move without checking; Enter checks
        putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        setRenderer(new CheckBoxRenderer());
    }

    public void setSelectionMode(int selectionMode) {
        // This program asks for multiple selection, the only mode here: any items may be checked.
    }

    /**
     * Returns the checked items in the order of the model, never null.
     */
    @Override
    public Object[] getSelectedObjects() {
        List<Object> selection = new ArrayList<Object>();
        for (int i = 0; i < getItemCount(); i++) {
            Object item = getItemAt(i);
            if (checked.contains(item)) {
                selection.add(item);
            }
        }
        return selection.toArray();
    }

    /**
     * Checks exactly the given items (null checks none).
     */
    public void setSelectedObjects(Object[] objects) {
        checked.clear();
        if (objects != null) {
            Collections.addAll(checked, objects);
        }
        repaint();
    }

    /**
     * Checks or unchecks the item; null unchecks all.
     */
    @Override
    public void setSelectedItem(Object item) {
        if (item == null) {
            checked.clear();
            super.setSelectedItem(null);
        } else {
            if (!checked.remove(item)) {
                checked.add(item);
            }
            // the popup closes after a pick: it stays open for the next one
            keepPopupOpen = isPopupVisible();
            Accessible popup = getUI().getAccessibleChild(this, 0);
            if (popup instanceof ComboPopup) {
                ((ComboPopup) popup).getList().repaint();
            }
        }
        repaint();
    }

    @Override
    public void setPopupVisible(boolean visible) {
        if (!visible && keepPopupOpen) {
            keepPopupOpen = false;
            return;
        }
        super.setPopupVisible(visible);
    }

    @Override
    protected void paintComponent(Graphics g) {
        paintingValue = true;
        try {
            super.paintComponent(g);
        } finally {
            paintingValue = false;
        }
    }

    /**
     * Check boxes in the popup; in the box itself the checked items, comma separated (when sizing
     * the box, the item given).
     */
    private class CheckBoxRenderer implements ListCellRenderer {
        private final JCheckBox checkBox = new JCheckBox();
        private final DefaultListCellRenderer label = new DefaultListCellRenderer();

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            if (index < 0) {
                if (paintingValue) {
                    StringBuilder text = new StringBuilder();
                    for (Object item : getSelectedObjects()) {
                        text.append(text.length() > 0 ? ", " : "").append(item);
                    }
                    value = text.toString();
                }
                return label.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
            checkBox.setText(String.valueOf(value));
            checkBox.setSelected(checked.contains(value));
            checkBox.setFont(list.getFont());
            checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            return checkBox;
        }
    }
}
