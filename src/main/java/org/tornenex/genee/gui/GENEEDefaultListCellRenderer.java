package org.tornenex.genee.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.tornenex.genee.io.util.Formatter;

/**
 * Shows list values as Formatter writes them, with the text as tool tip for cells too narrow for it.
 */
public class GENEEDefaultListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        String text = Formatter.toString(value);
        super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        setToolTipText(text);
        return this;
    }
}
