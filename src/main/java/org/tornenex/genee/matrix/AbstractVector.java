/*
 * Shared base for a named, typed vector that keeps a property map and picks a comparator from its
 * element class. A static table maps classes to comparators. The constructor and setColumnClass
 * scan that table in insertion order and take the first entry whose class is assignable from the
 * element class, so Integer or Double match the Number entry. Storing null or false removes a
 * property, and each vector starts with a "Discrete Key" flag.
 */
package org.tornenex.genee.matrix;

import java.net.URL;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.tornenex.genee.compound.MolarConcentration;

public abstract class AbstractVector implements Vector {
    private Class<?> columnClass;
    private String name;
    private Comparator<Object> comparator;
    private Map<Object, Object> properties = new HashMap<>();
    /**
     * A LinkedHashMap keeps insertion order, which is the order the lookup loops test entries; a
     * class matching several entries gets the first one.
     */
    private static final Map<Class<?>, Comparator> classToComparator = new LinkedHashMap<>();

    static{
        classToComparator.put(String.class, Comparators.getStringCaseInsensitiveOrder());
        classToComparator.put(Number.class, ComparableComparator.INSTANCE);
        classToComparator.put(float.class, ComparableComparator.INSTANCE);
        classToComparator.put(int.class, ComparableComparator.INSTANCE);
        classToComparator.put(Date.class, ComparableComparator.INSTANCE);
        classToComparator.put(URL.class, ComparableComparator.INSTANCE);
        classToComparator.put(MolarConcentration.class, ComparableComparator.INSTANCE);
    }


    public AbstractVector(final String columnName, final Class<?> c) {
        this.name = columnName;
        this.columnClass = c;
        // If no entry matches, comparator stays null.
        for (Class<?> test: classToComparator.keySet()) {
            if(test.isAssignableFrom(c))
            {
                comparator = classToComparator.get(test);
                break;
            }
        }
        properties.put("Discrete Key", true);
    }

    public Class<?> getColumnClass() {
        return columnClass;
    }

    public Comparator<Object> getComparator() {
        return comparator;
    }

    public String getName() {
        return name;
    }

    public Object getProperty(Object key) {
        return properties.get(key);
    }

    public Collection<Object> getPropertyKeys() {
        return properties.keySet();
    }

    public void setColumnClass(final Class<?> c) {
        columnClass = c;
        // The reset comes first so that a class with no matching entry does not keep the previous
        // class's comparator.
        comparator = null;
        for (Class<?> test : classToComparator.keySet()) {
            if(test.isAssignableFrom(c))
            {
                comparator = classToComparator.get(test);
                break;
            }
        }
        // This re-adds the flag, which an earlier setProperty with false may have removed.
        properties.put("Discrete Key", true);
    }

    public void setComparator(Comparator<Object> comparator) {
        this.comparator = comparator;
    }

    public void setProperty(Object key, Object value) {
        // Storing false is the same as removing: getProperty returns null for both, and the key
        // leaves getPropertyKeys.
        if (value == null || Boolean.FALSE.equals(value)) {
            properties.remove(key);
        } else {
            properties.put(key, value);
            // Setting a chart style turns on chart color once, unless a color-enabled entry
            // already exists; removing the style later leaves that entry in place.
            if ("Chart Style".equals(key) && !properties.containsKey("Chart Color Enabled")) {
                properties.put("Chart Color Enabled", true);
            }
        }
    }

    public String toString() {
        return name;
    }


}
