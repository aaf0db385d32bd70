/*
 * Gathers the ids of ranked-list rows that a filter matches, turning each row index into its id
 * through the ranked list.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.util.HashSet;
import java.util.Set;

import org.tornenex.genee.filter.FilterResultsCollector;
import org.tornenex.genee.matrix.rankedlist.RankedList;

public class RankedListFilterResultsCollector implements FilterResultsCollector {

    private Set<Object> instanceIds =new HashSet<>();
    private RankedList rl;

    public RankedListFilterResultsCollector(RankedList rl) {
        this.rl=rl;
    }

    /**
     * Repeated indices add nothing, as the ids go into a set.
     */
    public void add(int index) {
        instanceIds.add(rl.getId(index));
    }

    public void clear() { instanceIds.clear(); }

    /**
     * Returns the live set, so a later clear() or add() changes what holders of it see.
     */
    public Set<Object> getResults() {
        return instanceIds;
    }
}
