/*
 * Status strip with two labels. The left one reports how many rows and columns are shown out of
 * the original dataset and refreshes on every project event. The right one reports how many rows
 * and columns are selected and refreshes on selection events from either axis. Both use a font one
 * point smaller than the default.
 */
package org.tornenex.genee.heatmap;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectionPanel extends JPanel {

    private Project project;

        private ProjectListener projectListener;

        private JLabel statusLabel;

        public SelectionPanel(final Project project) {
            this.project = project;

            statusLabel = new JLabel();
            statusLabel.setFont(statusLabel.getFont().deriveFont(statusLabel.getFont().getSize2D() - 1f));

            // Filled once here so the label is correct before the first project event arrives.
            updateLabelText();

            projectListener = new ProjectListener() {

                public void projectChanged(ProjectEvent e) {
                    updateLabelText();
                }
            };
            project.addProjectListener(projectListener);

            // Starts as four spaces rather than empty; the selection listener later replaces it,
            // with an empty string when nothing is selected.
            final JLabel selectionLabel = new JLabel("    ");
            selectionLabel.setFont(selectionLabel.getFont().deriveFont(selectionLabel.getFont().getSize2D() - 1f));
            SelectionListener selectionListener = new SelectionListener() {

                public void valueChanged(SelectionEvent e) {
                    int rowCount = project.getRowSelectionModel().getSelectionCount();
                    int columnCount = project.getColumnSelectionModel().getSelectionCount();
                    // Example: 3 rows and 1 column selected give "3 rows, 1 column selected",
                    // while 0 rows and 2 columns give "2 columns selected"; the comma appears only
                    // when both counts are nonzero.
                    StringBuilder text = new StringBuilder();
                    if (rowCount > 0) {
                        text.append(rowCount).append(" ").append(rowCount == 1 ? "row" : "rows");
                        if (columnCount > 0) {
                            text.append(", ");
                        }
                    }
                    if (columnCount > 0) {
                        text.append(columnCount).append(" ").append(columnCount == 1 ? "column" : "columns");
                    }
                    if (rowCount > 0 || columnCount > 0) {
                        text.append(" selected");
                    }
                    selectionLabel.setText(text.toString());
                }
            };
            // The same listener is added to the row selection model directly and to the columns
            // through the project, so a change on either axis rebuilds the whole text.
            project.getRowSelectionModel().addSelectionListener(selectionListener);
            project.addColumnSelectionListener(selectionListener);

            // Six-pixel left margin, status text left-aligned in a growing column, a 25-pixel gap,
            // selection text right-aligned in a second growing column, and a 20-pixel right
            // margin.
            setLayout(new FormLayout("6px, left:pref:g, 25px, right:pref:g, 20px", "pref"));
            CellConstraints cc = new CellConstraints();
            add(statusLabel, cc.xy(2, 1));
            add(selectionLabel, cc.xy(4, 1));
        }

        private void updateLabelText() {
            int rowCount = project.getViewRowCount();
            int columnCount = project.getViewColumnCount();
            // With no dataset loaded the status is blank. Otherwise, 40 of 100 rows and 1 of 1
            // column shown read "Showing 40 out of 100 rows, 1 out of 1 column"; the plural comes
            // from the dataset totals, not the shown counts.
            if (project.getOriginalDataset() == null) {
                statusLabel.setText("");
            }
            else {
                int datasetRowCount = project.getOriginalDataset().getRowCount();
                int datasetColumnCount = project.getOriginalDataset().getColumnCount();
                statusLabel.setText("Showing " + rowCount + " out of " + datasetRowCount + " " + (datasetRowCount == 1 ? "row" : "rows")
                        + ", " + columnCount + " out of " + datasetColumnCount + " " + (datasetColumnCount == 1 ? "column" : "columns"));
            }
        }
}
