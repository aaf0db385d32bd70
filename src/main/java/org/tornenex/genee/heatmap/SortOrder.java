package org.tornenex.genee.heatmap;

public enum SortOrder {

    /** Arranges items in ascending order. */
    ASCENDING("Ascending"),
    /**  Arranges items in descending order. */
    DESCENDING("Descending"),
    /** No order. Just preserve the original order of the column. */
    UNSORTED("Unsorted"),
    /** User-arranged. */
    CUSTOM("Custom")
    ;

    private String text;

    SortOrder(String text) {
        this.text = text;
    }

    /**
     * Returns the display text, which is what combo boxes show.
     */
    @Override
    public String toString() {

        return text;
    }
}
