package org.tornenex.genee.heatmap;

/**
 * A range of float values, from min to max.
 */
public interface FloatRange {
	float getMin();

	float getMax();
}
