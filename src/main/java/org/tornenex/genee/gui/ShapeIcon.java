/*
 * Shows a Shape's black outline as an icon; its size comes from the shape's integer bounds, and
 * paintIcon shifts the shape so those bounds begin at the given x, y.
 */
package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

/**
 * Draws the outline of a shape in black, moved so its bounds start at the icon's corner.
 */
public class ShapeIcon implements Icon {
    private Shape shape;

    public ShapeIcon(Shape shape) {
        this.shape = shape;
    }

    @Override
    public int getIconHeight() {
        // One extra pixel, since a stroked outline reaches one pixel past the bounds.
        return shape.getBounds().height + 1;
    }

    @Override
    public int getIconWidth() {
        return shape.getBounds().width + 1;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing on a copy keeps the hints and colour off the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.addRenderingHints(UIUtil.RENDERING_HINTS);
        Rectangle bounds = shape.getBounds();
        g2.setColor(Color.BLACK);
        // Bounds starting at (10, 20) painted at (0, 0) shift the shape by (-10, -20).
        g2.draw(AffineTransform.getTranslateInstance(x - bounds.x, y - bounds.y).createTransformedShape(shape));
        g2.dispose();
    }
}
