package org.tornenex.genee.category;

import org.tornenex.genee.matrix.Vector;

/**
 * To map vector values (value type) to visual properties as color, shape etc.
 */
public interface VectorVisualMapper<T>
{
    /**
     * Listeners are told when a mapping is set.
     */
    public void addVectorVisualMapperListener(VectorVisualMapperListener listener);

    /**
     * Returns the visual property mapped to the given value of the vector.
     */
    public T getMappedValue(Vector vector, Object key);

    public void removeVectorVisualMapperListener(VectorVisualMapperListener mapperListener);

    public void setMappedValue(Vector vector, Object value, T mappedValue);
}
