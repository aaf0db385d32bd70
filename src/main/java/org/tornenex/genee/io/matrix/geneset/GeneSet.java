package org.tornenex.genee.io.matrix.geneset;

import java.util.Set;

/**
 * A named set of elements, analog of "gene set".
 */
public interface GeneSet extends Comparable<GeneSet> {
    
    boolean contains(String member);
    
    String getDescription();
    
    Set<String> getMembers();
    
    String getName();

    /**
     * GmxWriter writes as many member rows as the largest size() reports.
     */
    int size();
    
}
