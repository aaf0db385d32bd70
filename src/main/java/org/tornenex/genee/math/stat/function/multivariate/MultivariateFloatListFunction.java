/*
 * Contract for reducing several float lists to one float value, with parameters and operations
 * named by index.
 */
package org.tornenex.genee.math.stat.function.multivariate;

import org.tornenex.genee.matrix.FloatList;

public interface MultivariateFloatListFunction {
    float evaluate(FloatList... arrays);

    int getParameterCount();

    String getParameterName(int index);

    String getOperationName(int index);
}
