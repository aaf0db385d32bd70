/*
 * Exposes a chosen subset of another metadata model's columns, where view column i stands for
 * underlying column indices[i]. Reads, writes and removals pass through to the underlying model,
 * so the view sees its changes, and name lookup goes through a map built from the mapped columns'
 * names. Adding columns is not supported.
 */
package org.tornenex.genee.matrix;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MetadataModelColumnView implements MetadataModel {

    private int[] indices;
    private MetadataModel metadata;
    private Map<String, Integer> nameToIndex = new HashMap<String, Integer>();

    public MetadataModelColumnView(MetadataModel metadata, int[] indices) {
        this.metadata = metadata;
        this.indices = indices;
        this.buildMap();
    }

    public Vector add(String columnName, Class<?> columnClass) {
        throw new UnsupportedOperationException();
    }

    public Vector get(int columnIndex) {
        return this.metadata.get(this.indices[columnIndex]);
    }

    public Vector get(String name) {
        // An unknown name gives -1 from the map, which becomes null here instead of being used as
        // an array index.
        int index = this.getColumnIndex(name);
        return index == -1 ? null : this.metadata.get(this.indices[index]);
    }

    public int getColumnIndex(String columnName) {
        Integer index = this.nameToIndex.get(columnName);
        return index != null ? index : -1;
    }

    public String getColumnName(int columnIndex) {
        return this.metadata.getColumnName(this.indices[columnIndex]);
    }

    public int getItemCount() {
        return this.metadata.getItemCount();
    }

    public Object getValue(int rowIndex, int columnIndex) {
        return this.metadata.getValue(rowIndex, this.indices[columnIndex]);
    }

    public Object getValue(int rowIndex, String columnName) {
        // Lookup by name goes straight to the underlying model and skips the view's name map, so
        // names outside the view also resolve.
        return this.metadata.getValue(rowIndex, columnName);
    }

    public void remove(int columnIndex) {
        int removed = this.indices[columnIndex];
        this.metadata.remove(removed);
        // Removal also deletes the column from the underlying model, whose later columns then
        // shift down by one. For indices {1, 3, 4}, removing view column 1 deletes underlying
        // column 3 and leaves {1, 3}.
        int[] newIndices = new int[this.indices.length];
        int j = 0;
        for(int i = 0; i < this.indices.length; i++) {
            int index = this.indices[i];
            if(index != removed) {
                newIndices[j++] = index > removed ? index - 1 : index;
            }
        }
        this.indices = Arrays.copyOf(newIndices, j);
        this.buildMap();
    }

    public void setValue(int rowIndex, int columnIndex, Object aValue) {
        this.metadata.setValue(rowIndex, this.indices[columnIndex], aValue);
    }

    public void setValue(int rowIndex, String columnName, Object aValue) {
        this.metadata.setValue(rowIndex, columnName, aValue);
    }

    public int getMetadataCount() {
        return this.indices.length;
    }

    /**
     * Built at construction and rebuilt when a column is removed. Later renames in the underlying model are not seen by name
     * lookup. If two columns share a name, the later view index wins.
     */
    private void buildMap() {
        // Clearing first drops the names of removed columns.
        this.nameToIndex.clear();
        int length = this.indices.length;
        for(int i = 0; i < length; i++) {
            this.nameToIndex.put(this.getColumnName(i), i);
        }
    }
}
