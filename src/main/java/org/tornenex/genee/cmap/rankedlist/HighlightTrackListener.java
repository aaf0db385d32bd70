/*
 * Callback that HighlightTrack.notifyListeners invokes after state changes.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.util.EventListener;

public interface HighlightTrackListener extends EventListener
{
    void trackChanged(final HighlightTrackEvent e);
}
