/*
 * Keeps a column selection in two forms. selectedIndices holds model column indices, and
 * viewSelectionModel holds positions in the sorted, filtered view. updateViewFromModel converts
 * model indices to view positions, and updateModelFromView converts the selected view positions
 * back to model indices.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.list.array.TIntArrayList;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.Dataset;

/**
 * Selection model for columns.
 */
public class ColumnSelectionModel extends AbstractSelectionModel {
	ColumnSelectionModel(Project project) {
		super(project);
	}

	protected void updateViewFromModel(int[] selectedIndices) {
		this.updateModelFromView = false;
		// The view listener is detached while the view selection is rebuilt and attached again
		// afterwards. Without this, the clear and each add would fire the listener and feed back
		// into the model.
		this.viewSelectionModel.removeListSelectionListener(this.viewListSelectionListener);
		this.viewSelectionModel.setValueIsAdjusting(true);
		this.viewSelectionModel.clearSelection();
		int length = selectedIndices.length;
		for (int i = 0; i < length; i++) {
			int viewIndex = this.project.convertModelColumnIndexToView(selectedIndices[i]);
			// A model column that maps to view index -1 has no view position, so it is skipped.
			if (viewIndex != -1) {
				this.viewSelectionModel.addSelectionInterval(viewIndex, viewIndex);
			}
		}
		this.viewSelectionModel.setValueIsAdjusting(false);
		this.viewSelectionModel.addListSelectionListener(this.viewListSelectionListener);
	}

	protected void updateModelFromView() {
		if (this.viewSelectionModel.isSelectionEmpty()) {
			this.selectedIndices = new int[0];
		} else {
			TIntArrayList tmp = new TIntArrayList();
			int columns = this.project.getSortedFilteredDataset().getColumnCount();
			// Checks every view column from 0 to count minus 1. The model indices are therefore
			// collected in view order, not model order.
			for (int i = 0; i < columns; i++) {
				if (this.viewSelectionModel.isSelectedIndex(i)) {
					int modelIndex = this.project.convertViewColumnIndexToModel(i);
					tmp.add(modelIndex);
				}
			}
			this.selectedIndices = tmp.toArray();
		}
		this.updateModelFromView = false;
	}

	public int[] getSelectedViewIndices() {
		Dataset d = this.project.getSortedFilteredDataset();
		if (d == null) {
			return new int[0];
		}
		// A missing dataset or a null selection both give an empty array, never null.
		int[] selection = UIUtil.getSelection(this.viewSelectionModel, 0, d.getColumnCount() - 1);
		if (selection == null) {
			selection = new int[0];
		}
		return selection;
	}
}
