/*
 * Holds the named distance metrics used for clustering, each paired with an integer code. Helpers
 * convert a distance function to its code and copy a dataset into a FloatMatrix.
 */
package org.tornenex.genee.clustering;

import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.CityBlock;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Correlation;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Euclidean;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Kendall;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Spearman;
import org.tornenex.genee.gui.parameters.BasicMapEntry;
import org.tornenex.genee.matrix.Dataset;
import org.tigr.util.FloatMatrix;

public class MevUtil {

    /**
     * Every metric from code 1 to 11, in code order.
     */
    private static final List<BasicMapEntry<Integer>> ALL_METRICS = new ArrayList<BasicMapEntry<Integer>>();

    /**
     * Each entry pairs a display name with a code; getDistance returns these same codes.
     */
    public static final BasicMapEntry<Integer> PEARSON = new BasicMapEntry<Integer>("Pearson correlation", 1);
    public static final BasicMapEntry<Integer> COSINE = new BasicMapEntry<Integer>("Cosine correlation", 2);
    public static final BasicMapEntry<Integer> COVARIANCE = new BasicMapEntry<Integer>("Covariance", 3);
    public static final BasicMapEntry<Integer> EUCLIDEAN = new BasicMapEntry<Integer>("Euclidean", 4);
    public static final BasicMapEntry<Integer> DOT_PRODUCT = new BasicMapEntry<Integer>("Dot product", 5);
    public static final BasicMapEntry<Integer> PEARSON_UNCENTERED = new BasicMapEntry<Integer>("Pearson uncentered", 6);
    public static final BasicMapEntry<Integer> PEARSON_SQUARED = new BasicMapEntry<Integer>("Pearson squared", 7);
    public static final BasicMapEntry<Integer> MANHATTAN = new BasicMapEntry<Integer>("Manhattan", 8);
    public static final BasicMapEntry<Integer> SPEARMAN_RANK = new BasicMapEntry<Integer>("Spearman rank", 9);
    public static final BasicMapEntry<Integer> KENDALLS_TAU = new BasicMapEntry<Integer>("Kendall's Tau", 10);
    public static final BasicMapEntry<Integer> MUTUAL_INFO = new BasicMapEntry<Integer>("Mutual information", 11);
    /**
     * A smaller set of five metrics, the only ones for which getDistance returns a code.
     */
    public static final BasicMapEntry<Integer>[] METRICS = new BasicMapEntry[5];

    static {
        METRICS[0] = PEARSON;
        METRICS[1] = SPEARMAN_RANK;
        METRICS[2] = KENDALLS_TAU;
        METRICS[3] = EUCLIDEAN;
        METRICS[4] = MANHATTAN;


        ALL_METRICS.add(PEARSON);
        ALL_METRICS.add(COSINE);
        ALL_METRICS.add(COVARIANCE);
        ALL_METRICS.add(EUCLIDEAN);
        ALL_METRICS.add(DOT_PRODUCT);
        ALL_METRICS.add(PEARSON_UNCENTERED);
        ALL_METRICS.add(PEARSON_SQUARED);
        ALL_METRICS.add(MANHATTAN);
        ALL_METRICS.add(SPEARMAN_RANK);
        ALL_METRICS.add(KENDALLS_TAU);
        ALL_METRICS.add(MUTUAL_INFO);
    }


    /**
     * Maps a distance function to the code of its metric entry by type, so Correlation gives 1
     * (PEARSON) and CityBlock gives 8 (MANHATTAN); any other type, or null, gives -1. The checks
     * run in order, so a subclass of more than one checked type gets the first matching code.
     */
    public final static int getDistance(DistanceFunction f) {
        if(f instanceof Correlation)  {
            return 1;
        }
        if(f instanceof Spearman) {
            return 9;
        }
         if(f instanceof Kendall) {
                   return 10;
         }
         if(f instanceof Euclidean) {
            return 4;
         }
        if(f instanceof CityBlock) {
            return 8;
        }
        return -1;

    }

    /**
     * Copies every cell into a new matrix of the same shape, reading each value from the dataset
     * by row and column.
     */
    public static FloatMatrix createFloatMatrix(Dataset dataset) {
        FloatMatrix matrix = new FloatMatrix(dataset.getRowCount(), dataset.getColumnCount());
        for (int i = 0; i < dataset.getRowCount(); i++) {
            for (int j = 0; j < dataset.getColumnCount(); j++) {
                matrix.set(i, j, dataset.getValue(i, j));
            }
        }
        return matrix;
    }
}
