package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * A rounded rectangle filled with a vertical gradient and outlined in a line colour. It is painted
 * under the component's children, so non-opaque children show the fill.
 */
public class RoundedBorder extends AbstractBorder {
    private Color topColor;
    private Color bottomColor;
    private Color lineColor;
    private int arc;
    private int margin;

    /**
     * @param topColor    fill colour at the top
     * @param bottomColor fill colour at the bottom
     * @param lineColor   outline colour
     * @param arc         diameter of the rounded corners
     * @param margin      empty space around the outline
     */
    public RoundedBorder(Color topColor, Color bottomColor, Color lineColor, int arc, int margin) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        this.lineColor = lineColor;
        this.arc = arc;
        this.margin = margin;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = insets.left = insets.bottom = insets.right = margin + 1;
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.addRenderingHints(UIUtil.RENDERING_HINTS);
        RoundRectangle2D.Float shape = new RoundRectangle2D.Float(x + margin, y + margin, width - 2 * margin - 1,
                height - 2 * margin - 1, arc, arc);
        g2.setPaint(new GradientPaint(0, y + margin, topColor, 0, y + height - margin, bottomColor));
        g2.fill(shape);
        g2.setColor(lineColor);
        g2.draw(shape);
        g2.dispose();
    }
}
