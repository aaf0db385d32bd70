/*
 * Checks that a DatasetTablePanel on a DefaultProject shows only the selected cells of a 3×3
 * dataset and follows later changes to the row selection.
 */
package org.tornenex.genee.table;

import static org.junit.Assert.assertEquals;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class DatasetTablePanelTest {

    /**
     * The Data Table shows the selected rows and columns and follows the heat map selection while
     * it is showing.
     */
    @Test
    public void tableFollowsTheHeatMapSelection() {
        Dataset dataset = new RowMajorArray2DDataset("d", new float[][]{{1, 2, 3}, {4, 5, 6}, {7, 8, 9}});
        DefaultProject project = new DefaultProject(dataset);
        project.setSelectedModelRowIndices(new int[]{0, 2});
        project.setSelectedModelColumnIndices(new int[]{1});
        DatasetTablePanel panel = new DatasetTablePanel(project);
        // The table is reached as the view of the scroll pane that is the panel's first child.
        JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();

        panel.notifyShowing();
        assertEquals(2, table.getRowCount());
        // Table row 1 is model row 2 and table column 0 is model column 1, so the cell holds 8,
        // which the table returns as a string.
        assertEquals("8", table.getValueAt(1, 0));

        project.setSelectedModelRowIndices(new int[]{1});
        assertEquals(1, table.getRowCount());
        // Only model row 1 remains, and its column 1 holds 5.
        assertEquals("5", table.getValueAt(0, 0));
    }
}
