package org.tornenex.genee.marker.permutation;

  /**
 *
 *  Permute each time a permutation needs to be produced
 *  
 */
public interface Permuter {
    /**
     * Each call yields one permutation as an int array.
     */
    int[] next();

}
