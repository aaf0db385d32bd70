/*
 * Combines child filters with AND or OR logic, skipping children that are empty or disabled. It
 * fires its own change event whenever a child changes, a child is added or removed, or the mode is
 * switched.
 */
package org.tornenex.genee.filter;

import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.heatmap.FilterEvent;
import org.tornenex.genee.heatmap.FilterListener;

public class CombinedFilter extends AbstractFilter {

  private boolean andFilter = false;
  private FilterListener filterListener;
  private List<Filter> filters = new ArrayList<Filter>();

  public CombinedFilter() {
    // The default is OR mode with no children.
    this(false, (Filter[]) null);
  }

  public CombinedFilter(boolean andFilter, Filter... filters) {
    this.andFilter = andFilter;
    // One shared listener forwards every child's change events as this filter's own.
    filterListener = new FilterListener() {
      public void filterChanged(FilterEvent e) {
        fireFilterChanged();
      }
    };
    if (filters != null) {
      for (Filter f : filters) {
        add(f);
      }
    }
  }

  public boolean accept(int rowIndex) {
    if (andFilter) {
      for (Filter f : filters) {
        // In AND mode a row fails only if some active child rejects it, so with no active children
        // every row passes.
        if (!f.isEmpty() && f.isEnabled() && !f.accept(rowIndex)) {
          return false;
        }
      }
      return true;
    } else {
      // In OR mode a row passes if any active child accepts it, or if no child is active; with two
      // active children that both reject the row, the result is false.
      boolean allEmpty = true;
      for (Filter f : filters) {
        if (!f.isEmpty() && f.isEnabled()) {
          allEmpty = false;
          if (f.accept(rowIndex)) {
            return true;
          }
        }
      }
      return allEmpty;
    }
  }

  public void add(Filter f) {
    f.addFilterListener(filterListener);
    filters.add(f);
    fireFilterChanged();
  }

  public List<Filter> getFilters() {
    return filters;
  }

  public void init(Object object) {
    for (Filter f : filters) {
      // Empty children are skipped and never receive the object.
      if (!f.isEmpty()) {
        f.init(object);
      }
    }
  }

  public boolean isAndFilter() {
    return andFilter;
  }

  public boolean isEmpty() {
    // Counts children only, so a list holding only disabled or empty children still counts as
    // non-empty.
    return filters.size() == 0;
  }

  public void remove(Filter f) {
    f.removeFilterListener(filterListener);
    filters.remove(f);
    fireFilterChanged();
  }

  public void setAndFilter(boolean andFilter) {
    this.andFilter = andFilter;
    fireFilterChanged();
  }
}
