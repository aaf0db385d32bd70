/*
 * Row test: bind a value vector with setValueProvider, then ask accept about each index.
 */
package org.tornenex.genee.filter;

import org.tornenex.genee.matrix.Vector;

public interface IndexedFilter {
    public void setValueProvider(Vector filterValueProvider);
    public boolean accept(int index);
}
