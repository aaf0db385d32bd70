package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * Wraps a Swing component for drawing.
 * <p/>
 * Perform an PRINT all within the same method, @see print.
 * <p/>
 * Sets the component background to backgroundColor (white by default) before rendering and resets the background after rendering.
 * If a Component MUST be rendered transparently, set backgroundColor to null.
 * <p/>
 */
public class DrawableWrapper implements Drawable {
    private boolean forcePrintAtPreferredSize;

    protected Component c;
    private Color backgroundColor;
    private Dimension drawableSizeSpecified;


    /**
     * ctor
     * Uses a white background and forcePrintAtPreferredSize set to false.
     *
     * @param c
     */
    public DrawableWrapper(Component c) {
        this(c, false);
    }

    /**
     * ctor
     * @param c JComponent to be wrapped
     * @param forcePrintAtPreferredSize flag passed along when the component is printed.
     */
    public DrawableWrapper(Component c, boolean forcePrintAtPreferredSize) {
        this(c, forcePrintAtPreferredSize, Color.WHITE);
    }


    /**
     * backgroundColor may be null, which leaves the component transparent; a null component throws
     * at once.
     */
    public DrawableWrapper(Component c, boolean forcePrintAtPreferredSize, Color backgroundColor) {
        if (c == null) {
            throw new NullPointerException("Component is null.");
        }

        this.c = c;
        this.backgroundColor = backgroundColor;
        this.forcePrintAtPreferredSize = forcePrintAtPreferredSize;
    }

    /**
     * The copy shares the same component, so changes to it show in both wrappers. The copy is
     * always a plain DrawableWrapper, even when this is a subclass, so overridden beforeDraw and
     * afterDraw hooks are not carried over.
     */
    public DrawableWrapper copy() {
        DrawableWrapper wrapper = new DrawableWrapper(c, forcePrintAtPreferredSize);
        wrapper.drawableSizeSpecified = this.drawableSizeSpecified;
        wrapper.backgroundColor = this.backgroundColor;
        return wrapper;
    }


    /**
     * Draw to a Graphics object associated with a component or an image.
     *
     * @param g    Graphics
     * @param clip Rectangle that defines what portion of the item to draw.
     * The origin of the item is the origin of this rectangle.
     * The boundaries of the clipped area are all offset by a factor of -origin.x and -origin.y.
     * This usage pattern supports both printing and drawing to an image.
     * If clip is null, this method draws the entire item.
     */
    public void draw(Graphics g, Rectangle clip) {
        beforeDraw(g, clip);

        // The old background is saved only for a non-null backgroundColor. With a null one, the
        // component background is set to null and left that way after drawing.
        Color defaultBackgroundColor = null;
        if (backgroundColor != null) {
            defaultBackgroundColor = c.getBackground();
        }
        c.setBackground(backgroundColor);

        Shape defaultClip = g.getClip();
        Graphics2D g2 = (Graphics2D) g;
        AffineTransform defaultTransform = g2.getTransform();
        // Translating by minus the clip origin makes the clip's top-left corner land at 0,0. A
        // clip at (0, 800) then draws the part of the item starting 800 pixels down. The clip is
        // set after the translation, so it is read in the shifted coordinates.
        if (clip != null) {
            //accommodate large images / multiple print pages
            g2.translate(-clip.x, -clip.y);
            g2.setClip(clip);
        }

        // A component that is itself Drawable gets the clip passed through. Any other component is
        // printed through AWT.
        if (c instanceof Drawable) {
            Drawable d = (Drawable) c;
            d.draw(g, clip);
        } else {
            print(c, g, forcePrintAtPreferredSize);
        }

        g2.setTransform(defaultTransform);
        g.setClip(defaultClip);


        // The background is put back before afterDraw, so hooks see the component as it was before
        // draw.
        if (backgroundColor != null) {
            c.setBackground(defaultBackgroundColor);
        }
        afterDraw(g, clip);
    }

    /**
     * Returns the Drawable object that should be invoked when drawing this item.
     * Override this method in a subclass to return an alternate Drawable.
     *
     * @return Drawable.
     */
    public Drawable getDrawable() {
        return this;
    }

    /**
     * gets the size drawn by this wrapper: the specified size if set, otherwise the drawable size
     * of the component if it is Drawable, otherwise its preferred size.
     *
     * @return Dimension containing width, height
     */
    public Dimension getDrawableSize() {
        // The specified size wins over the component's own size. It is returned as the stored
        // instance, so a caller that changes it changes this wrapper's size.
        if (drawableSizeSpecified != null) {
            return drawableSizeSpecified;
        } else {
            return (c instanceof Drawable) ? ((Drawable) c).getDrawableSize() : c.getPreferredSize();
        }
    }

    public Dimension getPreferredSize() {
        return c.getPreferredSize();
    }

    /**
     * Sets a new Component to be drawn.
     * @param c a new Component to be drawn
     */
    public void setComponent(JComponent c) {
        this.c = c;
    }

    public void setDrawableSizeSpecified(Dimension d) {
        drawableSizeSpecified = d;
    }

    /**
     * Sets the preferred size of the component held in this wrapper.
     * Modifies the state of the wrapped JComponent.
     * Used by clients to force the specified dimension during draw.
     * @param preferredSize a new size to assign as the component preferred size
     */
    public void setPreferredSize(Dimension preferredSize) {
        c.setPreferredSize(preferredSize);
    }

    /**
     * Called after draw
     * Override as needed by clients
     * @param g Graphics
     * @param clip Rectangle that defines what portion of the item to draw.
     */
    protected void afterDraw(Graphics g, Rectangle clip) {
    }

    /**
     * Called before draw
     * Override as needed by clients
     * @param g Graphics
     * @param clip Rectangle that defines what portion of the item to draw.
     */
    protected void beforeDraw(Graphics g, Rectangle clip) {
    }

    /**
     * Simulates the process of drawing a component.  Sets up the size and visibility such that the
     * component can be "drawn" to a Graphics object via Component.paint(Graphics g).
     *
     * @param c
     * @param prefSize
     */
    public static void setPropsToPrint(Component c, Dimension prefSize) {
        setPropsToPrint(c, prefSize, null);
    }

    /**
     * @param c
     * @param prefSize
     * @param clip     null or specified by other clients
     */
    public static void setPropsToPrint(Component c, Dimension prefSize, Rectangle clip) {

        Rectangle bounds;
        if (clip == null) {
            bounds = new Rectangle(prefSize);
        } else {
            bounds = new Rectangle(clip.width, clip.height);
        }

        // A component that is not on screen has no native peer. addNotify and setVisible make it
        // displayable so that validate can lay out its children before it is painted.
        if (c.isShowing()) {
            c.setSize(prefSize);
            c.setBounds(bounds);
        } else {
            c.setBounds(bounds);
            c.addNotify();
            c.setVisible(true);
        }
        // invalidate then validate forces a fresh layout at the new bounds.
        c.invalidate();
        c.validate();
    }

    private static void print(Component comp, Graphics g, boolean forcePrintAtPreferredSize) {
        // A detached or hidden component is laid out at its preferred size just for this print.
        // Only its size is restored afterwards; the bounds location and visibility set for
        // printing remain.
        if (comp.getParent() == null || !comp.isShowing()) {
            Dimension oldSize = comp.getSize();
            setPropsToPrint(comp, comp.getPreferredSize());
            comp.print(g);
            comp.setSize(oldSize);
        } else {
            comp.print(g);
        }
    }

}
