package org.tornenex.genee.gui;

import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.math.stat.function.FloatListFunction;

/**
 * Something divided by gaps (such as a dendrogram's gap map), whose split settings can be changed
 * and then applied with split().
 */
public interface Splittable {
    void addSplitListener(SplitListener l);

    void removeSplitListener(SplitListener l);

    DistanceFunction getDistanceFunction();

    LinkageMethod getLinkageMethod();

    /**
     * @return the distances the splits are made at, or null if there are none
     */
    float[] getSplitDistances();

    int getSplitPixelSize();

    void setAdjustDistancesFunction(FloatListFunction f);

    void setDistanceFunction(DistanceFunction distanceFunction);

    void setLinkageMethod(LinkageMethod linkageMethod);

    void setScaleSplitsToDistance(boolean scaleSplitsToDistance);

    void setSplitPixelSize(int size);

    /**
     * Splits again with the current settings.
     */
    void split();
}
