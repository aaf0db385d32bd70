/*
 * Holds a named set of instance ids for one filter and keeps its collection informed: setting ids
 * marks the filter valid when they are non-null and asks the collection to update. A filter
 * belongs to at most one collection and leaves the previous one before it joins another.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.util.Collection;
import java.util.Set;

public class RankedListFilter {
	private Set<Object> instanceIds;
	private String name;
	private RankedListFilterCollection rankedListFilterCollection;
	private boolean valid;
	private boolean enabled;
	
	public RankedListFilter(String name) {
		this.name = name;
		valid = false;
		enabled = true;
	}
	
	public RankedListFilterCollection getRankedListFilterCollection() {
		return rankedListFilterCollection;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setInstanceIds(Set<Object> instanceIds) {
		this.instanceIds = instanceIds;
		// null ids make the filter invalid, and size() would then throw NullPointerException.
		this.valid = instanceIds != null;
		if (rankedListFilterCollection != null) {
			rankedListFilterCollection.update();
		}
	}

	public void setRankedListFilterCollection(RankedListFilterCollection rankedListFilterCollection) {
		// Leaving the old collection first keeps the filter in only one; a null argument throws at
		// addFilter.
		if (this.rankedListFilterCollection != null) {
			this.rankedListFilterCollection.removeFilter(this);
		}
		this.rankedListFilterCollection = rankedListFilterCollection;
		rankedListFilterCollection.addFilter(this);
	}
	
	public int size() {
		return instanceIds.size();
	}
	
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns the same set that was passed to setInstanceIds, or null if none was set.
	 */
	Collection<Object> getIds() {
		return instanceIds;
	}
}
