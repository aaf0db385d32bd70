/*
 * Declares a mapping between data coordinates and pixel positions in a panel. It covers the data
 * range on each axis, gutters that inset the plot area from each edge, and the pixels per data
 * unit on each axis. xToPix and yToPix convert data values to pixels, and pixToX and pixToY
 * convert pixels back. Clip and square-aspect flags are set through the same interface.
 */
package org.tornenex.genee.heatmap;

/**
 * Maps coordinates between the graph's coordinate system and the JPanel's coordinate system.
 */
public interface CoordinateMapper {
	public abstract float getBottomGutter();

	public abstract float getHeight();

	public abstract float getLeftGutter();

	public abstract float getRightGutter();

	public abstract float getTopGutter();

	public abstract float getWidth();

	public abstract float getXMax();

	public abstract float getXMin();

	public abstract float getXPixPerUnit();

	public abstract float getYMax();

	public abstract float getYMin();

	public abstract float getYPixPerUnit();

	public abstract float pixToX(float pix);

	public abstract float pixToY(float pix);

	public abstract void setBottomGutter(float bottomGutter);

	public abstract void setClipX(boolean clipX);

	public abstract void setClipY(boolean clipY);

	public abstract void setLeftGutter(float leftGutter);

	public abstract void setRightGutter(float rightGutter);

	public abstract void setSquareAspect(boolean squareAspect);

	public abstract void setTopGutter(float topGutter);

	public abstract void setXMax(float xMax);

	public abstract void setXMin(float xMin);

	public abstract void setXPixelScale(float xPixPerUnit);

	/**
	 * Sets the pixels-per-unit scale of both axes in a single call.
	 */
	public abstract void setXYPixelScale(float xPixPerUnit, float yPixPerUnit);

	public abstract void setYMax(float yMax);

	public abstract void setYMin(float yMin);

	public abstract void setYPixelScale(float yPixPerUnit);

	public abstract float xToPix(float x);

	public abstract float yToPix(float y);
}
