/*
 * Presents an array as a single-column read-only table, one row per element, with a null array
 * giving no rows.
 */
package org.tornenex.genee.gui;

import javax.swing.table.AbstractTableModel;

public class ArrayTableModel<T> extends AbstractTableModel {
	private static final long serialVersionUID = -6255467009441684355L;
	
	private T[] obj;
	private String columnName;
	
	public ArrayTableModel() {
		columnName = "";
	}

	public ArrayTableModel(T[] obj, String columnName) {
		this.obj = obj;
		this.columnName = columnName;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The column class is the first element's runtime class, or String for a null or empty
		// array.
		return obj != null && obj.length > 0 ? obj[0].getClass() : String.class;
	}
	
	@Override
	public int getColumnCount() {
		return 1;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return columnName;
	}

	@Override
	public int getRowCount() {
		return obj != null ? obj.length : 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return obj[rowIndex];
	}
	
	public void setArray(T[] obj) {
		this.obj = obj;
		// A structure change is fired so the column class is read again; setColumnName fires no
		// event.
		fireTableStructureChanged();
	}
	
	public void setColumnName(String name) {
		this.columnName = name;
	}
}
