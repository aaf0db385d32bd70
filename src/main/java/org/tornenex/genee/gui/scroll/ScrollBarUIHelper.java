package org.tornenex.genee.gui.scroll;

import java.awt.Graphics;

import javax.swing.JScrollBar;

public interface ScrollBarUIHelper {

    /**
     * Draws an overlay on the parent ScrollBar.
     * This is meant to happen after the parent's track and thumb are painted so that
     * it overlaps correctly.
     *
     * @param g      the graphics context to draw on
     * @param width  the width of the scroll bar track
     * @param height the height of the scroll bar track
     * @param offset the y position of the scroll bar track
     */
    public void draw(Graphics g, int width, int height, int offset);

    /**
     * Adds listeners to the scroll bar. It is called from the UI's installUI.
     */
    public void install(JScrollBar scrollBar);

    /**
     * Removes what install added. Install must have run first.
     */
    public void uninstall();

}
