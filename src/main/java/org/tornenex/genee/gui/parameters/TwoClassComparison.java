/*
 * Holds a named comparison between two sets of indices, class one and class two. The name is also
 * its display text.
 */
package org.tornenex.genee.gui.parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.tornenex.genee.io.util.IOUtil;

public class TwoClassComparison
{
    private Set<Integer> classAIndices;
    private Set<Integer> classBIndices;
    
    private String comparisonName;

    public TwoClassComparison(String comparisonName, Set<Integer> classAIndices, Set<Integer> classBIndices)
    {
        this.classAIndices = classAIndices;
        this.classBIndices = classBIndices;
        this.comparisonName = comparisonName;
    }

    /**
     * Class one's indices come first, then class two's, each in its set's iteration order, and an
     * index in both sets appears twice. For example, {0, 1} and {2} give [0, 1, 2].
     */
    public int[] getAllIndices()
    {
        List<Integer> list = new ArrayList<Integer>();
        list.addAll(getClassOneIndices());
        list.addAll(getClassTwoIndices());
        return IOUtil.toIntArray(list);
    }

    public Set<Integer> getClassOneIndices()
    {
        // Returns the very set given to the constructor, so changes made through it change this
        // comparison.
        return classAIndices;
    }

    public Set<Integer> getClassTwoIndices()
    {
        return classBIndices;
    }

    public String getComparisonName()
    {
        return comparisonName;
    }

    public void setComparisonName(String comparisonName)
    {
        this.comparisonName = comparisonName;
    }

    @Override
    public String toString()
    {
        return comparisonName;
    }
}
