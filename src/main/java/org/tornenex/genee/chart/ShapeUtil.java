/*
 * Builds the point shapes used by chart renderers and legends. Each factory draws inside a
 * size-by-size box anchored at the origin, with y growing downward as in Java2D. getShape picks
 * one of seven filled shapes by index. The minus, plus and X paths are open line paths that
 * getShape does not return.
 */
package org.tornenex.genee.chart;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Returns a Shape object, based on the given index and size.
 */
public class ShapeUtil {

    private ShapeUtil() {
    }

    public static Shape createDiamond(float size) {
        GeneralPath gp = new GeneralPath();
        // The vertices are the midpoints of the box edges; size 8 gives (4,0), (8,4), (4,8) and
        // (0,4).
        gp.moveTo(size / 2, 0);
        gp.lineTo(size, size / 2);
        gp.lineTo(size / 2, size);
        gp.lineTo(0, size / 2);
        gp.closePath();
        return gp;
    }

    public static Shape createDownTriangle(float size) {
        GeneralPath gp = new GeneralPath();
        // The apex sits at the bottom centre because y grows downward, so the triangle points down
        // on screen.
        gp.moveTo(size / 2, size);
        gp.lineTo(size, 0);
        gp.lineTo(0, 0);
        gp.closePath();
        return gp;
    }

    public static Shape createLeftTriangle(float size) {
        GeneralPath gp = new GeneralPath();
        gp.moveTo(0, size / 2);
        gp.lineTo(size, 0);
        gp.lineTo(size, size);
        gp.closePath();
        return gp;
    }

    /**
     * The path is never closed and encloses no area, so filling it shows nothing; it appears only
     * when stroked.
     */
    public static Shape createMinus(float size) {
        GeneralPath gp = new GeneralPath();
        gp.moveTo(0, size / 2);
        gp.lineTo(size, size / 2);
        return gp;
    }

    public static Shape createPlus(float size) {
        GeneralPath gp = new GeneralPath();
        gp.moveTo(0, size / 2);
        gp.lineTo(size, size / 2);
        gp.moveTo(size / 2, 0);
        gp.lineTo(size / 2, size);
        return gp;
    }

    public static Shape createRightTriangle(float size) {
        GeneralPath gp = new GeneralPath();
        gp.moveTo(size, size / 2);
        gp.lineTo(0, size);
        gp.lineTo(0, 0);
        gp.closePath();
        return gp;
    }

    public static Shape createUpTriangle(float size) {
        GeneralPath gp = new GeneralPath();
        gp.moveTo(size / 2, 0);
        gp.lineTo(0, size);
        gp.lineTo(size, size);
        gp.closePath();
        return gp;
    }

    public static Shape createX(float size) {
        GeneralPath gp = new GeneralPath();
        gp.moveTo(0, 0);
        gp.lineTo(size, size);
        gp.moveTo(size, 0);
        gp.lineTo(0, size);
        return gp;
    }

    /**
     * Returns a shape object for the given index and point size.
     * @param index
     * @param pointSize
     * @return the shape object
     */
    public static Shape getShape(int index, float pointSize) {

        // Indices wrap every seven shapes; for example, 9 becomes 2, an up triangle. Java's %
        // keeps the sign, so -1 stays -1.
        index = index % 7;

        if (index == 0) {
            // The ellipse keeps x and y at 0, so it fills the same box as the other shapes.
            Ellipse2D.Float circle = new Ellipse2D.Float();
            circle.width = pointSize;
            circle.height = pointSize;
            return circle;
        } else if (index == 1) {
            Rectangle2D.Float rectangle = new Rectangle2D.Float();
            rectangle.width = pointSize;
            rectangle.height = pointSize;
            return rectangle;
        } else if (index == 2) {
            return createUpTriangle(pointSize);
        } else if (index == 3) {
            return createDownTriangle(pointSize);
        } else if (index == 4) {
            return createLeftTriangle(pointSize);
        } else if (index == 5) {
            return createRightTriangle(pointSize);
        } else if (index == 6) {
            return createDiamond(pointSize);
        } else {
            // Only negative remainders reach this branch; they fall back to a square.
            Rectangle2D.Float rectangle = new Rectangle2D.Float();
            rectangle.width = pointSize;
            rectangle.height = pointSize;
            return rectangle;
        }
    }

}
