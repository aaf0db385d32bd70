// Stand-in for the CC factory of later JGoodies Forms versions, written from what this program calls.
package com.jgoodies.forms.factories;

import com.jgoodies.forms.layout.CellConstraints;

/**
 * Static shorthand for cell constraints.
 */
public final class CC {

    private CC() {
    }

    /**
     * Returns new constraints for the cell at the given column and row (both 1-based).
     */
    public static CellConstraints xy(int col, int row) {
        return new CellConstraints().xy(col, row);
    }
}
