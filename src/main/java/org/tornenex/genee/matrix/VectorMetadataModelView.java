/*
 * Shows a single Vector as a MetadataModel with exactly one column. Column indices are ignored,
 * and name lookups match only the vector's own name. Adding or removing columns is not supported.
 * Row reads and writes go straight through to the vector.
 */
package org.tornenex.genee.matrix;

public class VectorMetadataModelView implements MetadataModel{
    private Vector vector;

    public VectorMetadataModelView(Vector vector) {
        this.vector = vector;
    }

    /**
     * Throws UnsupportedOperationException because the one column is fixed.
     */
    public Vector add(String columnName, Class<?> columnClass) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the same vector for any index, without checking the range.
     */
    public Vector get(int columnIndex) {
        return vector;
    }

    /**
     * Returns 0 when the name matches, otherwise -1; a null name throws NullPointerException from
     * equals.
     */
    public int getColumnIndex(String columnName) {
        if(columnName.equals(vector.getName())) return 0;
        return -1;
    }

    public String getColumnName(int columnIndex) {
        return vector.getName();
    }

    public int getMetadataCount() {
        return 1;
    }

    /**
     * The item count is the vector's size, so it follows any growth of the vector.
     */
    public int getItemCount() {
        return vector.size();
    }

    public Object getValue(int rowIndex, int columnIndex) {
        return vector.getValue(rowIndex);
    }

    /**
     * The name is not checked, so any name reads the single column.
     */
    public Object getValue(int rowIndex, String columnName) {
        return getValue(rowIndex, 0);
    }

    public void remove(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public void setValue(int rowIndex, int columnIndex, Object aValue) {
        vector.setValue(rowIndex, aValue);
    }

    /**
     * The name is ignored here as well; every write goes to the one vector.
     */
    public void setValue(int rowIndex, String columnName, Object aValue) {
        vector.setValue(rowIndex, aValue);
    }

    /**
     * Returns null rather than throwing when the name does not match.
     */
    public Vector get(String columnName) {
        if(columnName.equals(vector.getName())) return vector;
        return null;
    }
}
