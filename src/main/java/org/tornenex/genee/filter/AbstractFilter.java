/*
 * Shared listener handling and enabled flag for filters, where accept, init and isEmpty are left
 * to subclasses. Changing the enabled flag notifies every registered FilterListener with an event
 * sourced from this filter.
 */
package org.tornenex.genee.filter;

import javax.swing.event.EventListenerList;

import org.tornenex.genee.application.UniqueEventListenerList;
import org.tornenex.genee.heatmap.FilterEvent;
import org.tornenex.genee.heatmap.FilterListener;

public abstract class AbstractFilter implements Filter {

  protected EventListenerList listenerList = new UniqueEventListenerList();
  protected boolean enabled = true;

  public void addFilterListener(FilterListener l) {
    listenerList.add(FilterListener.class, l);
  }

  public void fireFilterChanged() {
    Object[] listeners = listenerList.getListenerList();
    FilterEvent e = new FilterEvent(this);
    // The listener array holds class and listener pairs, so it steps by two from the end and
    // notifies the most recently added listener first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == FilterListener.class) {
        ((FilterListener) listeners[i + 1]).filterChanged(e);
      }
    }
  }

  public FilterListener[] getFilterListeners() {
    return listenerList.getListeners(FilterListener.class);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void removeFilterListener(FilterListener l) {
    listenerList.remove(FilterListener.class, l);
  }

  /**
   * Fires the change event even when the flag keeps its old value.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    fireFilterChanged();
  }
}
