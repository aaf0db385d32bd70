package org.tornenex.genee.matrix;

/**
 * A model which represents column-wise annotated data. Alternately it can be thought of tabular data where
 * each column is a metadata field and each row is a set of annotations.
 */
public interface MetadataModel {

    /**
     * Add a new metadata field to the model.
     *
     * @param field the field name
     * @param type the field class
     * @return the new vector
     */
    public Vector add(String field, Class<?> type);

    /**
     * Return the vector at the provided, zero-base column index
     *
     * @param columnIndex the zero-base column index
     * @return the vector
     */
    public Vector get(int columnIndex);

    /**
     * Return the vector with the provided name. Return null if not found.
     *
     * @param name the name of the field (metadata) to return
     * @return the named vector, or null if not found
     */
    public Vector get(String name);

    /**
     * Return the column index of the named column/metadata field.
     *
     * @param columnName the metadata field name
     * @return the zero-base column index
     */
    public int getColumnIndex(String columnName);

    /**
     * Return the name of the column/metadata field at the provided, zero-base column index.
     *
     * @param columnIndex the zero-base index
     * @return the metadata field name
     */
    public String getColumnName(int columnIndex);

    /**
     * Return the number of items. This is the number of rows for a row metadata set, or the
     * number of columns if these are column metadata.
     * @return the number of items
     */
    public int getItemCount();

    /**
     * Return the value for the metadata specified by the zero-base column index, and row or column number
     * specified by the zero-base itemIndex.
     *
     * @param itemIndex the zero-base index of the row or column
     * @param columnIndex the zero-base index of the metadata field
     * @return the metadata value
     */
    public Object getValue(int itemIndex, int columnIndex);

    /**
     * Return the value for the metadata specified by the name, and row or column number
     * specified by the zero-base itemIndex.
     *
     * @param itemIndex the zero-base index of the row or column
     * @param columnName the name of the metadata field
     * @return the metadata value
     *
     */
    public Object getValue(int itemIndex, String columnName);

    /**
     * Remove the column/metadata field at the provided, zero-base column index
     * @param columnIndex the zero-base column index
     */
    public void remove(int columnIndex);

    /**
     * Set the value of the metadata specified by the zero-base column index, and row or column number
     * specified by the zero-base itemIndex
     *
     * @param itemIndex the zero-base item index, or row index
     * @param columnIndex the zero-base metadata index
     * @param o the metadata value to set
     */
    public void setValue(int itemIndex, int columnIndex, Object o);

    /**
     * Set the value of the metadata identified by the metadata name, and row or column number
     * specified by the zero-base itemIndex
     *
     * @param itemIndex the zero-base item index, or row index
     * @param columnName the metadata name
     * @param o the metadata value to set
     */
    public void setValue(int itemIndex, String columnName, Object o);

    /**
     * Return the number of columns in this metadata set.
     * @return the number of metadata columns.
     */
    public int getMetadataCount();
}
