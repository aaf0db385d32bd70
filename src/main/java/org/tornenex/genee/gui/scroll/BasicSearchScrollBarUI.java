/*
 * Swing scroll bar UI that paints the standard track and thumb, then has a ScrollBarUIHelper draw
 * marker overlays on the track. The helper's install and uninstall are tied to the UI's own
 * install and uninstall.
 */
package org.tornenex.genee.gui.scroll;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class BasicSearchScrollBarUI extends BasicScrollBarUI implements ScrollBarSearchUI {

    private ScrollBarUIHelper searchResultsScrollBarUIHelper;

    public BasicSearchScrollBarUI(ScrollBarUIHelper searchResultsScrollBarUIHelper) {
        this.searchResultsScrollBarUIHelper = searchResultsScrollBarUIHelper;
    }

    public Rectangle getTrackBounds() {
        return trackRect;
    }

    public void installUI(JComponent c) {
        // super.installUI sets the scrollbar field, so it must run before the helper is handed
        // that scroll bar.
        super.installUI(c);
        searchResultsScrollBarUIHelper.install(scrollbar);
    }

    public void paint(Graphics g, JComponent c) {

        Rectangle trackBounds = getTrackBounds();
        paintTrack(g, c, trackBounds);
        Rectangle thumbBounds = getThumbBounds();
        // The thumb is skipped when it lies outside the clip; the helper overlay is drawn last so
        // its markers sit above the thumb.
        if (thumbBounds.intersects(g.getClipBounds()))
            paintThumb(g, c, thumbBounds);

        searchResultsScrollBarUIHelper.draw(g, trackBounds.width, trackBounds.height, trackBounds.y);
    }

    public void paintSearchBar(Graphics g, Rectangle trackBounds) {
        searchResultsScrollBarUIHelper.draw(g, trackBounds.width, trackBounds.height, trackBounds.y);
    }

    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        searchResultsScrollBarUIHelper.uninstall();
    }
}
