/*
 * Accepts dataset rows whose ATC code field matches, at a chosen level, any of a set of selected
 * codes. The constructor cuts the selected codes down to that level's prefixes once.
 * setValueProvider must be called before accept, which splits the row's field on spaces, cuts each
 * code the same way and checks it against the prefixes.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.util.HashSet;
import java.util.Set;

import org.tornenex.genee.filter.IndexedFilter;
import org.tornenex.genee.matrix.Vector;

public class ATCCodeIndexedFilter implements IndexedFilter {

    /**
     * Codes of any other length give no prefix and so never match.
     */
    private static final int ATC_CODE_LENGTH = "A10BA02".length();

    private Set<String> codes;
    private Set<String> comparisonStrings;
    private int level = 5;
    private Vector atcCodeValueProvider;

    public ATCCodeIndexedFilter(Set<String> atcCode, int level) {
        this.codes = atcCode;
        this.level = level;
        this.comparisonStrings = new HashSet<String>();
        for (String code : codes) {
            // A level of -1 adds no prefixes at all.
            String comparisonString = (level != -1 ? getComparisonString(code, level) : null);
            if (comparisonString != null) comparisonStrings.add(comparisonString);
        }
    }

    private static String getComparisonString(String code, int level) {
        if (code == null || code.length()!=ATC_CODE_LENGTH) {
            return null;
        }
        String comparisonString;
        // Levels 1 to 5 keep 1, 3, 4, 5 or 7 characters, e.g. "A10BA02" gives "A10" at level 2 and
        // "A10BA" at level 4.
        if (level == 1) {
            comparisonString = code.substring(0, 1);
        } else if (level == 2) {
            comparisonString = code.substring(0, 3);
        } else if (level == 3) {
            comparisonString = code.substring(0, 4);
        } else if (level == 4) {
            comparisonString = code.substring(0, 5);
        } else if (level == 5) {
            comparisonString = code;
        } else {
            throw new IllegalArgumentException();
        }
        return comparisonString;
    }

    @Override
    public void setValueProvider(Vector atcCodeValueProvider) {
        this.atcCodeValueProvider = atcCodeValueProvider;
    }

    /**
     * Will return true if any of the ATC codes in the data set for a particular instance
     * overlap with the ATC codes we want use for filtering.
     */
    @Override
    public boolean accept(int index) {
        String atcCodes = (String) atcCodeValueProvider.getValue(index);
        if (atcCodes == null || atcCodes.length() == 0) {
            return false;
        }

        String[] codes = atcCodes.split(" ");
        for (String atc : codes) {
            // An ill-sized code gives null, which the set never holds because nulls are not added
            // to it.
            if (comparisonStrings.contains(getComparisonString(atc, level))) return true;
        }
        return false;
    }
}
