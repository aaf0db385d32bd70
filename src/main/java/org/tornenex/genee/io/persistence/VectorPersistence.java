package org.tornenex.genee.io.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.matrix.Vector;

/**
 * XStream-persisted copy of a metadata vector's settings: its name, which matches it to a vector
 * when the options are applied, and its properties (visibility, chart style and color, ...).
 */
public class VectorPersistence {

    private String name;
    private Map<Object, Object> properties = new HashMap<Object, Object>();


    public VectorPersistence() {
    }


    public VectorPersistence(Vector vector) {
        this.name = vector.getName();
        for (Object key : vector.getPropertyKeys()) {
            properties.put(key, vector.getProperty(key));
        }
    }


    public String getName() {
        return name;
    }


    /**
     * The vector ends up with the saved properties: keys it has but the saved copy lacks are
     * removed. A null persistence leaves the vector unchanged.
     */
    public static void configure(Vector vector, VectorPersistence persistence) {
        if (persistence != null) {
            // The keys are copied first, since removing a property changes the vector's key set.
            List<Object> keys = new ArrayList<Object>(vector.getPropertyKeys());
            for (Object key : keys) {
                if (!persistence.properties.containsKey(key)) {
                    vector.setProperty(key, null);
                }
            }
            for (Map.Entry<Object, Object> entry : persistence.properties.entrySet()) {
                vector.setProperty(entry.getKey(), entry.getValue());
            }
        }
    }
}
