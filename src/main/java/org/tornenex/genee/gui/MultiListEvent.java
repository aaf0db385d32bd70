package org.tornenex.genee.gui;

import java.util.Collection;
import java.util.EventObject;

/*
    Event to signal that selected items in one or more MultiList components have changed. This object is
    passed to any interested MultiListListeners.
 */
public class MultiListEvent extends EventObject {

    private int sourceIndex;
    private int destinationIndex;
    private Collection changedItems;

    /** Creates a new MultiListEvent. This object is passed to interested MultiListListeners. */
    public MultiListEvent(Object source, int sourceIndex, int destinationIndex,
                          Collection changedItems) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.sourceIndex = sourceIndex;
        this.destinationIndex = destinationIndex;
        // The collection is kept as passed, so later changes by the caller show through
        // getChangedItems.
        this.changedItems = changedItems;
    }

    /** Gets the index of the source MultiList component. */
    public int getSourceIndex() {
        return sourceIndex;
    }

    /** Gets the index of the destination MultiList component. */
    public int getDestinationIndex() {
        return destinationIndex;
    }

    /** Gets the collection of changed items. */
    public Collection getChangedItems() {
        return changedItems;
    }
}
