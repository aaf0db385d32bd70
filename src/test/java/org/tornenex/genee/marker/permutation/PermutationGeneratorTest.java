/*
 * Draws every permutation of three indices from PermutationGenerator and checks that all six
 * appear exactly once and that the generator then reports no more.
 */
package org.tornenex.genee.marker.permutation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PermutationGeneratorTest {

    @Test
    public void threeElementsGiveTheSixPermutationsOnceEach() {
        PermutationGenerator generator = new PermutationGenerator(3);
        Set<String> seen = new HashSet<String>();
        int count = 0;
        while (generator.hasMore()) {
            // Each array is stored as its Arrays.toString text so the set compares by content; six
            // draws giving six distinct texts rules out repeats.
            seen.add(Arrays.toString(generator.getNext()));
            count++;
        }
        assertEquals(6, count);
        assertEquals(new HashSet<String>(Arrays.asList("[0, 1, 2]", "[0, 2, 1]", "[1, 0, 2]", "[1, 2, 0]", "[2, 0, 1]", "[2, 1, 0]")), seen);
        assertFalse(generator.hasMore());
    }
}
