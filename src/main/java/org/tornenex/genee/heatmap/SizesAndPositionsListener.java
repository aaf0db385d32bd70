/*
 * Callback receiving SizesAndPositionsEvent changes from a SizesAndPositions it is registered on.
 */
package org.tornenex.genee.heatmap;

import java.util.EventListener;

public interface SizesAndPositionsListener extends EventListener {

    public abstract void sizesAndPositionsChanged(SizesAndPositionsEvent e);
}
