/*
 * Selection for one axis of the heat map. It gives selected indices both as model indices and as
 * view positions, plus a count, a per-view-index test, listener registration and the Swing
 * ListSelectionModel for the view.
 */
package org.tornenex.genee.heatmap;

import javax.swing.ListSelectionModel;

public interface SelectionModel {

    public abstract void addSelectionListener(SelectionListener listener);

    public abstract int[] getSelectedModelIndices();

    public abstract int[] getSelectedViewIndices();
    
    public abstract int getSelectionCount();

    public abstract boolean isSelectionEmpty();

    public abstract boolean isViewIndexSelected(int i);

    public abstract void removeSelectionListener(SelectionListener listener);

    public abstract void setSelectedModelIndices(int[] indices);
    
    public abstract ListSelectionModel getViewSelectionModel();
}
