/*
 * Renders every cell with one shared label, restyled on each call with the table's font and its
 * selection or normal colours; a null value shows as empty text.
 */
package org.tornenex.genee.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.jidesoft.swing.JideLabel;

/**
 * Renders a table cell with a label that can draw its text vertically.
 */
public class JideLabelTableCellRenderer extends JideLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public JideLabelTableCellRenderer() {
		// Without opacity the background set for each cell would not be painted.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setText(value == null ? "" : value.toString());
		return this;
	}
}
