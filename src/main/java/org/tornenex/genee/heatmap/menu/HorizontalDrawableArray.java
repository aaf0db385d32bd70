/*
 * Lays several Drawable objects side by side as one Drawable. The constructor measures every child
 * once and fixes the layout, and draw places each child at the running sum of the earlier widths,
 * so later size changes in a child are not reflected.
 */
package org.tornenex.genee.heatmap.menu;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Collection;

import org.tornenex.genee.gui.Drawable;

public class HorizontalDrawableArray implements Drawable {

        Drawable[] array;
        Dimension[] sizes;
        Dimension fullSize;

        public HorizontalDrawableArray(Collection<Drawable> drawables) {
            this(drawables.toArray(new Drawable[0]));
        }


        public HorizontalDrawableArray(Drawable... array) {
            this.array = array;

            // Width is the sum of the child widths and height is the tallest child, so children of
            // 10x20 and 30x5 give a total of 40x20.
            fullSize = new Dimension();
            sizes = new Dimension[array.length];
            for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
                if (array[i] != null) {
                    Dimension size = array[i].getDrawableSize();
                    sizes[i] = new Dimension(size);
                    fullSize.width += size.width;
                    fullSize.height = Math.max(fullSize.height, size.height);
                } else {
                    // A null child gets a zero size, so it adds no width and is skipped when
                    // drawing.
                    sizes[i] = new Dimension();
                }
            }

            // Every slot is stretched to the full height, so the 10x20 and 30x5 children both get
            // slots 20 tall.
            for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
                sizes[i].height = fullSize.height;
            }
        }


        @Override
        public void draw(Graphics g, Rectangle clip) {
            Graphics2D g2 = (Graphics2D) g;
            AffineTransform saved = g2.getTransform();
            int tx = 0;
            for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
                if (array[i] != null) {
                    // Resetting to the saved transform before each translate keeps a child's own
                    // transform changes from shifting the next child.
                    g2.setTransform(saved);
                    g.translate(tx, 0);
                    array[i].draw(g, new Rectangle(sizes[i]));
                    tx += sizes[i].width;
                }
            }
            g2.setTransform(saved);
        }

        public Drawable[] getArray() {
            return array;
        }


        @Override
        public Dimension getDrawableSize() {
            return fullSize;
        }
    }
