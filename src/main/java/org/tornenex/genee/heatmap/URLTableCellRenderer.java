/*
 * Renders any non-null cell value as a hyperlink icon with no text, and a null value as an empty
 * cell.
 */
package org.tornenex.genee.heatmap;

import com.jidesoft.icons.IconsFactory;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.tornenex.genee.gui.IconManager;

public class URLTableCellRenderer extends DefaultTableCellRenderer {
@Override
public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    if (value != null) {
        ImageIcon icon = IconManager.loadIcon("16x16/42266.sc_hyperlinkdialog.png");
        Rectangle cellRect = table.getCellRect(row, column, false);
        // Scales the icon down only, by the smaller of the height and width ratios, which keeps
        // its aspect. For example, a 16x16 icon in a 10x100 cell gives a factor of 0.625 and a
        // 10x10 icon.
        if (cellRect.height < icon.getIconHeight() || cellRect.width < icon.getIconWidth()) {
            float factor = (float) cellRect.height / icon.getIconHeight();
            factor = Math.min(factor, (float) cellRect.width / icon.getIconWidth());
            icon = IconsFactory.getScaledImage(this, icon, (int) (icon.getIconWidth() * factor), (int) (icon.getIconHeight() * factor));
        }
        setIcon(icon);
    } else {
        setIcon(null);
    }

    // Passes null as the value so the label shows the icon with no text.
    return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);

}
}
