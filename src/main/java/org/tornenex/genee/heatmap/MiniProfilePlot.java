/*
 * Draws one dataset row as a small line or filled profile inside a box whose size is given by
 * setSize, which must be called first or the box is zero-sized. draw scans the row for its
 * smallest and largest non-NaN values and stores them, with a pixels-per-unit scale, in fields
 * that yToPix reads. _draw then builds a path with one point per non-NaN column. In filled mode
 * the path is closed down to the zero line and filled, otherwise it is only stroked.
 */
package org.tornenex.genee.heatmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.Dataset;

public class MiniProfilePlot
{
    /**
     * Pixels left empty below and above the plot.
     */
    private int   bottomGutter = 1;
    private boolean filled = true;
    private GeneralPath generalPath = new GeneralPath();
    private int   height;
    private int   width;
    private int   topGutter = 1;
    private float ymax;
    private float ymin;
    private float yPixPerUnit;

    public void draw(Graphics2D g, Dataset dataset, int rowIndex, Color color)
    {
        Color oldColor = g.getColor();

        // Find the value range of the row
        float        d;
        // If every value is NaN, ymax stays below ymin, and the scale below becomes 0.
        this.ymax = -Float.MAX_VALUE;
        this.ymin = Float.MAX_VALUE;
        int  columns = dataset.getColumnCount();
        for (int j = 0; j < columns; j++)
        {
            d = dataset.getValue(rowIndex, j);

            if (!Float.isNaN(d))
            {
                this.ymax = (d > this.ymax) ? d : this.ymax;
                this.ymin = (d < this.ymin) ? d : this.ymin;
            }
        }

        // In filled mode an all-positive row keeps 0 as its bottom so the fill reaches the
        // baseline; an all-negative row is not extended up to 0.
        if (filled && (this.ymin > 0))
        {
            this.ymin = 0;
        }

        // With height 20, the usable span is 20 - 1 - 1 - 1 = 17 pixels, and a range of 0 to 34
        // gives 0.5 pixels per unit; a flat row gives 0.
        yPixPerUnit = (this.ymax > this.ymin) ? Math.max(this.height - this.bottomGutter - this.topGutter - 1, 1) /
                (this.ymax - this.ymin) : 0; // pixels per data unit
        g.addRenderingHints(UIUtil.RENDERING_HINTS);
        g.setColor(color);

        _draw(g, dataset, rowIndex);

        g.setColor(oldColor);
    }

    public boolean isFilled()
    {
        return this.filled;
    }

    public void setFilled(boolean filled)
    {
        this.filled = filled;
    }
    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    private void _draw(Graphics2D g, Dataset dataset, int rowIndex)
    {
        // Horizontal step between points. The value of column index is plotted at index times
        // the step.
        float w = (float) this.width / (float) (dataset.getColumnCount() - 1);

        generalPath.reset();
        
        float xpix = 0;
        boolean started = false;
        for (int index = 0, size = dataset.getColumnCount(); index < size; index++)
        {
            float value = dataset.getValue(rowIndex, index);
            if (Float.isNaN(value))
            {
                continue;
            }
            xpix = index * w;
            float ypix  = yToPix(value);
            if (started)
            {
                generalPath.lineTo(xpix, ypix);
            }
            else
            {
                generalPath.moveTo(xpix, ypix);
                started = true;
            }
        }
        // The path runs down to y 0 under the last plotted point and then back to x 0, closing the
        // shape for the fill.
        if (filled && started)
        {
            float zero = yToPix(0);
            generalPath.lineTo(xpix, zero);
            generalPath.lineTo(0, zero);
            g.fill(generalPath);
        }
        else
        {
            g.draw(generalPath);
        }
    }

    private float yToPix(float y)
    {
        // ymax maps to topGutter and each unit lower moves yPixPerUnit pixels down; with scale 0.5
        // and ymax 34, the value 34 maps to 1 and 0 maps to 18.
        return -this.yPixPerUnit * y + (this.ymax * this.yPixPerUnit + this.topGutter);
    }
}
