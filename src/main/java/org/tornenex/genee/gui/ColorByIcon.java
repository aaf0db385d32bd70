package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A square of one colour, filled or outlined, for legends and lists.
 */
public class ColorByIcon implements Icon {
    private Color color;
    private int size = 8;
    private boolean fill = true;

    public ColorByIcon(Color color) {
        this.color = color;
    }

    public ColorByIcon(Color color, int size) {
        this.color = color;
        this.size = size;
    }

    /**
     * @param fill false draws only the outline of the square
     */
    public ColorByIcon(Color color, boolean fill) {
        this.color = color;
        this.fill = fill;
    }

    @Override
    public int getIconHeight() {
        return size;
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        if (fill) {
            g.fillRect(x, y, size, size);
        } else {
            // drawRect covers width plus one pixel.
            g.drawRect(x, y, size - 1, size - 1);
        }
    }
}
