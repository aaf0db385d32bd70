/*
 * Read access to an ordered list of gene sets, by position or whole.
 */
package org.tornenex.genee.matrix.geneset;

import java.util.List;

import org.tornenex.genee.io.matrix.geneset.GeneSet;

public interface GeneSetMatrix {

    int getNumGeneSets();
    GeneSet get(int i);
    List<GeneSet> getGeneSets();
}
