/*
 * Common contract for the list statistics here: each reduces a FloatList to one float.
 */
package org.tornenex.genee.math.stat.function;

import org.tornenex.genee.matrix.FloatList;

public interface FloatListFunction {
    float evaluate(FloatList values);
}
