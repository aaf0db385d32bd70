/*
 * Draws a color scheme's legend: an optional title, a horizontal color bar and value labels under
 * it. It serves as a Swing component, where paintComponent clamps the width and calls draw, and as
 * a Drawable, where callers pass their own clip to draw and size it with getDrawableSize. The font
 * size, title visibility and custom drawable size are the only state; the colors, fractions and
 * range are read from the scheme on every draw, so the legend follows scheme changes on the next
 * repaint.
 */
package org.tornenex.genee.heatmap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;

public class HeatMapColorSchemeLegend extends JComponent implements Drawable {

    private static final int DEFAULT_IMAGE_WIDTH = 400;
    private static final int DEFAULT_MAX_WIDTH = 500;
    private static final int DEFAULT_MIN_WIDTH_GLOBAL_SCHEME = 200;
    private static final int DEFAULT_MIN_WIDTH_RELATIVE_SCHEME = 120;

    private HeatMapColorScheme colorScheme;
    private boolean scalingStringVisible = true;

    /**
     * -1 means unset; draw then uses a 10-point font.
     */
    private int fontSize = -1;

    /**
     * When null, getDrawableSize falls back to a 400 by 50 default.
     */
    private Dimension customDrawableSize;

    HeatMapColorSchemeLegend(HeatMapColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * Only clip.width is read. Values come from the scheme as fraction * (max - min) + min, and
     * the graphics transform is restored at the end, so the caller's origin is unchanged.
     */
    public void draw(Graphics g, Rectangle clip) {

        float[] fractions = colorScheme.getFractions();
        int imageHeight = 10;
        boolean isPaint = (imageHeight == 0);

        int fontSize = (this.fontSize != -1) ? this.fontSize : 10;

        g.setFont(new Font(UIUtil.getFontName(), Font.PLAIN, fontSize));
        Color[] colors = colorScheme.getColors();
        float min = colorScheme.getMin();
        float span = colorScheme.getMax() - min;

        Graphics2D g2 = (Graphics2D) g;
        g2.addRenderingHints(UIUtil.RENDERING_HINTS);
        g2.setPaint(Color.BLACK);

        FontMetrics fontMetrics = g.getFontMetrics();

        // The rightmost label is right-aligned at the bar's end, so the bar is narrowed by that
        // label's width plus one pixel to keep it inside the clip. For example, a clip 400 wide
        // and a label 20 wide give a bar 379 wide.
        String lastTick = Formatter.format(fractions[fractions.length - 1] * span + min);

        int imageWidth = clip.width - (fontMetrics.stringWidth(lastTick)) - 1;

        int ascent = fontMetrics.getAscent();
        AffineTransform t = g2.getTransform();

        int topTextY = 1;

        // The scheme name is centered over the bar, and topTextY moves down by one text line so
        // the bar sits below the name; without a name the bar starts one pixel down.
        if (scalingStringVisible) {
            String scalingString = colorScheme.getName();
            int sWidth = fontMetrics.stringWidth(scalingString);
            g2.drawString(scalingString, imageWidth / 2 - sWidth / 2, ascent);
            topTextY = fontMetrics.getHeight();
        }

        g2.translate(0, topTextY);

        // LinearGradientPaint throws IllegalArgumentException unless there are as many fractions
        // as colors and the fractions rise strictly within [0,1].
        g2.setPaint(colorScheme.isDiscrete() ? DiscreteColorSupplier.createPaint(imageWidth, fractions, colors) : new LinearGradientPaint(0, 0, imageWidth, 0, fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE));
        g.fillRect(0, 0, imageWidth, imageHeight);
        g2.setPaint(Color.BLACK);
        g.drawRect(0, 0, imageWidth, imageHeight);
        if (!isPaint) {
            g2.translate(0, imageHeight);
        }
        else {
            g2.translate(0, -topTextY);
        }

        // Row min-max schemes show the words "row min" and "row max" at the first and last anchors
        // instead of numbers. The right label is clamped to the bar's end and then right-aligned.
        if (colorScheme.isRelative() && colorScheme.getRowScalingMode() == HeatMapColorScheme.ROW_MIN_MAX) {
            int xpix = (int) (fractions[0] * imageWidth);
            g.drawString("row min", xpix, ascent);
            xpix = (int) (fractions[fractions.length - 1] * imageWidth);
            if (xpix > imageWidth) {
                xpix = imageWidth;
            }
            g.drawString("row max", xpix - g.getFontMetrics().stringWidth("row max"), ascent);
        }
        else {

            int[] indices = IOUtil.seqInt(colors.length);
            if (isPaint) {
                indices = new int[] { 0, indices.length - 1 };
            }

            // There is one label per anchor color at x = fraction * barWidth. For example, with
            // min -2, max 2 and fraction 0.25 on a 379-pixel bar, the label reads the formatted -1
            // at x 94. The last label is shifted left by its own width so it ends inside the bar.
            for (int i = 0; i < indices.length; i++) {
                int colorIndex = indices[i];
                float value = fractions[colorIndex] * span + min;
                String tick = Formatter.format(value);
                int xpix = (int) (fractions[colorIndex] * imageWidth);

                if (i == indices.length - 1) {
                    xpix = xpix - g2.getFontMetrics().stringWidth(tick) - 1;
                }
                g.drawString(tick, xpix, ascent);
            }
        }
        g2.setTransform(t);

    }

    public Dimension getDrawableSize() {
        if (customDrawableSize != null) {
            return customDrawableSize;
        }
        else {
            return new Dimension(DEFAULT_IMAGE_WIDTH, 50);
        }
    }

    public Dimension getPreferredSize() {

        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        else {
            return new Dimension(DEFAULT_IMAGE_WIDTH, 16);
        }
    }

    public boolean isDrawableSizeSet() {
        return customDrawableSize != null;
    }

    public void setCustomDrawableSize(Dimension customDrawableSize) {
        this.customDrawableSize = customDrawableSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        revalidate();
        repaint();
    }

    /**
     * Only stores the flag; the title appears or disappears on the next paint.
     */
    public void setScalingStringVisible(boolean scalingStringVisible) {
        this.scalingStringVisible = scalingStringVisible;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Keeps the width between 500 at most and 200 at least, or 120 at least for relative
        // schemes, whose labels are the two short words.
        int width = isPreferredSizeSet() ? getWidth() : getVisibleRect().width;
        if (width > DEFAULT_MAX_WIDTH) {
            width = DEFAULT_MAX_WIDTH;
        }
        else {
            if (!colorScheme.isRelative() && width < DEFAULT_MIN_WIDTH_GLOBAL_SCHEME) {
                width = DEFAULT_MIN_WIDTH_GLOBAL_SCHEME;
            }
            else if (colorScheme.isRelative() && width < DEFAULT_MIN_WIDTH_RELATIVE_SCHEME) {
                width = DEFAULT_MIN_WIDTH_RELATIVE_SCHEME;
            }
        }

        Rectangle clip = new Rectangle();
        clip.width = width;
        draw(g, clip);
    }
}
