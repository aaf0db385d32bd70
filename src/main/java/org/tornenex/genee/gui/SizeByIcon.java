package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.Icon;

/**
 * A horizontal black line whose length shows a size; the icon is as wide as the largest size.
 */
public class SizeByIcon implements Icon {

    private float maxSize;
    private Line2D.Float shape = new Line2D.Float();
    private float size;

    /**
     * Constructs a new size icon.
     * @param size Length of the drawn line, in pixels.
     * @param maxSize Largest size, which determines the icon width.
     */
    public SizeByIcon(float size, float maxSize) {
        this.size = size;
        this.maxSize = maxSize;
    }

    @Override
    public int getIconHeight() {
        return 2;
    }

    @Override
    public int getIconWidth() {
        return (int) (1 + maxSize);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(Color.BLACK);
        shape.x1 = x;
        shape.y1 = y;
        shape.x2 = x + size;
        shape.y2 = y;
        ((Graphics2D) g).draw(shape);
    }
}
