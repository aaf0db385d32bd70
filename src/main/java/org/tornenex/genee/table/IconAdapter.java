/*
 * Wraps an icon and paints a one-based sort position to its right, in black, in a font two points
 * smaller. The reported width grows by 10 pixels to make room for the digit, while the height
 * stays that of the wrapped icon.
 */
package org.tornenex.genee.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Decorates an icon with an integer denoting the order of sorting.
 */
public class IconAdapter implements Icon 
{


    private Icon image;

    private int sortIndex;

    public IconAdapter(Icon image, int sortIndex) {
        this.image = image;
        this.sortIndex = sortIndex;
    }

    public int getIconHeight() {
        return image.getIconHeight();
    }

    public int getIconWidth() {
        // The extra 10 pixels hold the painted number.
        return image.getIconWidth() + 10;
    }

    public Icon getIcon() {
        return image;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        image.paintIcon(c, g, x, y);
        g.setColor(Color.BLACK);
        // The metrics come from the original font, before it is shrunk, so the vertical offset
        // uses the full line height.
        FontMetrics fm = ((Graphics2D)g).getFontMetrics();
        Font font = g.getFont();
        g.setFont(font.deriveFont(font.getSize2D() - 2));
        // For sortIndex 1 it draws "2", one pixel to the right of the wrapped icon, with its
        // baseline half a line height below y.
        g.drawString(String.valueOf(sortIndex + 1), x + image.getIconWidth() + 1, y + fm.getHeight() / 2);
        // Restoring the font keeps later painting with the same Graphics unaffected.
        g.setFont(font);
    }

    public void setImage(Icon image) {
        this.image = image;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
