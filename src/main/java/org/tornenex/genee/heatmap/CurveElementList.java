/*
 * Declares an indexed collection of getSeriesCount() curve series, each read with get.
 */
package org.tornenex.genee.heatmap;

/**
 * List of CurveElements.
 */
public interface CurveElementList {
	public abstract int getSeriesCount();

	public abstract CurveElement get(int i);
}
