/*
 * Contract for a function that maps one float value to one float.
 */
package org.tornenex.genee.math.stat.function;

public interface UnivariateFloatFunction {
    float evaluate(float value);
}
