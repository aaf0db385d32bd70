/*
 * Callback fired after a filter collection recomputes its ids.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.util.EventListener;

public interface RankedListFilterCollectionListener extends EventListener
{
    public void filterChanged(RankedListFilterCollectionEvent e);
}
