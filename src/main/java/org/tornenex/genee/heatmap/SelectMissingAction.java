/*
 * Menu action that selects the rows, or the columns, of the project's original dataset that hold a
 * NaN value. It scans every cell and hands the collected indices to the project's model-index
 * selection setter for that axis.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.list.array.TIntArrayList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.matrix.Dataset;

public class SelectMissingAction extends AbstractAction {

    private HeatMapPanel heatMapPanel;

    private boolean row;

    public SelectMissingAction(HeatMapPanel heatMapPanel, boolean row) {
        super("Select " + (row ? "Rows" : "Columns") + " With Missing Values");
        this.heatMapPanel = heatMapPanel;
        this.row = row;
    }

    public void actionPerformed(ActionEvent e) {
        // Reports the action name, such as Select Rows With Missing Values, to TrackerUtil.
        TrackerUtil.trackPageView((String) getValue(NAME));

        // The original dataset is scanned, so the indices are dataset positions, which is what the
        // model-index setters take.
        Dataset dataset = heatMapPanel.getProject().getOriginalDataset();
        TIntArrayList indices = new TIntArrayList();
        if (row) {
            for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
                for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++) {
                    float value = dataset.getValue(i, j);
                    if (Float.isNaN(value)) {
                        indices.add(i);
                    }
                }
            }
            heatMapPanel.getProject().setSelectedModelRowIndices(indices.toArray());
        }
        else {
            // Columns are the outer loop here, so indices come out in ascending column order.
            for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++) {
                for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
                    float value = dataset.getValue(i, j);
                    if (Float.isNaN(value)) {
                        indices.add(j);
                    }
                }
            }
            heatMapPanel.getProject().setSelectedModelColumnIndices(indices.toArray());
        }
    }
}
