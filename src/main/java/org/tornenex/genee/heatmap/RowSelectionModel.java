/*
 * Keeps the project's row selection in two forms: model row indices in selectedIndices and a Swing
 * view selection model, converting between them through the project. updateViewFromModel writes
 * model indices into the view with the view listener detached. updateModelFromView rebuilds the
 * model indices by scanning every view row. getSelectedViewIndices reads the view selection
 * directly.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.list.array.TIntArrayList;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.Dataset;

public class RowSelectionModel extends AbstractSelectionModel {

    RowSelectionModel(Project project) {
        super(project);
    }

    protected void updateViewFromModel(int[] selectedModelIndices) {
        updateModelFromView = false; // view is about to be updated
        // The listener is removed so that these changes made in code do not flow back into a model
        // update. It is re-attached at the end.
        viewSelectionModel.removeListSelectionListener(viewListSelectionListener);
        viewSelectionModel.setValueIsAdjusting(true);
        viewSelectionModel.clearSelection();

        int length = selectedModelIndices.length;
        for (int i = 0; i < length; i++) {
            int viewIndex = project.convertModelRowIndexToView(selectedModelIndices[i]);
            // A view index of -1 means the model row is not in the current view, for example
            // because it is filtered out, so it is skipped.
            if (viewIndex != -1) {
                viewSelectionModel.addSelectionInterval(viewIndex, viewIndex);
            }
        }
        viewSelectionModel.setValueIsAdjusting(false);
        viewSelectionModel.addListSelectionListener(viewListSelectionListener);
    }

    protected void updateModelFromView () {
        if (viewSelectionModel.isSelectionEmpty()) {
            // An empty selection yields an empty array, never null.
            selectedIndices = new int[0];
        } else {
            TIntArrayList tmp = new TIntArrayList();
            int rows = project.getSortedFilteredDataset().getRowCount();
            // Every view row is tested, so the cost grows with the row count rather than the
            // selection size. The model indices come out in view order.
            for (int i=0; i<rows; i++) {
                if (viewSelectionModel.isSelectedIndex(i)) {
                    int modelIndex = project.convertViewRowIndexToModel(i);
                    if (modelIndex != -1) {
                        tmp.add(modelIndex);
                    }
                }
            }
            selectedIndices = tmp.toArray();
        }
        updateModelFromView = false;
    }

    public int[] getSelectedViewIndices() {
        Dataset d = project.getSortedFilteredDataset();
        if (d == null) {
            return new int[0];
        }
        // The query covers rows 0 to rowCount - 1, and a null result becomes an empty array, so
        // callers never receive null.
        int[] selection = UIUtil.getSelection(viewSelectionModel,0,
                d.getRowCount() - 1);
        if (selection == null) {
            selection = new int[0];
        }
        return selection;
    }
}
