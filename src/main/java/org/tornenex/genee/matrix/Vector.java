/*
 * Defines a named column of Object values indexed by row, with a declared value class, an optional
 * comparator and a map of arbitrary properties.
 */
package org.tornenex.genee.matrix;

import java.util.Collection;
import java.util.Comparator;

public interface Vector {
    public Class<?> getColumnClass();

    public Comparator<Object> getComparator();

    public String getName();

    public Collection<Object> getPropertyKeys();

    public Object getProperty(Object key);

    /**
     * Row-indexed access; valid indices run from 0 to size() - 1.
     */
    public Object getValue(int rowIndex);

    public void setColumnClass(Class<?> columnClass);

    public void setComparator(Comparator<Object> comparator);

    public void setProperty(Object key, Object prop);

    public void setValue(int rowIndex, Object value);

    /**
     * The number of row slots this column holds.
     */
    public int size();
}
