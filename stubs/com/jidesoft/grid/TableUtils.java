// Stand-in for JIDE's commercial TableUtils, written from what this program calls.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class TableUtils {

    private TableUtils() {
    }

    /**
     * Sets each column's preferred width to the widest of its rendered cells (and header) and
     * returns these widths in view column order.
     */
    public static int[] autoResizeAllColumns(JTable table, boolean considerHeader) {
        int cols = table.getColumnCount();
        int rows = table.getRowCount();
        int[] widths = new int[cols];
        for (int j = 0; j < cols; j++) {
            TableColumn column = table.getColumnModel().getColumn(j);
            int width = 0;
            if (considerHeader) {
                TableCellRenderer renderer = column.getHeaderRenderer();
                if (renderer == null && table.getTableHeader() != null) {
                    renderer = table.getTableHeader().getDefaultRenderer();
                }
                if (renderer != null) {
                    Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, j);
                    width = c.getPreferredSize().width;
                }
            }
            for (int i = 0; i < rows; i++) {
                Component c = table.prepareRenderer(table.getCellRenderer(i, j), i, j);
                width = Math.max(width, c.getPreferredSize().width);
            }
            widths[j] = width + table.getIntercellSpacing().width;
            column.setPreferredWidth(widths[j]);
        }
        return widths;
    }

    /**
     * Returns the order and widths of the columns, one "width TAB name" line per column in view
     * order.
     */
    public static String getTablePreferenceByName(JTable table) {
        StringBuilder pref = new StringBuilder();
        TableColumnModel columnModel = table.getColumnModel();
        for (int j = 0; j < columnModel.getColumnCount(); j++) {
            TableColumn column = columnModel.getColumn(j);
            pref.append(column.getWidth()).append('\t').append(table.getColumnName(j)).append('\n');
        }
        return pref.toString();
    }

    /**
     * Puts the columns named in the preference first, in its order and with its widths; columns
     * it doesn't name follow. Names no longer in the table are skipped.
     */
    public static void setTablePreferenceByName(JTable table, String pref) {
        if (pref == null || pref.isEmpty()) {
            return;
        }
        TableColumnModel columnModel = table.getColumnModel();
        int position = 0;
        for (String line : pref.split("\n")) {
            int tab = line.indexOf('\t');
            int width = Integer.parseInt(line.substring(0, tab));
            String name = line.substring(tab + 1);
            for (int j = position; j < columnModel.getColumnCount(); j++) {
                if (name.equals(table.getColumnName(j))) {
                    TableColumn column = columnModel.getColumn(j);
                    column.setPreferredWidth(width);
                    column.setWidth(width);
                    if (j != position) {
                        columnModel.moveColumn(j, position);
                    }
                    position++;
                    break;
                }
            }
        }
    }
}
