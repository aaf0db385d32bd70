package org.tornenex.genee.chart.grid;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.tornenex.genee.matrix.SlicedVector;

/**
 * Groups the entries of a sliced row or column vector by value. For a value, getModelIndices gives
 * the model indices (positions in the unsliced vector) of the entries holding it.
 */
public class BasicVectorDatasetValuesSupplier extends SlicedVector implements ModelIndicesVector {

    private boolean rowVector;
    private Map<Object, Set<Integer>> valueToModelIndices;

    public BasicVectorDatasetValuesSupplier(SlicedVector vector, boolean rowVector) {
        super(vector.getVector(), vector.getIndices());
        this.rowVector = rowVector;
    }

    /**
     * The grouping is built on the first call from the values at that time. A value held by no
     * entry gives null.
     */
    public Set<Integer> getModelIndices(Object key) {
        if (valueToModelIndices == null) {
            valueToModelIndices = new HashMap<Object, Set<Integer>>();
            int[] indices = getIndices();
            for (int i = 0, size = size(); i < size; i++) {
                Object value = getValue(i);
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
}
