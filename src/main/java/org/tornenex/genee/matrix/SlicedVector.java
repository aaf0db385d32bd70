package org.tornenex.genee.matrix;

import java.util.Collection;
import java.util.Comparator;

/**
 * A view of selected entries of a vector: entry i is entry indices[i] of the wrapped vector.
 * Values are written through; name, class, comparator and properties are the wrapped vector's.
 */
public class SlicedVector implements Vector {

    private Vector vector;
    private int[] indices;

    public SlicedVector(Vector vector, int[] indices) {
        this.vector = vector;
        this.indices = indices;
    }

    public Class<?> getColumnClass() {
        return vector.getColumnClass();
    }

    public Comparator<Object> getComparator() {
        return vector.getComparator();
    }

    /**
     * @return the positions in the wrapped vector, one per entry of this view
     */
    public int[] getIndices() {
        return indices;
    }

    public String getName() {
        return vector.getName();
    }

    public Object getProperty(Object key) {
        return vector.getProperty(key);
    }

    public Collection<Object> getPropertyKeys() {
        return vector.getPropertyKeys();
    }

    public Object getValue(int index) {
        return vector.getValue(indices[index]);
    }

    /**
     * @return the wrapped vector
     */
    public Vector getVector() {
        return vector;
    }

    public void setColumnClass(Class<?> columnClass) {
        vector.setColumnClass(columnClass);
    }

    public void setComparator(Comparator<Object> comparator) {
        vector.setComparator(comparator);
    }

    public void setProperty(Object key, Object value) {
        vector.setProperty(key, value);
    }

    public void setValue(int index, Object value) {
        vector.setValue(indices[index], value);
    }

    public int size() {
        return indices.length;
    }

    public String toString() {
        return vector.toString();
    }
}
