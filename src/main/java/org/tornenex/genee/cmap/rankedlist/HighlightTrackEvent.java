/*
 * Event passed to HighlightTrackListener, carrying the changed HighlightTrack as source.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.util.EventObject;

public class HighlightTrackEvent extends EventObject
{
    public HighlightTrackEvent(Object source)
    {
        super(source);
    }
}
