/*
 * Paints a sunken horizontal track with a dark fill from world x 0 to the current value. Values
 * are turned into pixels through a CoordinateMapper whose x range runs from 0 to the max value, 1
 * by default. getValue(MouseEvent) runs the same mapping backwards, so a click position becomes a
 * value.
 */
package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;

public class ProgressPanel extends JPanel {
   private CoordinateMapper coordinateMapper;
   private float value;
   private Color highlightColor;
   private Color shadowColor;
   /**
    * Height in pixels of the track and of the fill drawn inside it.
    */
   private int trackHeight = 6;

   public ProgressPanel() {
      highlightColor = UIManager.getColor("Slider.highlight");
      shadowColor = UIManager.getColor("Slider.shadow");
      coordinateMapper = new WorldCoordinateMapper();
      coordinateMapper.setLeftGutter(0);
      coordinateMapper.setXMin(0);
      coordinateMapper.setXMax(1);
      coordinateMapper.setClipX(true);
      setPreferredSize(new Dimension(150, 20));
      setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
   }

   public float getMaxValue() {
      return coordinateMapper.getXMax();
   }

   public float getValue() {
      return value;
   }

   public float getValue(MouseEvent e) {
      return coordinateMapper.pixToX(e.getX());
   }

   public void setMaxValue(float max) {
      coordinateMapper.setXMax(max);
      repaint();
   }

   public void setValue(float value) {
      this.value = value;
      repaint();
   }

   protected void paintComponent(Graphics g) {
      super.paintComponent(g);

      int cw = getWidth() - 4;
      // Centers the track vertically; at the preferred height of 20 it starts at y = 10 - 3 = 7.
      int ty = (getHeight() / 2) - (trackHeight / 2);
      g.translate(0, ty);

      // Shadow on the top and left edges and highlight on the bottom and right give the sunken
      // look; a disabled panel uses darker colors.
      Color color = isEnabled() ? shadowColor : shadowColor.darker();
      g.setColor(color);
      g.drawLine(0, 0, cw - 1, 0);
      g.drawLine(0, 1, 0, 2);
      g.setColor(isEnabled() ? highlightColor : highlightColor.darker());
      g.drawLine(0, 3, cw, 3);
      g.drawLine(cw, 0, cw, 3);
      g.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
      g.drawLine(1, 1, cw - 2, 1);
      // The pixel scale is set from the current width on every paint, so resizing keeps values and
      // pixels in step; getValue(MouseEvent) uses the scale from the last paint.
      coordinateMapper.setXPixelScale(getWidth());

      float xpix1 = coordinateMapper.xToPix(0);
      float pix2 = coordinateMapper.xToPix(value);
      g.setColor(Color.DARK_GRAY);
      Graphics2D g2 = (Graphics2D) g;

      g2.fill(new Rectangle2D.Float(xpix1, 0, pix2, trackHeight));
      // Undoes the earlier translation so the Graphics is left as it was received.
      g.translate(0, -ty);
   }
}
