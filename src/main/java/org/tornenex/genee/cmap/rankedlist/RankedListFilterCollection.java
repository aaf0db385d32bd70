/*
 * Keeps an ordered list of ranked-list filters and, on each change, recomputes the set of ids that
 * pass every enabled and valid filter, then notifies registered listeners. addFilter and
 * removeFilter both call update(), which rebuilds instanceIds and then fires filterChanged, so
 * listeners always read the freshly computed set through getInstanceIds() or size().
 * setInstanceIds replaces the set directly, without recomputing or notifying.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.tornenex.genee.application.UniqueEventListenerList;

public class RankedListFilterCollection
{
  /**
   * Order matters only in that the first enabled and valid filter seeds the intersection;
   * duplicates are kept out by addFilter.
   */
  private List<RankedListFilter> filters =new ArrayList<>();

  /**
   * Result of the last update(); starts empty, so size() is 0 before any filter is added.
   */
  private Set<Object> instanceIds=Collections.emptySet();

  private UniqueEventListenerList listenerList=new UniqueEventListenerList();

  /**
   * update() runs even when the filter was already present, so listeners are still notified.
   */
  public void addFilter(RankedListFilter filter)
  {
    if (!filters.contains(filter)) filters.add(filter);
    update();
  }

  public void addRankedListFilterListener(RankedListFilterCollectionListener l)
  {
    listenerList.add(RankedListFilterCollectionListener.class,l);
  }

  public int getFilterCount()
  {
    return filters.size();
  }

  public Set<Object> getInstanceIds()
  {
    return instanceIds;
  }

  public void removeFilter(RankedListFilter filter)
  {
    filters.remove(filter);
    update();
  }

  public void removeRankedListFilterListener(RankedListFilterCollectionListener l)
  {
    listenerList.remove(RankedListFilterCollectionListener.class,l);
  }

  /**
   * Replaces the result set without firing filterChanged; the next update() overwrites it.
   */
  public void setInstanceIds(Set<Object> instanceIds)
  {
    this.instanceIds=instanceIds;
  }

  public int size()
  {
    return this.instanceIds.size();
  }

  /**
   * Intersects the ids of all enabled, valid filters. Example: A {1,2,3} disabled, B {2,3,4}, C
   * {3,4,5} gives B's set as the seed, then keeps {3,4}.
   */
  public void update() {
    // A new set each time, so a set returned earlier by getInstanceIds() is left unchanged; with
    // no filters, or none active, the result stays empty.
    instanceIds =new HashSet<>();
    if (filters.size()>0) {
      // -1 marks that no filter is currently enabled and valid.
      int firstActiveFilter=-1;
      int size=filters.size();
      for (int i=0;i<size;i++) {
        if (filters.get(i).isEnabled() && filters.get(i).isValid()) {
          firstActiveFilter=i;
          break;
        }
      }

      if (firstActiveFilter!=-1) {
        Collection<Object> ids=filters.get(firstActiveFilter).getIds();
        instanceIds.addAll(ids); //TODO: could try to optimize by recording the set size and taking the smallest set as the start point
        int size1=filters.size();
        // Starts after the seed filter, since its ids are already in the set.
        for (int i=firstActiveFilter+1;i<size1;i++) {
          RankedListFilter filter=filters.get(i);
          if (filters.get(i).isEnabled() && filters.get(i).isValid()) {
            instanceIds.retainAll(filter.getIds());
          }
        }
      }
    }
    // Fires even when the result is empty or unchanged.
    fireFilterChanged();
  }

  /**
   * Sends one event, with this collection as source, to each listener registered under
   * RankedListFilterCollectionListener.
   */
  private void fireFilterChanged()
  {
    Object[] listeners=listenerList.getListenerList();
    RankedListFilterCollectionEvent e = new RankedListFilterCollectionEvent(this);
    // The listener array holds class and listener pairs, so it steps by two from the last pair
    // backward.
    for (int i=listeners.length-2;i>=0;i-=2) {
      if (listeners[i]==RankedListFilterCollectionListener.class) {
        ((RankedListFilterCollectionListener)listeners[i+1]).filterChanged(e);
      }
    }
  }

}
