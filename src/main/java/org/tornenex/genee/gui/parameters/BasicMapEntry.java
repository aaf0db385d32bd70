package org.tornenex.genee.gui.parameters;

/**
 * A choice shown by its key and standing for its value, e.g. a distance function shown by name in
 * a combo box.
 */
public class BasicMapEntry<V> {
    private String key;
    private V value;

    public BasicMapEntry(String key, V value) {
        this.key = key;
        this.value = value;
    }

    public V getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key;
    }
}
