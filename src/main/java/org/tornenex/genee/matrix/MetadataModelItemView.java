package org.tornenex.genee.matrix;

/**
 * A view of selected items of a metadata model: item i of the view is item items[i] of the
 * underlying model. The fields are the underlying model's, each seen through a SlicedVector, and
 * values, added and removed fields go through to it.
 */
public class MetadataModelItemView implements MetadataModel {

    private MetadataModel metadata;
    private int[] items;

    public MetadataModelItemView(MetadataModel metadata, int[] items) {
        this.metadata = metadata;
        this.items = items;
    }

    /**
     * The field is added to the underlying model; items outside this view keep its default values.
     */
    public Vector add(String field, Class<?> type) {
        return new SlicedVector(metadata.add(field, type), items);
    }

    public Vector get(int columnIndex) {
        return new SlicedVector(metadata.get(columnIndex), items);
    }

    public Vector get(String name) {
        Vector vector = metadata.get(name);
        return vector == null ? null : new SlicedVector(vector, items);
    }

    public int getColumnIndex(String columnName) {
        return metadata.getColumnIndex(columnName);
    }

    public String getColumnName(int columnIndex) {
        return metadata.getColumnName(columnIndex);
    }

    public int getItemCount() {
        return items.length;
    }

    public int getMetadataCount() {
        return metadata.getMetadataCount();
    }

    public Object getValue(int itemIndex, int columnIndex) {
        return metadata.getValue(items[itemIndex], columnIndex);
    }

    public Object getValue(int itemIndex, String columnName) {
        return metadata.getValue(items[itemIndex], columnName);
    }

    public void remove(int columnIndex) {
        metadata.remove(columnIndex);
    }

    public void setValue(int itemIndex, int columnIndex, Object o) {
        metadata.setValue(items[itemIndex], columnIndex, o);
    }

    public void setValue(int itemIndex, String columnName, Object o) {
        metadata.setValue(items[itemIndex], columnName, o);
    }
}
