/*
 * Notification passed from a Project to its listeners, holding one integer type code.
 * isColumnChanged and isRowChanged group these codes by axis so that listeners can react without
 * checking every code.
 */
package org.tornenex.genee.heatmap;

import java.util.EventObject;

public class ProjectEvent extends EventObject {

    /**
     * The codes are not contiguous. The dendrogram codes 10 and 11 fall under neither
     * isColumnChanged nor isRowChanged.
     */
    public static final int COLUMN_SORT_ORDER_CHANGED = 0;
    public static final int ROW_MASK_CHANGED = 1;
    public static final int ROW_META_DATA_CHANGED = 5;
    public static final int COLUMN_META_DATA_CHANGED = 6;
    public static final int ROW_FILTER_CHANGED = 7;
    public static final int ROW_SORT_ORDER_CHANGED = 8;
    public static final int COLUMN_DENDROGRAM = 10;
    public static final int ROW_DENDROGRAM = 11;
    public static final int COLUMN_MASK_CHANGED = 12;

    private int type;

    /**
     * The constructor is package-private, so only classes in this package can create events.
     */
    ProjectEvent(Project source, int type) {
        super(source);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isColumnChanged() {
        return type == COLUMN_SORT_ORDER_CHANGED
                || type == COLUMN_META_DATA_CHANGED
                || type == COLUMN_MASK_CHANGED;
    }

    public boolean isRowChanged() {
        return type == ROW_SORT_ORDER_CHANGED
                || type == ROW_META_DATA_CHANGED
                || type == ROW_MASK_CHANGED
                || type == ROW_FILTER_CHANGED;
    }
}
