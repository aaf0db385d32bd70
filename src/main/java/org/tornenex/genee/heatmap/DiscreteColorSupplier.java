/*
 * Maps a float value to one of a set of colors by scaling it from the min to max range into 0..1
 * and picking the band it falls into. colors and fractions are parallel arrays, where fractions
 * holds each band's ascending start in 0..1. setPaint replaces both arrays together, and the
 * constructor gives the default palette evenly spaced starts. Static helpers build evenly spaced
 * fractions, a 64-color blue-cyan-yellow-red palette, and a 16-pixel-high strip painting each band
 * in its color.
 */
package org.tornenex.genee.heatmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class DiscreteColorSupplier implements ColorSupplier
{
    // default blue-to-red palette
    private Color[] colors = new Color[] { new Color(0x45, 0x00, 0xAD), new Color(0x27, 0x00, 0xD1),
            new Color(0x6B, 0x58, 0xEF), new Color(0x88, 0x88, 0xFF), new Color(0xC7, 0xC1, 0xFF),
            new Color(0xD5, 0xD5, 0xFF), new Color(0xFF, 0xC0, 0xE5), new Color(0xFF, 0x89, 0x89),
            new Color(0xFF, 0x70, 0x80), new Color(0xFF, 0x5A, 0x5A),
            new Color(0xEF, 0x40, 0x40), new Color(0xD6, 0x0C, 0x00), };

    private float min;
    private float max;
    /**
     * With the 12 default colors these are 0, 1/12, 2/12 and so on up to 11/12.
     */
    private float[] fractions;

    /**
     * Same computation as createFractions, applied to the default palette.
     */
    public DiscreteColorSupplier()
    {
        fractions = new float[colors.length];
        float step = 1f/colors.length;
        float fraction = 0f;
        for (int i=0; i<colors.length; i++)
        {
            fractions[i] = fraction;
            fraction += step;
        }
    }

    @Override
    public Color getColor(int rowIndex, int columnIndex, float value)
    {
        float min = this.min;
        float max = this.max;

        Color[] colors = this.colors;
        // Values at or beyond the range ends take the end colors; when min equals max every value
        // returns here, so the scaling below never sees an empty range.
        if (value <= min) return colors[0];
        if (value >= max) return colors[colors.length-1];

        float fraction = WorldCoordinateMapper.linearScale(value, min, max, 0, 1f);

        return colors[getIndexForFraction(fraction)];
    }

    /**
     * Components are floats in 0..1, not 0..255 integers.
     */
    private static Color createColor(double r, double g, double b)
    {
        return new Color((float)r,(float)g,(float)b);
    }

    @Override
    public Color[] getColors()
    {
        return colors;
    }
    @Override
    public float[] getFractions()
    {
        return fractions;
    }
    @Override
    public float getMax()
    {
        return max;
    }
    @Override
    public float getMin()
    {
        return min;
    }
    @Override
    public boolean isDiscrete()
    {
        return true;
    }
    @Override
    public void setMax(float max)
    {
        this.max = max;
    }
    @Override
    public void setMin(float min)
    {
        this.min = min;
    }
    @Override
    public void setPaint(float[] fractions, Color[] colors)
    {
        this.colors = colors;
        this.fractions = fractions;
    }

    /**
     * With fractions 0, 0.25, 0.5, 0.75, f = 0.3 fails the test for i = 0 (0.3 > 0.25), then
     * passes for i = 1, returning 1. An f exactly on a band start such as 0.5 matches the lower
     * band (1) because the right edge is inclusive, and any f of 0.75 or more returns 3.
     */
    private int getIndexForFraction(float f)
    {
        if (f <= fractions[0]) return 0;
        if (f >= fractions[fractions.length-1]) return fractions.length-1;

        for (int i=0; i<fractions.length-1; i++)
        {
            float left = fractions[i];
            float right = fractions[i+1];
            if (f > left && f <= right) return i;
        }
        // Reached for NaN or for fractions not in ascending order, since every comparison above
        // then fails.
        return fractions.length-1;
    }

    public static float[] createFractions(Color[] colors)
    {
        float[] fractions = new float[colors.length];
        // With n colors the starts are 0, 1/n, 2/n and so on; the last band starts at (n-1)/n and
        // reaches 1.
        float step = 1f/colors.length;
        float fraction = 0f;
        for (int i=0; i<colors.length; i++)
        {
            fractions[i] = fraction;
            fraction += step;
        }
        return fractions;
    }

    /**
     * 64 colors: 8 darkening-to-full blues, 16 steps adding green, 15 trading blue for red,
     * yellow, 15 steps removing green, full red, and 8 darkening reds.
     */
    public static Color[] createJetColors()
    {
        return new Color[]
                {
                        createColor(0,0,0.5625),
                        createColor(0,0,0.625),
                        createColor(0,0,0.6875),
                        createColor(0,0,0.75),
                        createColor(0,0,0.8125),
                        createColor(0,0,0.875),
                        createColor(0,0,0.9375),
                        createColor(0,0,1),
                        createColor(0,0.0625,1),
                        createColor(0,0.125,1),
                        createColor(0,0.1875,1),
                        createColor(0,0.25,1),
                        createColor(0,0.3125,1),
                        createColor(0,0.375,1),
                        createColor(0,0.4375,1),
                        createColor(0,0.5,1),
                        createColor(0,0.5625,1),
                        createColor(0,0.625,1),
                        createColor(0,0.6875,1),
                        createColor(0,0.75,1),
                        createColor(0,0.8125,1),
                        createColor(0,0.875,1),
                        createColor(0,0.9375,1),
                        createColor(0,1,1),
                        createColor(0.0625,1,0.9375),
                        createColor(0.125,1,0.875),
                        createColor(0.1875,1,0.8125),
                        createColor(0.25,1,0.75),
                        createColor(0.3125,1,0.6875),
                        createColor(0.375,1,0.625),
                        createColor(0.4375,1,0.5625),
                        createColor(0.5,1,0.5),
                        createColor(0.5625,1,0.4375),
                        createColor(0.625,1,0.375),
                        createColor(0.6875,1,0.3125),
                        createColor(0.75,1,0.25),
                        createColor(0.8125,1,0.1875),
                        createColor(0.875,1,0.125),
                        createColor(0.9375,1,0.0625),
                        createColor(1,1,0),
                        createColor(1,0.9375,0),
                        createColor(1,0.875,0),
                        createColor(1,0.8125,0),
                        createColor(1,0.75,0),
                        createColor(1,0.6875,0),
                        createColor(1,0.625,0),
                        createColor(1,0.5625,0),
                        createColor(1,0.5,0),
                        createColor(1,0.4375,0),
                        createColor(1,0.375,0),
                        createColor(1,0.3125,0),
                        createColor(1,0.25,0),
                        createColor(1,0.1875,0),
                        createColor(1,0.125,0),
                        createColor(1,0.0625,0),
                        createColor(1,0,0),
                        createColor(0.9375,0,0),
                        createColor(0.875,0,0),
                        createColor(0.8125,0,0),
                        createColor(0.75,0,0),
                        createColor(0.6875,0,0),
                        createColor(0.625,0,0),
                        createColor(0.5625,0,0),
                        createColor(0.5,0,0)
                };
    }

    /**
     * Each band i spans fractions[i]*width to fractions[i+1]*width in colors[i], and the final
     * band runs to the full width; for example, width 100 with fractions 0 and 0.5 fills 0..50
     * with the first color and 50..100 with the second.
     */
    public static TexturePaint createPaint(int width, float[] fractions, Color[] colors)
    {
        int imageWidth = width;

        BufferedImage tmp = new BufferedImage(imageWidth, 16, BufferedImage.TYPE_INT_ARGB);

        Graphics2D tmpGraphics = tmp.createGraphics();

        for (int i=0; i<fractions.length-1; i++)
        {
            float x = fractions[i]*width;
            float x2 = fractions[i+1]*width;
            float rectWidth = x2 - x;
            tmpGraphics.setColor(colors[i]);
            tmpGraphics.fill(new Rectangle2D.Float(x, 0, rectWidth, 16));
        }
        {
            float x = fractions[fractions.length-1]*width;
            float x2 = width;
            float rectWidth = x2 - x;
            tmpGraphics.setColor(colors[colors.length-1]);
            tmpGraphics.fill(new Rectangle2D.Float(x, 0, rectWidth, 16));
        }

        tmpGraphics.dispose();

        return new TexturePaint(tmp, new Rectangle2D.Float(0, 0, imageWidth, 16));
    }

    /**
     * Sets up a mapper with zero gutters and a pixel scale of 1 over min..max, and returns its
     * pixel result for value as the fraction.
     */
    public static float getFractionForValue(float value, float min, float max)
    {
        CoordinateMapper cm = new WorldCoordinateMapper();
        cm.setLeftGutter(0f);
        cm.setRightGutter(0f);
        cm.setXMax(max);
        cm.setXMin(min);
        cm.setXPixelScale(1f);
        return cm.xToPix(value);
    }
}
