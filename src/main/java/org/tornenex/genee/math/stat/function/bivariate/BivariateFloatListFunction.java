/*
 * Common contract for functions that reduce two float lists to one score.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.matrix.FloatList;

public interface BivariateFloatListFunction {
	float evaluate(FloatList listOne, FloatList listTwo);
	
}
