/*
 * Converts between world coordinates and pixel positions in a drawing area that has a gutter on
 * each side. Callers set the world range and the gutters first, then call setXPixelScale,
 * setYPixelScale or setXYPixelScale; these derive pixels per unit and rebuild the matrix that
 * xToPix and yToPix read. pixToX and pixToY invert the mapping from the stored scales and gutters.
 * World y grows upward while pixel y grows downward, so ymax lands on the top gutter. Optional
 * clipping clamps values to the world range whichever way min and max are ordered.
 */
package org.tornenex.genee.heatmap;

/**
 * Maps a world coordinate system to pixels.
 */
public class WorldCoordinateMapper implements CoordinateMapper {

    private float bottomGutter;
    private boolean clipX = false;
    private boolean clipY = false;
    private float height;
    private float leftGutter;
    /**
     * NaN means no bound; when set, these limits clamp the computed pixels-per-unit in the scale
     * setters.
     */
    private float maxXPixPerUnit = Float.NaN;
    private float maxYPixPerUnit = Float.NaN;
    private float minXPixPerUnit = Float.NaN;
    private float minYPixPerUnit = Float.NaN;
    /**
     * Affine matrix where [0] is the x scale, [3] the negated y scale, [4] and [5] the offsets,
     * and [1] and [2] stay zero; all zeros until a scale setter runs, so xToPix and yToPix return
     * 0 before then.
     */
    private float[] pixelMatrix = new float[6];
    private float rightGutter;
    private boolean squareAspect = false;
    private float topGutter;
    private float width;
    private float xmax;
    private float xmin;
    private float xPixPerUnit;
    private float ymax;
    private float ymin;
    private float yPixPerUnit;

    /**
     * Default constructor.
     */
    public WorldCoordinateMapper() {
    }

    /**
     * Copy constructor. Copies gutters and ranges but not pixel scale.
     */
    public WorldCoordinateMapper(CoordinateMapper copy) {
        // Scales and matrix stay at their defaults, so a pixel scale setter must be called before
        // mapping.
        bottomGutter = copy.getBottomGutter();
        leftGutter = copy.getLeftGutter();
        rightGutter = copy.getRightGutter();
        topGutter = copy.getTopGutter();
        xmax = copy.getXMax();
        xmin = copy.getXMin();
        ymax = copy.getYMax();
        ymin = copy.getYMin();
    }

