package org.tornenex.genee.matrix;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A DatasetAdapter with its own property map, filled at construction from the wrapped dataset's
 * properties. Setting a property changes only this map; the values themselves are shared.
 */
public class DatasetAdapterProperties extends DatasetAdapter {

    private Map<Object, Object> properties = new HashMap<Object, Object>();

    public DatasetAdapterProperties(Dataset dataset) {
        super(dataset);
        for (Object key : dataset.getPropertyKeys()) {
            properties.put(key, dataset.getProperty(key));
        }
    }

    @Override
    public Object getProperty(Object key) {
        return properties.get(key);
    }

    @Override
    public Collection<Object> getPropertyKeys() {
        return properties.keySet();
    }

    @Override
    public void setProperty(Object key, Object value) {
        properties.put(key, value);
    }
}
