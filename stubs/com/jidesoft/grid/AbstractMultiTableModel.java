// Stand-in for JIDE's commercial AbstractMultiTableModel, written from what this program calls.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import javax.swing.table.AbstractTableModel;

/**
 * A MultiTableModel whose cells take their column's class and have no converter or editor
 * context.
 */
public abstract class AbstractMultiTableModel extends AbstractTableModel implements MultiTableModel {

    public Class<?> getCellClassAt(int row, int column) {
        return getColumnClass(column);
    }

    public ConverterContext getConverterContextAt(int row, int column) {
        return null;
    }

    public EditorContext getEditorContextAt(int row, int column) {
        return null;
    }
}