    @Override
    public float getBottomGutter() {
        return bottomGutter;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getLeftGutter() {
        return leftGutter;
    }

    @Override
    public float getRightGutter() {
        return rightGutter;
    }

    @Override
    public float getTopGutter() {
        return topGutter;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getXMax() {
        return xmax;
    }

    @Override
    public float getXMin() {
        return xmin;
    }

    @Override
    public float getXPixPerUnit() {
        return xPixPerUnit;
    }

    @Override
    public float getYMax() {
        return ymax;
    }

    @Override
    public float getYMin() {
        return ymin;
    }

    @Override
    public float getYPixPerUnit() {
        return yPixPerUnit;
    }

    @Override
    public float pixToX(float pix) {
        // Example: xmin 0, xmax 10, width 120, gutters 10 each gives 10 pix/unit; pix 60 gives 0 +
        // 50/10 = 5, the inverse of xToPix(5) = 60.
        float x = xmin + (pix - leftGutter) / xPixPerUnit;
        if (clipX) {
            // Clamping checks which end is larger, so a reversed range (xmin > xmax) is clamped
            // too.
            if (xmin < xmax) {
                if (x < xmin)
                    x = xmin;
                else if (x > xmax)
                    x = xmax;
            } else {
                if (x > xmin)
                    x = xmin;
                else if (x < xmax)
                    x = xmax;
            }
        }
        return x;
    }

    @Override
    public float pixToY(float pix) {
        // Subtracting from ymax flips the axis: with ymin 0, ymax 10, height 120 and gutters 10,
        // pix 10 gives 10 and pix 110 gives 0.
        float y = ymax - (pix - topGutter) / yPixPerUnit;
        if (clipY) {
            if (ymin < ymax) {
                if (y < ymin)
                    y = ymin;
                else if (y > ymax)
                    y = ymax;
            } else {
                if (y > ymin)
                    y = ymin;
                else if (y < ymax)
                    y = ymax;
            }
        }
        return y;
    }

    @Override
    public void setBottomGutter(float bottomGutter) {
        this.bottomGutter = bottomGutter;
    }

    @Override
    public void setClipX(boolean clipX) {
        this.clipX = clipX;
    }

    @Override
    public void setClipY(boolean clipY) {
        this.clipY = clipY;
    }

    @Override
    public void setLeftGutter(float leftGutter) {
        this.leftGutter = leftGutter;
    }

    @Override
    public void setRightGutter(float rightGutter) {
        this.rightGutter = rightGutter;
    }

    @Override
    public void setSquareAspect(boolean squareAspect) {
        this.squareAspect = squareAspect;
    }

    @Override
    public void setTopGutter(float topGutter) {
        this.topGutter = topGutter;
    }

    @Override
    public void setXMax(float xmax) {
        this.xmax = xmax;
    }

    @Override
    public void setXMin(float xmin) {
        this.xmin = xmin;
    }

    @Override
    public void setXPixelScale(float width) {
        this.width = width;
        float range = xmax - xmin;
        // If xmax equals xmin, float division yields an infinite or NaN scale; a reversed range
        // yields a negative scale.
        xPixPerUnit = (width - leftGutter - rightGutter) / range;
        if (!Float.isNaN(minXPixPerUnit))
            xPixPerUnit = Math.max(xPixPerUnit, minXPixPerUnit);
        if (!Float.isNaN(maxXPixPerUnit))
            xPixPerUnit = Math.min(xPixPerUnit, maxXPixPerUnit);
        // Square aspect is applied here against whatever yPixPerUnit holds now, which may be from
        // an earlier call.
        setScale();
    }

    @Override
    public void setXYPixelScale(float width, float height) {
        // Square aspect is suspended for the x call so it is not matched against an old y scale;
        // setYPixelScale then squares both fresh values once.
        boolean square = squareAspect;
        squareAspect = false;
        setXPixelScale(width);
        squareAspect = square;
        setYPixelScale(height);
    }

    @Override
    public void setYMax(float ymax) {
        this.ymax = ymax;
    }

    @Override
    public void setYMin(float ymin) {
        this.ymin = ymin;
    }

    @Override
    public void setYPixelScale(float height) {
        this.height = height;
        // Uses the full height minus top and bottom gutters, mirroring the x computation.
        yPixPerUnit = (height - bottomGutter - topGutter) / (ymax - ymin);
        if (!Float.isNaN(minYPixPerUnit))
            yPixPerUnit = Math.max(yPixPerUnit, minYPixPerUnit);
        if (!Float.isNaN(maxYPixPerUnit))
            yPixPerUnit = Math.min(yPixPerUnit, maxYPixPerUnit);
        setScale();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("left gutter:");
        buf.append(leftGutter);
        buf.append("\nright gutter:");
        buf.append(rightGutter);
        buf.append("\ntop gutter:");
        buf.append(topGutter);
        buf.append("\nbottom gutter:");
        buf.append(bottomGutter);
        buf.append("\nxPixPerUnit:");
        buf.append(xPixPerUnit);
        buf.append("\nyPixPerUnit:");
        buf.append(yPixPerUnit);
        return buf.toString();
    }

    @Override
    public float xToPix(float x) {
        if (clipX) {
            if (xmin < xmax) {
                if (x < xmin)
                    x = xmin;
                else if (x > xmax)
                    x = xmax;
            } else {
                if (x > xmin)
                    x = xmin;
                else if (x < xmax)
                    x = xmax;
            }
        }
        return pixelMatrix[0] * x + pixelMatrix[4];
    }

    @Override
    public float yToPix(float y) {
        if (clipY) {
            if (ymin < ymax) {
                if (y < ymin)
                    y = ymin;
                else if (y > ymax)
                    y = ymax;
            } else {
                if (y > ymin)
                    y = ymin;
                else if (y < ymax)
                    y = ymax;
            }
        }
        return pixelMatrix[3] * y + pixelMatrix[5];
    }

    /**
     * Computes pixel matrix.
     */
    private void setScale() {
        if (squareAspect) {
            // Takes the smaller scale so both ranges still fit, e.g. 10 and 4 become 4 on both
            // axes; the gutters are not adjusted to center the result.
            float pixPerUnit = Math.min(xPixPerUnit, yPixPerUnit);
            xPixPerUnit = pixPerUnit;
            yPixPerUnit = pixPerUnit;
        }
        pixelMatrix[0] = xPixPerUnit;
        pixelMatrix[1] = 0;
        pixelMatrix[2] = 0;
        pixelMatrix[3] = -yPixPerUnit;
        // These offsets map xmin to leftGutter and ymax to topGutter; with the negated y scale,
        // larger y values move up the screen.
        pixelMatrix[4] = -xmin * xPixPerUnit + leftGutter;
        pixelMatrix[5] = ymax * yPixPerUnit + topGutter;
    }

    /**
     * Computes scale in pixels per world unit.
     * @param size the number of pixels
     * @param max the maximum value in world units
     * @param min the minimum value in world units
     * @return the scale in pixels per unit
     */
    public static float getPixPerUnit(float size, float max, float min) {
        // The absolute value makes the argument order irrelevant: size 200 with max 0 and min 10
        // gives 20.
        return Math.abs(size/(max - min));
    }

    /**
     * Linearly maps a value from the input domain to the output range.
     * @param value the value to scale.
     * @param d0 min of the input domain
     * @param d1 max of the input domain
     * @param r0 min of the output range
     * @param r1 max of the output range
     * @return the scaled value
     */
    public static float linearScale(float value, float d0, float d1, float r0, float r1) {
        // Example: value 5 from domain 0..10 into range 100..200 gives 0.5 * 100 + 100 = 150;
        // equal d0 and d1 divide by zero.
        return (value - d0)/(d1 - d0)*(r1 - r0) + r0;
    }
}
