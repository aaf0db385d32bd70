/*
 * Stacks several Drawable objects top to bottom as one Drawable, measuring each child once in the
 * constructor. Subclasses can override beforeDraw and afterDraw to paint around the stack, and
 * both hooks receive the caller's clip rectangle.
 */
package org.tornenex.genee.heatmap.menu;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Collection;

import org.tornenex.genee.gui.Drawable;

public class VerticalDrawableArray implements Drawable {

    private Drawable[] array;
    private Dimension[] sizes;
    private Dimension drawableSize;

    public VerticalDrawableArray(Collection<Drawable> drawables) {
        this(drawables.toArray(new Drawable[0]));
    }


    public VerticalDrawableArray(Drawable... array) {
        this.array = array;

        drawableSize = new Dimension();
        sizes = new Dimension[array.length];
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            if (array[i] != null) {
                Dimension size = array[i].getDrawableSize();
                // Width is the widest child and height is the sum, so children of 50x10 and 20x30
                // give a total of 50x40.
                drawableSize.width = Math.max(drawableSize.width, size.width);
                drawableSize.height += size.height;
                sizes[i] = new Dimension(size);
            } else {
                // A null child gets a zero size and is skipped when drawing.
                sizes[i] = new Dimension();
            }
        }

        // Every slot is widened to the full width, so both of those children are drawn in slots 50
        // wide.
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            sizes[i].width = drawableSize.width;
        }

    }

    protected void afterDraw(Graphics g, Rectangle size) {
    }

    protected void beforeDraw(Graphics g, Rectangle size) {
    }


    @Override
    public void draw(Graphics g, Rectangle clip) {
        beforeDraw(g, clip);

        Graphics2D g2 = (Graphics2D) g;
        AffineTransform saved = g2.getTransform();
        int ty = 0;
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            if (array[i] != null) {
                // Restoring the saved transform before each translate keeps one child's transform
                // changes from offsetting the next child.
                g2.setTransform(saved);
                g.translate(0, ty);
                array[i].draw(g, new Rectangle(sizes[i]));
                ty += sizes[i].height;
            }
        }
        g2.setTransform(saved);

        // Called after the transform is restored, so the hook draws in the caller's coordinates.
        afterDraw(g2, clip);
    }

    @Override
    public Dimension getDrawableSize() {
        return drawableSize;
    }
}
