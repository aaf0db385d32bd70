package org.tornenex.genee.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the vectors of a metadata model in order, with an index from name to position.
 * Subclasses create the vectors and report the item count.
 */
public abstract class AbstractMetadataModel implements MetadataModel {

    private List<Vector> vectors = new ArrayList<Vector>();
    private Map<String, Integer> nameToIndex = new HashMap<String, Integer>();

    protected abstract Vector createVector(String name, Class<?> c);

    /**
     * A field whose name is already present is replaced, at the same position, by a new empty
     * vector of the given class.
     */
    public Vector add(String field, Class<?> type) {
        Vector vector = createVector(field, type);
        Integer index = nameToIndex.get(field);
        if (index != null) {
            vectors.set(index, vector);
        } else {
            nameToIndex.put(field, vectors.size());
            vectors.add(vector);
        }
        return vector;
    }

    public Vector get(int columnIndex) {
        return vectors.get(columnIndex);
    }

    public Vector get(String name) {
        Integer index = nameToIndex.get(name);
        return index == null ? null : vectors.get(index);
    }

    public int getColumnIndex(String columnName) {
        Integer index = nameToIndex.get(columnName);
        return index == null ? -1 : index;
    }

    public String getColumnName(int columnIndex) {
        return vectors.get(columnIndex).getName();
    }

    public int getMetadataCount() {
        return vectors.size();
    }

    public Object getValue(int itemIndex, int columnIndex) {
        return vectors.get(columnIndex).getValue(itemIndex);
    }

    public Object getValue(int itemIndex, String columnName) {
        return get(columnName).getValue(itemIndex);
    }

    /**
     * Fields after the removed one move down by one position.
     */
    public void remove(int columnIndex) {
        vectors.remove(columnIndex);
        nameToIndex.clear();
        for (int i = 0, size = vectors.size(); i < size; i++) {
            nameToIndex.put(vectors.get(i).getName(), i);
        }
    }

    public void setValue(int itemIndex, int columnIndex, Object o) {
        vectors.get(columnIndex).setValue(itemIndex, o);
    }

    public void setValue(int itemIndex, String columnName, Object o) {
        get(columnName).setValue(itemIndex, o);
    }
}
