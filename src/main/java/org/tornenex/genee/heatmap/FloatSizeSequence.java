package org.tornenex.genee.heatmap;

/**
 * A sequence of float sizes, such as the spacings between heat map rows, with the position of
 * each entry being the sum of the sizes before it. Positions are summed once after a change, so
 * that lookups stay fast.
 */
public class FloatSizeSequence {
	private float[] sizes = new float[0];

	/** positions[i] is the sum of sizes[0..i-1]. */
	private float[] positions = new float[1];

	private boolean positionsValid = true;

	public float getPosition(int index) {
		if (!positionsValid) {
			positions = new float[sizes.length + 1];
			for (int i = 0; i < sizes.length; i++) {
				positions[i + 1] = positions[i] + sizes[i];
			}
			positionsValid = true;
		}
		return positions[Math.max(0, Math.min(index, sizes.length))];
	}

	public float getSize(int index) {
		return sizes[index];
	}

	public float[] getSizes() {
		return sizes.clone();
	}

	public void setSize(int index, float size) {
		sizes[index] = size;
		positionsValid = false;
	}

	public void setSizes(float[] sizes) {
		this.sizes = sizes.clone();
		positionsValid = false;
	}
}
