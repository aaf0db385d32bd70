/*
 * Event passed to filterChanged; its source is the RankedListFilterCollection that recomputed.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.util.EventObject;

public class RankedListFilterCollectionEvent extends EventObject
{
    public RankedListFilterCollectionEvent(Object source)
    {
        super(source);
    }

    public RankedListFilterCollection getRankedListFilterCollection() {
        // The cast fails if the event was built with any other source.
        return (RankedListFilterCollection)source;
    }
}
