/*
 * Two-thumb slider over a fixed float range, drawn as a track with a dark band between minValue
 * and maxValue and the range ends printed below it. A coordinate mapper converts between values
 * and pixels. Paint sets the mapper's gutters and width and stores the thumb shapes, which the
 * mouse listeners then use for hit testing. Pressing a thumb picks it, dragging moves its value,
 * and releasing swaps the bounds if they are out of order. Value changes fire minValue and
 * maxValue property changes.
 */
package org.tornenex.genee.filter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;
import org.tornenex.genee.io.util.Formatter;

public class RangeSlider extends JPanel {

    private CoordinateMapper coordinateMapper;

    private Color highlightColor;
    /**
     * -1 means the max thumb is not grabbed; mousePressed sets at most one of the two offsets.
     */
    private float maxOffset = -1;
    private Shape maxThumb;
    private float maxValue;
    private float minOffset = -1;
    private Shape minThumb;

    private float minValue;
    private Color shadowColor;

    private int trackHeight = 6;
    /**
     * Set only while a drag event is updating a value, so property change listeners can use
     * isDragging to tell drag updates from other changes.
     */
    private boolean dragging;

    public RangeSlider(float min, float max) {
        highlightColor = UIManager.getColor("Slider.highlight");
        shadowColor = UIManager.getColor("Slider.shadow");

        // Gutters start at zero and are replaced by paintComponent once the width is known.
        coordinateMapper = new WorldCoordinateMapper();
        coordinateMapper.setLeftGutter(0);
        coordinateMapper.setRightGutter(0);

        coordinateMapper.setXMin(min);
        coordinateMapper.setXMax(max);

        minValue = min;
        maxValue = max;

        coordinateMapper.setClipX(true);

        setPreferredSize(new Dimension(300, 40));
        setFont(new Font(UIUtil.getFontName(), Font.PLAIN, UIUtil.DEFAULT_FONT_SIZE));

        addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                dragging = true;
                if (minOffset != -1) {
                    float min = coordinateMapper.pixToX(e.getX());
                    // A min drag past the current max is ignored, so the thumbs cannot cross while
                    // dragging.
                    if (min <= maxValue) {
                        setMinValue(min);
                    }
                } else if (maxOffset != -1) {
                    float max = coordinateMapper.pixToX(e.getX());
                    if (max >= minValue) setMaxValue(max);
                }
                dragging = false;
            }

            public void mouseMoved(MouseEvent e) {
                // The thumb shapes come from the last paint, so hit testing matches what is on
                // screen.
                if (minThumb.contains(e.getPoint())) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else if (maxThumb.contains(e.getPoint())) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        });

        addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                minOffset = -1;
                maxOffset = -1;
                // The min thumb is tested first, so it wins where the two shapes overlap.
                if (minThumb.contains(e.getPoint())) {
                    minOffset = coordinateMapper.xToPix(minValue) - e.getX();
                } else if (maxThumb.contains(e.getPoint())) {
                    maxOffset = coordinateMapper.xToPix(maxValue) - e.getX();
                }
            }

            public void mouseReleased(MouseEvent e) {

                // Setters can put min above max, for example from typed text, so the bounds are
                // swapped here: min 7 and max 3 become min 3 and max 7.
                if (RangeSlider.this.isMinGreaterThanMax()) {
                    float tmp = RangeSlider.this.minValue;
                    RangeSlider.this.setMinValue(RangeSlider.this.maxValue);
                    RangeSlider.this.setMaxValue(tmp);
                }
                minOffset = -1;
                maxOffset = -1;
                setCursor(Cursor.getDefaultCursor());
            }
        });
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public boolean isMinGreaterThanMax() {
        return minValue > maxValue;
    }

    public void setMaxValue(float maxValue) {
        float old = this.maxValue;
        this.maxValue = maxValue;
        repaint();
        // Component.firePropertyChange sends no event when the old and new floats are equal.
        firePropertyChange("maxValue", old, maxValue);
    }

    public void setMinValue(float minValue) {
        float old = this.minValue;
        this.minValue = minValue;
        repaint();
        firePropertyChange("minValue", old, minValue);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        int thumbWidth = 8;
        // With a thumb width of 8, the gutter is 14 px on each side, so a 300 px wide panel gets a
        // 272 px track.
        int gutter = thumbWidth + 6;
        int cw = getWidth() - gutter * 2;

        coordinateMapper.setLeftGutter(gutter);
        coordinateMapper.setRightGutter(gutter);
        coordinateMapper.setXPixelScale(getWidth());

        // Draw the track
        int fontHeight = g.getFontMetrics().getHeight();
        // The track top leaves room below for the track, a 4 px margin and one line of label text;
        // at a height of 40 with a 16 px font it is 14.
        int yTop = getHeight() - 4 - trackHeight - fontHeight;
        // The track lines are drawn relative to the gutter and the track top, then the origin is
        // moved back before the band and the labels are drawn.
        g.translate(gutter, yTop);

        g.setColor(shadowColor);
        g.drawLine(0, 0, cw - 1, 0);
        g.drawLine(0, 1, 0, 2);

        g.setColor(highlightColor);
        g.drawLine(0, 3, cw, 3);
        g.drawLine(cw, 0, cw, 3);

        g.setColor(Color.BLACK);
        g.drawLine(1, 1, cw - 2, 1);

        float minPix = coordinateMapper.xToPix(minValue);
        float maxPix = coordinateMapper.xToPix(maxValue);

        g.setColor(Color.DARK_GRAY);

        Graphics2D g2 = (Graphics2D) g;
        g.translate(-gutter, -yTop);

        g2.fill(new Rectangle2D.Float(minPix, yTop, maxPix - minPix, trackHeight));

        g.setColor(Color.BLACK);

        String minString = Formatter.format(coordinateMapper.getXMin());
        String maxString = Formatter.format(coordinateMapper.getXMax());

        // The min label starts where the mapper places the range minimum, and the max label is
        // right-aligned to the end of the track.
        g.drawString(minString, (int) coordinateMapper.xToPix(coordinateMapper.getXMin()), yTop + trackHeight + fontHeight);
        g.drawString(maxString, gutter + cw - g.getFontMetrics().stringWidth(maxString), yTop + trackHeight + fontHeight);

        // Draw the thumbs
        minThumb = drawThumb(g2, minPix - thumbWidth, yTop - 2, thumbWidth);
        // The min thumb sits just left of minPix and the max thumb just right of maxPix, so the
        // two thumbs frame the band.
        maxThumb = drawThumb(g2, maxPix, yTop - 2, thumbWidth);

    }

    private Shape drawThumb(Graphics2D g2, float x, float y, int width) {
        // The thumb starts 2 px above the track and ends at its bottom edge.
        Ellipse2D.Float thumbShape = new Ellipse2D.Float(x, y, width, trackHeight + 2);
        g2.setColor(highlightColor);
        g2.fill(thumbShape);
        g2.setColor(Color.BLACK);
        g2.draw(thumbShape);
        return thumbShape;
    }

    public boolean isDragging() {
        return dragging;
    }
}
