package org.tornenex.genee.heatmap;

import java.awt.Color;

/**
 * Provides colors based on values.
 */
public interface ColorSupplier {
	/**
	 * Returns the color to associate with the given value.
	 *
	 * @param viewRow    View row index.
	 * @param viewColumn View column index.
	 * @param value      Value.
	 * @return Color associated with the given value.
	 */
	Color getColor(int viewRow, int viewColumn, float value);

	/**
	 * Returns the array of colors.
	 *
	 * @return The color array.
	 */
	Color[] getColors();

	/**
	 * Returns the maximum value of the color range.
	 *
	 * @return Max value.
	 */
	float getMax();

	/**
	 * Returns the minimum value of the color range.
	 *
	 * @return Min value.
	 */
	float getMin();

	/**
	 * Sets the maximum value of the color range.
	 *
	 * @param max New max value.
	 */
	void setMax(float max);

	/**
	 * Sets the minimum value of the color range.
	 *
	 * @param min New min value.
	 */
	void setMin(float min);

	/**
	 * Sets the paint parameters.
	 *
	 * @param heat   Fractions at which the colors are placed.
	 * @param colors Colors.
	 */
	void setPaint(float[] heat, Color[] colors);

	/**
	 * Returns the fractions at which the colors are placed.
	 *
	 * @return Fractions stored in an array.
	 */
	float[] getFractions();

	/**
	 * Returns if the color legend should be discrete.
	 *
	 * @return Discrete if this color supplier only has a limited set of colors instead of a range.
	 */
	boolean isDiscrete();
}
