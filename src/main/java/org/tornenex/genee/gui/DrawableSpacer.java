package org.tornenex.genee.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Implement the drawable interface but doesn't draw anything.
 * Used to add horizontal or vertical blanks
 *
 */
public class DrawableSpacer implements Drawable {
    private int width;
    private int height;

    public DrawableSpacer(int w, int h) {
        width = w;
        height = h;
    }

    public void draw(Graphics g, Rectangle clip) {
    }

    public Dimension getDrawableSize() {
        return new Dimension(width, height);
    }
}
