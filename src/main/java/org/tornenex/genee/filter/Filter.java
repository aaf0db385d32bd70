/*
 * Contract for row filters: each filter is initialised with a data object, tests row indices, can
 * be enabled or disabled, reports whether it is empty, and notifies listeners of changes.
 */
package org.tornenex.genee.filter;

import org.tornenex.genee.heatmap.FilterListener;

public interface Filter {

  void init(Object object);

  boolean accept(int rowIndex);

  boolean isEnabled();

  void setEnabled(boolean enabled);

  void addFilterListener(FilterListener l);

  FilterListener[] getFilterListeners();

  boolean isEmpty();

  void removeFilterListener(FilterListener l);
}
