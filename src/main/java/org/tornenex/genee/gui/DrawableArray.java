/*
 * Draws several Drawables as one, in array order, between the overridable beforeDraw and afterDraw
 * hooks.
 */
package org.tornenex.genee.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public class DrawableArray implements Drawable {
    private Drawable[] array;

    public DrawableArray(Drawable... array) {
        this.array = array;
    }

    protected void afterDraw(Graphics g, Rectangle clip) {

    }

    protected void beforeDraw(Graphics g, Rectangle clip) {

    }

    public void draw(Graphics g, Rectangle clip) {
        beforeDraw(g, clip);
        for (Drawable d : array) {
            d.draw(g, clip);
        }
        afterDraw(g, clip);
    }
    
    /**
     * Reports only the first element's size; an empty array throws here.
     */
    public Dimension getDrawableSize() {
        return array[0].getDrawableSize();
    }
}
