/*
 * Lets an object paint itself within a clip and report its size.
 */
package org.tornenex.genee.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public interface Drawable {
    void draw(Graphics g, Rectangle clip);
    Dimension getDrawableSize();
}
