/*
 * Accumulates accepted indices; FilterDialog clears it before each run.
 */
package org.tornenex.genee.filter;

import java.util.Set;

public interface FilterResultsCollector {

  void add(int index);

  Set<Object> getResults();

  void clear();
}
