package org.tornenex.genee.category;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.tornenex.genee.matrix.Vector;

/**
 * Vector visual mapper for vector shapes.
 */
public class VectorShapeModel extends AbstractVectorVisualMapper<Integer>
{
    /**
     * All values and shapes set by user.
     */
    private Map<String, Map<Object, Integer>> userSetVectorToValueToShapeIndex = new HashMap<String, Map<Object, Integer>>();

    /**
     * Value/index map used when no user set shape exists.
     */
    private Map<Object, Integer> valueToIndex;

    /**
     * If auto update shapes is turned on we generate shapes when
     * an unknown value is requested.
     */
    private boolean autoUpdateShapes = false;

    /**
     * The next index handed out when auto update meets an unseen value. It is reset together with
     * valueToIndex.
     */
    private int maxIndex = 0;


    /**
     * Returns the user set shape index if there is one, otherwise the index
     * from the value/index map, or 0 if no map exists.
     *
     * @param vector the vector the value belongs to
     * @param value  for which shape is returned
     * @return shape for specified vector and value
     */
    public Integer getMappedValue(Vector vector, Object value)
    {
        // User-set shapes are keyed by vector name and take precedence over derived indices.
        Map<Object, Integer> userSetValueToIndex = userSetVectorToValueToShapeIndex.get(vector.getName());
        if (userSetValueToIndex != null)
        {
            Integer index = userSetValueToIndex.get(value);
            if (index != null) return index;
        }

        // With auto update on, each unseen value gets the next index: the first gets 0, the next
        // 1, and so on.
        if (autoUpdateShapes && valueToIndex != null)
        {
            Integer index = valueToIndex.get(value);
            if (index == null) valueToIndex.put(value, maxIndex++);
        }

        // Falls back to the derived index, or to 0 when no derived map exists.
        return valueToIndex == null ? 0 : valueToIndex.get(value);
    }

    public void setAutoUpdateShapes(boolean autoUpdateShapes)
    {
        this.autoUpdateShapes = autoUpdateShapes;
        // Switching auto update on or off discards all derived indices and restarts numbering at
        // 0.
        valueToIndex = new HashMap<Object, Integer>();
        maxIndex = 0;
    }

    /**
     * Sets new shape value.
     *
     * @param vector this shape set for
     * @param key    for which this shape set for
     * @param shape  new shape index
     */
    public void setMappedValue(Vector vector, Object key, Integer shape)
    {
        Map<Object, Integer> vectorToShapeToIndex = userSetVectorToValueToShapeIndex.get(vector.getName());
        if (vectorToShapeToIndex == null)
        {
            vectorToShapeToIndex = new HashMap<Object, Integer>();
            userSetVectorToValueToShapeIndex.put(vector.getName(), vectorToShapeToIndex);
        }

        vectorToShapeToIndex.put(key, shape);

        // Only user-set changes notify listeners. Derived indices change silently.
        fireVectorVisualMapperListenerChanged(new VectorVisualMapperEvent(this));
    }

    /**
     * Initializes the value-shape map from the values of the vector.
     *
     * @param vector for which mapped shapes initialized
     */
    @SuppressWarnings("unchecked")
    public void setVector(Vector vector)
    {
        if (vector != null)
        {
            // With a comparator, a TreeMap numbers values in sort order. Otherwise the order is
            // the HashMap's iteration order.
            valueToIndex = vector.getComparator() != null ? new TreeMap<Object, Integer>(vector.getComparator()) : new HashMap<Object, Integer>();
            int size = vector.size();
            for (int i = 0; i < size; i++)
            {
                Object value = vector.getValue(i);
                // The first pass collects distinct values, since duplicates collapse to one key.
                // The second pass numbers them. For example, with a comparator, b, a, b gives a→0
                // and b→1.
                valueToIndex.put(value, 0);
            }

            int i = 0;
            for (Object value : valueToIndex.keySet())
            {
                valueToIndex.put(value, i++);
            }
            maxIndex = i;
        } else
        {
            // A null vector clears derived indices, so only user-set shapes remain.
            valueToIndex = null;
        }
    }
}
