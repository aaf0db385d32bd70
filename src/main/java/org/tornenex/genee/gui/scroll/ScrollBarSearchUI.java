/*
 * Exposes a scroll bar UI's track bounds and lets callers paint its search-marker overlay.
 */
package org.tornenex.genee.gui.scroll;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface ScrollBarSearchUI {

    public Rectangle getTrackBounds();

    public void paintSearchBar(Graphics g, Rectangle trackBounds);

}
