// Stand-in for JIDE's commercial MultiTableModel, written from what this program calls.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import javax.swing.table.TableModel;

/**
 * A table model whose columns have a type and a table index, and whose cells may each have
 * their own class, converter context and editor context.
 */
public interface MultiTableModel extends TableModel {

    int getColumnType(int column);

    int getTableIndex(int column);

    Class<?> getCellClassAt(int row, int column);

    ConverterContext getConverterContextAt(int row, int column);

    EditorContext getEditorContextAt(int row, int column);
}
