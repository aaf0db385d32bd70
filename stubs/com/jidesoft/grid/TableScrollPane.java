// Stand-in for JIDE's commercial TableScrollPane, written from what this program calls.
package com.jidesoft.grid;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A scroll pane showing one table of the model. The table is built by createTable (never
 * sortable here) and then handed to customizeTable.
 */
public class TableScrollPane extends JScrollPane {
    private final TableModel model;
    private final JTable mainTable;

    public TableScrollPane(TableModel model) {
        this.model = model;
        mainTable = createTable(model, false);
        customizeTable(mainTable);
        setViewportView(mainTable);
    }

    public JTable getMainTable() {
        return mainTable;
    }

    public TableModel getModel() {
        return model;
    }

    protected JTable createTable(TableModel model, boolean sortable) {
        return new JTable(model);
    }

    protected void customizeTable(JTable table) {
    }
}
