/*
 * Paints a 10-pixel-wide panel, as tall as a DragImageJideSplitButton, that fills a down triangle
 * of size 8 in the drag-over color after the normal background paint.
 */
package org.tornenex.genee.gui.grid;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.JPanel;

import org.tornenex.genee.chart.ShapeUtil;
import org.tornenex.genee.gui.DragImageJideSplitButton;
import org.tornenex.genee.gui.UIUtil;

public class DownArrowPanel extends JPanel {
    public Dimension getPreferredSize() {
        int w = 10;
        int h = DragImageJideSplitButton.getPreferredHeight();
        return new Dimension(w, h);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(UIUtil.DRAG_OVER_COLOR);

        Shape triangle = ShapeUtil.createDownTriangle(8f);

        Graphics2D g2 = (Graphics2D) g;

        g2.fill(triangle);
    }
}
