/*
 * Steps an integer vector from start to end through a fixed list of fractions, which defaults to
 * quarter steps ending at 1. Each getNextState call uses the next fraction, rounds start +
 * fraction * (end - start) per element into one reused cur array, and advances index. Poll
 * isComplete between calls. The static overloads do the same math for one fraction without any
 * state.
 */
package org.tornenex.genee.gui;

public class Interpolation {

	private float[] fractions;
	private int[] start;
	private int[] end;
	/**
	 * Starts at 0. Calling getNextState once index reaches fractions.length throws, and calling
	 * getFraction before the first getNextState reads index -1 and throws.
	 */
	private int index;
	private int[] cur;

	public Interpolation(int[] start, int[] end) {
		this(start, end, new float[] {0.25f, 0.5f, 0.75f, 1});
	}

	public Interpolation(int[] start, int[] end, float[] fractions) {
		this.start = start;
		this.end = end;
		this.cur = new int[start.length];
		this.fractions = fractions;
	}

	/**
	 * Return the next interpolation state. To check if the iteration is complete, call isComplete();
	 *
	 * @return cur[]
	 */
	public int[] getNextState() {
		interpolate();
		// The same array comes back each call, so keep a copy if earlier states are needed.
		// Example: start 0, end 10 with default fractions yields 3 (2.5 rounds up), 5, 8, 10.
		return cur;
	}

	/**
	 * Return true when all the fractions have been covered
	 */
	public boolean isComplete() {
		return index >= fractions.length;
	}

	public float getFraction() {
		return fractions[index - 1];
	}

	public static void interpolate(float fraction, int[] start, int[] end, int[] cur) {
		int length = start.length;
		for (int i = 0; i < length; i++) {
			cur[i] = Math.round(start[i] + fraction * (end[i] - start[i]));
		}
	}

	public static float interpolate(float fraction, float start, float end) {
		return (start + fraction * (end - start));
	}

	public static void interpolate(float fraction, float[] start, float[] end, float[] cur) {
		int length = start.length;
		for (int i = 0; i < length; i++) {
			cur[i] = (start[i] + fraction * (end[i] - start[i]));
		}
	}

	private void interpolate() {

		float fraction = fractions[index];

		int length = start.length;
		for (int i = 0; i < length; i++) {
			cur[i] = Math.round(start[i] + fraction * (end[i] - start[i]));
		}
		index++;


	}

}
