/*
 * Shows a project's dataset values in a scrollable table, limited to the row and column indices
 * the project reports. updateTable slices the original dataset to those indices, optionally
 * narrows it to the series chosen in the combo box, and hands the result to the table model. The
 * selection listeners are registered in notifyShowing and removed in notifyHidden, so selection
 * changes refresh the table only while the panel is showing. A refresh also runs each time the
 * panel is shown and each time the combo box changes.
 */
package org.tornenex.genee.table;

import com.jidesoft.grid.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.tornenex.genee.application.GENEEWindowNotifier;
import org.tornenex.genee.chart.ConditionalDrawingOptionsPanel;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.SelectionEvent;
import org.tornenex.genee.heatmap.SelectionListener;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetSeriesAdapter;
import org.tornenex.genee.matrix.DatasetUtil;

public class DatasetTablePanel extends JPanel implements GENEEWindowNotifier {
    private DatasetValuesTableModel tableModel;
    private Project project;
    private SelectionListener rowSelectionListener;
    private SelectionListener columnSelectionListener;
    private String seriesName;
    private JComboBox datasetComboBox;

    public DatasetTablePanel(Project project) {
        this.project = project;
        // The row and column listeners both rebuild the whole table; neither reads the event.
        rowSelectionListener = new SelectionListener() {
            public void valueChanged(SelectionEvent e) {
                updateTable();
            }
        };

        columnSelectionListener = new SelectionListener() {
            public void valueChanged(SelectionEvent e) {
                updateTable();
            }
        };

        // Starts with no dataset, so the model reports zero rows and columns until the first
        // updateTable.
        tableModel = new DatasetValuesTableModel(null);
        TableScrollPane sp = new TableScrollPane(tableModel);
        TableUtil.setRenderers(sp.getMainTable(), true);

        FormBuilder formBuilder = null;

        datasetComboBox = UIUtil.createComboBox();
        ConditionalDrawingOptionsPanel.rebuildDatasetCombobox(project, datasetComboBox);

        // The dataset chooser row is added only when the combo has more than one entry; otherwise
        // the combo is built and wired but never placed in the panel.
        if (datasetComboBox.getItemCount() > 1) {
            formBuilder = new FormBuilder();
            formBuilder.nextRow();
            formBuilder.addLabel("Dataset:");
            formBuilder.add(datasetComboBox);
        }

        datasetComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // seriesName stays null until the user picks an entry, and until then the
                // unwrapped slice is shown.
                seriesName = (String) datasetComboBox.getSelectedItem();
                updateTable();
            }
        });

        setLayout(new BorderLayout());
        if (formBuilder != null) {
            add(formBuilder.getPanel(), BorderLayout.NORTH);
        }
        add(sp, BorderLayout.CENTER);
    }

    private void updateTable() {
        // Rebuilds the view from the original dataset on every call, so each refresh reflects the
        // project's current row and column indices.
        Dataset dataset = DatasetUtil.sliceView(project.getOriginalDataset(), project.getModelRowIndices(true, false), project.getModelColumnIndices(true, false));
        if (seriesName != null) {
            // Wraps the slice so the table shows values from the named series.
            dataset = new DatasetSeriesAdapter(dataset, seriesName);
        }
        tableModel.setDataset(dataset);
    }

    public void notifyHidden() {
        // Removes both listeners so a hidden panel no longer rebuilds its table on selection
        // changes.
        project.getRowSelectionModel().removeSelectionListener(rowSelectionListener);
        project.removeColumnSelectionListener(columnSelectionListener);
    }

    public void notifyShowing() {
        project.getRowSelectionModel().addSelectionListener(rowSelectionListener);
        project.addColumnSelectionListener(columnSelectionListener);
        // Refreshes immediately, because changes made while the panel was hidden were not applied.
        updateTable();
    }
}
