package org.tornenex.genee.chart.grid;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.tornenex.genee.matrix.SlicedVector;

/**
 * Groups the entries of a sliced row or column vector by value. For a value, getModelIndices gives
 * the model indices (positions in the unsliced vector) of the entries holding it.
 */
public class BasicVectorDatasetValuesSupplier implements ModelIndicesVector {

    private SlicedVector vector;
    private boolean rowVector;
    private Map<Object, Set<Integer>> valueToModelIndices;

    public BasicVectorDatasetValuesSupplier(SlicedVector vector, boolean rowVector) {
        this.vector = vector;
        this.rowVector = rowVector;
    }

    /**
     * The grouping is built on the first call from the values at that time. A value held by no
     * entry gives null.
     */
    public Set<Integer> getModelIndices(Object key) {
        if (valueToModelIndices == null) {
            valueToModelIndices = new HashMap<Object, Set<Integer>>();
            int[] indices = vector.getIndices();
            for (int i = 0, size = vector.size(); i < size; i++) {
                Object value = vector.getValue(i);
                Set<Integer> modelIndices = valueToModelIndices.get(value);
                if (modelIndices == null) {
                    modelIndices = new LinkedHashSet<Integer>();
                    valueToModelIndices.put(value, modelIndices);
                }
                modelIndices.add(indices[i]);
            }
        }
        return valueToModelIndices.get(key);
    }

    public boolean isRowVector() {
        return rowVector;
    }

    public Class<?> getColumnClass() {
        return vector.getColumnClass();
    }

    public Comparator<Object> getComparator() {
        return vector.getComparator();
    }

    public String getName() {
        return vector.getName();
    }

    public Collection<Object> getPropertyKeys() {
        return vector.getPropertyKeys();
    }

    public Object getProperty(Object key) {
        return vector.getProperty(key);
    }

    public Object getValue(int rowIndex) {
        return vector.getValue(rowIndex);
    }

    public void setColumnClass(Class<?> columnClass) {
        vector.setColumnClass(columnClass);
    }

    public void setComparator(Comparator<Object> comparator) {
        vector.setComparator(comparator);
    }

    public void setProperty(Object key, Object prop) {
        vector.setProperty(key, prop);
    }

    public void setValue(int rowIndex, Object value) {
        vector.setValue(rowIndex, value);
    }

    public int size() {
        return vector.size();
    }

    public String toString() {
        return vector.toString();
    }
}
