// Stand-in for JIDE's commercial AbstractTableCellEditorRenderer, written from what this program calls.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * One component type serves as both the renderer and the editor of a cell. The renderer
 * component is made once and configured for each cell; each edit gets a new component.
 */
public abstract class AbstractTableCellEditorRenderer extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
    private Component rendererComponent;

    public abstract Component createTableCellEditorRendererComponent(JTable table, int row, int column);

    public abstract void configureTableCellEditorRendererComponent(JTable table, Component editorRendererComponent,
                                                                   boolean forRenderer, Object value, boolean isSelected,
                                                                   boolean hasFocus, int row, int column);

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        if (rendererComponent == null) {
            rendererComponent = createTableCellEditorRendererComponent(table, row, column);
        }
        configureTableCellEditorRendererComponent(table, rendererComponent, true, value, isSelected, hasFocus, row, column);
        return rendererComponent;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component editorComponent = createTableCellEditorRendererComponent(table, row, column);
        configureTableCellEditorRendererComponent(table, editorComponent, false, value, isSelected, true, row, column);
        return editorComponent;
    }
}
