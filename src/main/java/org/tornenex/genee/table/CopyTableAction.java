/*
 * Provides one Copy action shared by several tables. The constructor registers the action in each
 * table's action map and adds a focus listener that records the last table to gain focus. When a
 * display is available, it also binds the platform menu-shortcut key with C to the action. When
 * the action fires, it reads that table's selection and checks whether the table is flagged as
 * transposed. It then writes the values to the system clipboard as tab-separated text.
 */
package org.tornenex.genee.table;

import gnu.trove.list.array.TIntArrayList;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.tornenex.genee.io.util.Formatter;

public class CopyTableAction extends AbstractAction {
    private JTable focusedTable;
    /**
     * Parallel to transposedTables: the flag at index i applies to the table at index i.
     */
    private JTable[] tables;
    private boolean[] transposedTables;

    public CopyTableAction(JTable[] tables, final boolean[] transposedTables) {
        super("Copy");
        KeyStroke ks = null;
        // Without a display, Toolkit.getMenuShortcutKeyMask throws HeadlessException, so the
        // keystroke and accelerator are skipped and the action is registered only in the action
        // maps.
        if (!GraphicsEnvironment.isHeadless()) {
            ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        }
        // The action name ("Copy") is the key that links each table's input-map keystroke to this
        // action in its action map.
        String actionName = (String) getValue(AbstractAction.NAME);

        FocusListener focusListener = new FocusListener() {
            public void focusGained(FocusEvent e) {
                // Losing focus does not clear focusedTable, so invoking the action from a menu
                // still copies the last focused table.
                focusedTable = (JTable) e.getComponent();
            }

            public void focusLost(FocusEvent e) {

            }
        };

        for (JTable table : tables) {
            if (table == null) {
                // A null entry throws, but the tables before it in the array have already been
                // bound by then.
                throw new NullPointerException("Table is null");
            }
            table.getActionMap().put(actionName, this);
            if (ks != null) {
                table.getInputMap(JTable.WHEN_FOCUSED).put(ks, actionName);
            }
            table.addFocusListener(focusListener);
        }

        if (ks != null) {
            putValue(Action.ACCELERATOR_KEY, ks);
        }

        this.tables = tables;
        this.transposedTables = transposedTables;
    }

    public void actionPerformed(ActionEvent e) {
        // Does nothing until some table has gained focus.
        if (focusedTable != null) {
            copy();
        }
    }

    private void copy() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        int[] selectedRows = focusedTable.getSelectedRows();
        int[] selectedColumns = focusedTable.getSelectedColumns();

        TIntArrayList newSelectedColumns = new TIntArrayList();

        for (int j = 0, columnCount = selectedColumns.length; j < columnCount; j++) {
            newSelectedColumns.add(selectedColumns[j]);
        }

        boolean transposed = false;

        // If the focused table is not found in the array, the copy is not transposed.
        for (int i = 0, tableCount = tables.length; i < tableCount; i++) {
            if (tables[i] == focusedTable) {
                transposed = transposedTables[i];
                break;
            }
        }

        StringBuilder buf = getSelectedData(focusedTable, selectedRows, newSelectedColumns.toArray(), transposed);
        StringSelection stringSelection = new StringSelection(buf.toString());

        // The StringSelection is passed as both the contents and the clipboard owner.
        clipboard.setContents(stringSelection, stringSelection);
    }

    /**
     * Without transposing, each selected row becomes one line holding the selected columns,
     * separated by tabs. Example: rows {1,3} and columns {0,2} give "v10\tv12\nv30\tv32". Null
     * values become empty strings, and other values go through Formatter.toString.
     */
    private static StringBuilder getSelectedData(JTable table, int[] selectedRows, int[] selectedColumns, boolean transposedTable) {
        StringBuilder buf = new StringBuilder();

        if (!transposedTable) {
            for (int i = 0; i < selectedRows.length; i++) {
                if (i > 0) {
                    buf.append("\n");
                }

                for (int j = 0; j < selectedColumns.length; j++) {
                    if (j > 0) {
                        buf.append("\t");
                    }

                    Object value = table.getValueAt(selectedRows[i], selectedColumns[j]);
                    buf.append(value != null ? Formatter.toString(value) : "");
                }
            }
        } else {
            // Transposed: each selected column becomes one line that holds every row of the table,
            // whatever the row selection. Example: 3 rows and columns {4} give "v04\tv14\tv24".
            for (int j = 0; j < selectedColumns.length; j++) {
                if (j > 0) {
                    buf.append("\n");
                }

                for (int i = 0; i < table.getRowCount(); i++) {
                    if (i > 0) {
                        buf.append("\t");
                    }

                    Object value = table.getValueAt(i, selectedColumns[j]);
                    buf.append(value != null ? Formatter.toString(value) : "");
                }
            }
        }

        return buf;
    }
}
