/*
 * Paints the cross as two antialiased 2-pixel diagonals inside a 10-pixel square; a null component
 * counts as enabled.
 */
package org.tornenex.genee.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * A small grey cross, for close and delete buttons. It is darker while the component is enabled.
 */
public class XIcon implements Icon {
    private static final int SIZE = 10;

    @Override
    public int getIconHeight() {
        return SIZE;
    }

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Working on a copy keeps the hints, colour and stroke out of the caller's Graphics; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.addRenderingHints(UIUtil.RENDERING_HINTS);
        g2.setColor(c == null || c.isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
        g2.setStroke(new BasicStroke(2f));
        // With SIZE 10, the strokes run between offsets 1 and 8.
        g2.drawLine(x + 1, y + 1, x + SIZE - 2, y + SIZE - 2);
        g2.drawLine(x + SIZE - 2, y + 1, x + 1, y + SIZE - 2);
        g2.dispose();
    }
}
