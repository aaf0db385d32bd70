package org.tornenex.genee.marker.permutation;

/**
 *         <p/>
 *         A implementation of the Permuter interface  where each permutation is accesed directly by int[]
 */
public class ContinuousCompletePermuter implements Permuter {
    /**
     * Source of every permutation; each call to next() asks it for one more.
     */
    private PermutationGenerator generator;

    /**
     * constructor
     *
     * @param generator permutation generator
     */
    public ContinuousCompletePermuter(PermutationGenerator generator) {
        this.generator = generator;
    }

    /**
     * get the underlying Permutation generator
     *
     * @return the permutation generator
     */
    public PermutationGenerator getGenerator() {
        return generator;
    }

    /**
     * get the next permutation
     *
     * @return an array of ints representing the permutation
     */
    @Override
    public int[] next() {
        // Returns whatever the generator yields; this class keeps no state of its own between
        // calls.
        return generator.getNext();
    }
}
