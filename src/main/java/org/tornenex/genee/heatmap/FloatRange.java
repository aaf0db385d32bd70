package org.tornenex.genee.heatmap;

/**
 * A range of float values, from min to max.
 */
public class FloatRange {
	private final float min;
	private final float max;

	public FloatRange(float min, float max) {
		this.min = min;
		this.max = max;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}
}
