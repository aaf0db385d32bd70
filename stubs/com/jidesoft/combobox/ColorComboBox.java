// Stand-in for JIDE's commercial ColorComboBox, written from what this program calls.
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo box of colours: "None" (no colour), a few standard colours and "More Colors…", which
 * opens a colour chooser. Choosing a colour fires an action event.
 */
public class ColorComboBox extends JComboBox {
    private static final String NONE = "None";
    private static final String MORE = "More Colors\u2026";
    private static final Color[] COLORS = {Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE,
            Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.PINK};

    public ColorComboBox() {
        super(new DefaultComboBoxModel());
        addItem(NONE);
        for (Color color : COLORS) {
            addItem(color);
        }
        addItem(MORE);
        setRenderer(new ColorRenderer());
    }

    /**
     * Returns the chosen colour, null for "None".
     */
    public Color getSelectedColor() {
        Object item = getSelectedItem();
        return item instanceof Color ? (Color) item : null;
    }

    /**
     * Selects the colour, adding it if it isn't listed; null selects "None".
     */
    public void setSelectedColor(Color color) {
        setSelectedItem(color == null ? NONE : color);
    }

    @Override
    public void setSelectedItem(Object item) {
        if (item == MORE) {
            item = JColorChooser.showDialog(this, "Choose Color", getSelectedColor());
            if (item == null) {
                return;
            }
        }
        if (item instanceof Color && ((DefaultComboBoxModel) getModel()).getIndexOf(item) < 0) {
            insertItemAt(item, getItemCount() - 1);
        }
        super.setSelectedItem(item);
    }

    private static class ColorRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof Color) {
                final Color color = (Color) value;
                label.setText(String.format("#%06X", color.getRGB() & 0xFFFFFF));
                label.setIcon(new Icon() {
                    public void paintIcon(Component c, Graphics g, int x, int y) {
                        g.setColor(color);
                        g.fillRect(x, y, 12, 12);
                        g.setColor(Color.GRAY);
                        g.drawRect(x, y, 11, 11);
                    }

                    public int getIconWidth() {
                        return 12;
                    }

                    public int getIconHeight() {
                        return 12;
                    }
                });
            }
            return label;
        }
    }
}
