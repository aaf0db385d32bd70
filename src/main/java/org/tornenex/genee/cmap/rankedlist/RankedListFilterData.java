/*
 * Bundles everything tied to one filter button: the attribute it filters on, its dialog, the
 * RankedListFilter it feeds, an id supplier and the popup menu customizer. The drop panel stores
 * this as a button's data and casts back to it when moving, removing or enabling buttons.
 */
package org.tornenex.genee.cmap.rankedlist;

import org.tornenex.genee.filter.FilterDialog;
import org.tornenex.genee.filter.RankedListFilterableAttribute;
import org.tornenex.genee.gui.grid.DragDropButton;

public class RankedListFilterData
{
    private FilterDialog  filterDialog;
    private RankedListFilter rankedListFilter;
    private IdSupplier indexedSupplier;
    private DragDropButton.PopupMenuCustomizer popupMenuCustomizer;
    private RankedListFilterableAttribute filterableAttribute;

    /**
     * The drop panel passes the attribute's filter values supplier as indexedSupplier.
     */
    public RankedListFilterData(RankedListFilterableAttribute filterableAttribute, FilterDialog filterDialog, RankedListFilter rankedListFilter, IdSupplier indexedSupplier, DragDropButton.PopupMenuCustomizer popupMenuCustomizer) {
        this.filterableAttribute=filterableAttribute;
        this.filterDialog = filterDialog;
        this.rankedListFilter = rankedListFilter;
        this.indexedSupplier = indexedSupplier;
        this.popupMenuCustomizer=popupMenuCustomizer;
    }

    public RankedListFilterableAttribute getFilterableAttribute() {
        return filterableAttribute;
    }

    public FilterDialog getFilterDialog() {
        return filterDialog;
    }

    public IdSupplier getIdSupplier()
    {
        return indexedSupplier;
    }

    public DragDropButton.PopupMenuCustomizer getPopupMenuCustomizer() {
        return popupMenuCustomizer;
    }

    public RankedListFilter getRankedListFilter() {
        return rankedListFilter;
    }

    /**
     * Shows the filter's own text, so the bundle displays like its filter.
     */
    public String toString(){
        return rankedListFilter.toString();
    }
}
