/*
 * Maps values to colors by sampling a gradient of 256 pixels. setPaint builds a
 * LinearGradientPaint from the fractions and colors and paints it once into a 256 by 1 image.
 * getColor scales the value linearly between min and max to a pixel index from 0 to 255 and
 * returns that pixel's color. The default gradient runs blue, white, red, and min and max both
 * stay 0 until set.
 */
package org.tornenex.genee.heatmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.image.BufferedImage;

public class MultiGradientColorSupplier implements ColorSupplier
{
    private BufferedImage bi;
    private LinearGradientPaint paint;
    private float min;
    private float max;

    public MultiGradientColorSupplier() { this.setPaint(new float[] {0, .5f, 1}, new Color[] {Color.BLUE, Color.WHITE, Color.RED}); }

    public Color getColor(int row, int column, float value)
    {
        int colorIndex = 0;
        float min = this.min;
        float max = this.max;
        if (value <= min)
        {
            colorIndex = 0;
        }
        else if (value >= max)
        {
            colorIndex = 255;
        }
        else
        {
            // With min -1 and max 1 the unit is 127.5, so 0 maps to index 127 and 0.5 maps to
            // floor(63.75 + 127.5) = 191.
            float unit = 255 / (max - min);
            colorIndex = (int) Math.floor(unit * value + -min * unit);
        }

        // An index outside the image is reported again with min, max and value in the message.
        try {
        return new Color(bi.getRGB(colorIndex, 0));
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw new RuntimeException(colorIndex + " out of bounds. Min: " + min + ", max: " + max + ", value: " + value);
        }
    }

    public Color[] getColors() { return paint.getColors(); }

    public float[] getFractions() { return paint.getFractions(); }


    public float getMax()
    {
        return max;
    }

    public float getMin()
    {
        return min;
    }

    public boolean isDiscrete() { return false; }

    public void setMax(float max)
    {
        this.max = max;
    }

    public void setMin(float min)
    {
        this.min = min;
    }

    public void setPaint(float[] fractions, Color[] colors)
    {
        // With fewer than two colors the current paint and image are kept.
        if (colors.length < 2) { return; }
        // LinearGradientPaint needs strictly increasing fractions
        for (int i = 1; i < fractions.length; i++)
        {
            // The caller's array is changed in place. Repeated equal fractions each step one float
            // above the previous one, capped at 1; repeated stops at 1 then step one float below
            // the next one, so the sequence becomes strictly increasing.
            if (fractions[i] == fractions[i - 1]) fractions[i] = Math.min(1f, Math.nextUp(fractions[i - 1]));
        }
        for (int i = fractions.length - 2; i >= 0; i--)
        {
            if (fractions[i] >= fractions[i + 1]) fractions[i] = Math.nextDown(fractions[i + 1]);
        }
        // The gradient spans x 0 to 256, so each of the 256 pixels takes one sample of it.
        paint = new LinearGradientPaint(0, 0, 256, 0, fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);

        // The lookup image is rebuilt on each call so getColor always reads the current paint.
        bi = new BufferedImage(256, 1, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = bi.createGraphics();
        g.setPaint(paint);
        g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        g.dispose();
    }
}
