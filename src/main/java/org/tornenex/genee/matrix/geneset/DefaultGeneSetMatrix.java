/*
 * A named, ordered list of gene sets that serves them by position or as the whole list.
 */
package org.tornenex.genee.matrix.geneset;

import java.util.Arrays;
import java.util.List;

import org.tornenex.genee.io.matrix.geneset.GeneSet;

public class DefaultGeneSetMatrix implements GeneSetMatrix {
    private String name;
    private List<GeneSet> sets;

    public DefaultGeneSetMatrix(String name, GeneSet set) {
        this.name = name;
        // Arrays.asList gives a fixed-size one-element list, so adding to or removing from
        // getGeneSets throws UnsupportedOperationException.
        this.sets = Arrays.asList(set);
    }

    public DefaultGeneSetMatrix(String name, List<GeneSet> geneSets) {
        this.name = name;
        // The caller's list is kept by reference, not copied.
        this.sets = geneSets;
    }

    @Override
    public GeneSet get(int i) {
        return sets.get(i);
    }

    @Override
    public List<GeneSet> getGeneSets() {
        return sets;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getNumGeneSets() {
        return sets.size();
    }

    @Override
    public String toString() {
        return getName();
    }
}
