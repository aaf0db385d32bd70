/*
 * Declares a series of size() points, each read by index as x, y and y error, plus an optional fit
 * that evaluate computes at any x.
 */
package org.tornenex.genee.heatmap;

/**
 * A curve element.
 */
public interface CurveElement {

	public abstract int size();

	public abstract float getY(int i);

	public abstract float getX(int i);

	public abstract boolean containsFit();

	public abstract float evaluate(float x);

	public abstract float getYError(int i);

	public abstract float getSpecialX();
}
