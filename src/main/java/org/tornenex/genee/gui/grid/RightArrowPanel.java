/*
 * Draws a small right-pointing filled triangle in the drag-over colour, sized ten pixels wide and
 * one button height tall; DropListPanel passes it to DropHelper for vertical panels.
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

public class RightArrowPanel extends JPanel {
  
  @Override
  public Dimension getPreferredSize() {
    return new Dimension(10, DragImageJideSplitButton.getPreferredHeight());
  }


  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setColor(UIUtil.DRAG_OVER_COLOR);
    // The triangle is built with size 8 and filled from the panel origin, so it fits within the 10
    // pixel width.
    Shape triangle = ShapeUtil.createRightTriangle(8.0F);
    Graphics2D g2 = (Graphics2D) g;
    g2.fill(triangle);
  }

}
