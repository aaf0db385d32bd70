/*
 * Reshapes rows that each record two compounds at two concentrations into one grid per compound
 * pair, and shows a pair of grids as linked heat maps. createSynergyAndViabilityDatasets groups
 * the synergy rows by compound pair plus any extra fields. For each group and column, it builds a
 * concentration-1 by concentration-2 grid of synergy values and a matching viability grid.
 * createHeatMap opens two docked windows for one such pair. Their panels follow the color schemes
 * of two given panels until the windows are hidden. The synergy and viability projects must list
 * the same rows and columns in the same order, because viability values are read with synergy row
 * indices.
 */
package org.tornenex.genee.gui.actions;

import gnu.trove.list.array.TIntArrayList;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.DockableFrameWindow;
import org.tornenex.genee.application.GENEEWindowNotifier;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.DefaultHeatMapColorScheme;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.GENEEResultNodeGroup;
import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.VectorUtil;

public class SynergyCompoundHeatMaps {
    /**
     * Extra row fields that join the two compound fields in the group key. They are also copied
     * onto the rows and columns of each output grid.
     */
    private String[] additionalFields;
    private String compound1Field;
    private String compound2Field;
    private String concentration1Field;
    private String concentration2Field;
    /**
     * Both datasets are sliced by the same column selection and read at the same row indices, so
     * they must align row for row and column for column.
     */
    private Project synergyProject;
    private Project viabilityProject;

    public SynergyCompoundHeatMaps(String concentration1Field, String concentration2Field,
                                   String compound1Field, String compound2Field, String[] additionalFields,
                                   Project synergyProject, Project viabilityProject) {
        this.concentration1Field = concentration1Field;
        this.concentration2Field = concentration2Field;
        this.compound1Field = compound1Field;
        this.compound2Field = compound2Field;
        this.additionalFields = additionalFields;
        this.synergyProject = synergyProject;
        this.viabilityProject = viabilityProject;
    }

    /**
     * The PairedHeatMaps instance is not kept. It lives on only through the listeners and window
     * notifiers it registers.
     */
    public void createHeatMap(HeatMapPanel synergyyColorScheme, HeatMapPanel viabilityColorScheme,
                              Dataset synergy, Dataset viability) {
        new PairedHeatMaps(synergyyColorScheme, viabilityColorScheme, synergy, viability);
    }

    /**
     * Returns one {synergy, viability} array per selected group and per column, in group order and
     * then column order. A group is included when at least one of its rows is in rowSelection, and
     * then all of its rows are used, not only the selected ones.
     */
    public List<Dataset[]> createSynergyAndViabilityDatasets(int[] rowSelection, int[] columnSelection) {
        // Rows are left unsliced, so row indices taken from the full synergy dataset can be used
        // on both views directly.
        Dataset viability = DatasetUtil.sliceView(viabilityProject.getOriginalDataset(), null,
                columnSelection);
        Dataset synergy = DatasetUtil.sliceView(synergyProject.getOriginalDataset(), null,
                columnSelection);
        // The group key is compound1, compound2 and then each additional field, so rows with the
        // same pair but different extra values fall into separate groups.
        String[] vectorNames = new String[2 + additionalFields.length];
        vectorNames[0] = compound1Field;
        vectorNames[1] = compound2Field;
        String[] compound1Fields = new String[1 + additionalFields.length];
        compound1Fields[0] = compound1Field;
        String[] compound2Fields = new String[1 + additionalFields.length];
        compound2Fields[0] = compound2Field;
        for (int i = 0, length = additionalFields.length; i < length; i++) {
            vectorNames[i + 2] = additionalFields[i];
            compound1Fields[i + 1] = additionalFields[i];
            compound2Fields[i + 1] = additionalFields[i];
        }

        // These are the keys present among the selected rows only; they are used below as a filter
        // on the full grouping.
        Dataset sel = DatasetUtil.sliceView(synergy, rowSelection, null);
        Set<Identifier> ids = VectorUtil.createValuesToIndicesMap(
                MetadataUtil.getVectors(sel.getRowMetadata(), vectorNames)).keySet();
        // This is the same grouping over every row, mapping each key to all row indices that carry
        // it.
        Map<Identifier, TIntArrayList> pairToRowIndices = VectorUtil.createValuesToIndicesMap(
                MetadataUtil.getVectors(synergy.getRowMetadata(), vectorNames));
        List<Dataset[]> results = new ArrayList<Dataset[]>();
        for (Identifier id: pairToRowIndices.keySet()) {
            if (!ids.contains(id)) {
                continue;
            }
            int[] rows = pairToRowIndices.get(id).toArray();
            // Each distinct concentration value in this group gets a grid index. For example, rows
            // with concentration1 0, 1, 1, 0 and concentration2 5, 5, 10, 10 give a 2 by 2 grid.
            Map<Object, Integer> concentration1ToIndex =
                    IOUtil.buildIndexMap(Arrays.asList(
                    VectorUtil.getValues(DatasetUtil.sliceView(synergy, rows, null).getRowMetadata()
                            .get(concentration1Field)).toArray()));
            Map<Object, Integer> concentration2ToIndex =
                    IOUtil.buildIndexMap(Arrays.asList(
                    VectorUtil.getValues(DatasetUtil.sliceView(synergy, rows, null).getRowMetadata()
                        .get(concentration2Field)).toArray()));
            // A fresh grid pair is built for every column, so one group over 3 columns adds 3
            // entries to results.
            for (int j = 0, ncols = synergy.getColumnCount(); j < ncols; j++) {
                RowMajorArray2DDataset newSynergyDataset = new RowMajorArray2DDataset("synergy",
                        concentration1ToIndex.size(), concentration2ToIndex.size());
                RowMajorArray2DDataset newViabilityDataset = new RowMajorArray2DDataset("viability",
                        newSynergyDataset.getRowCount(), newSynergyDataset.getColumnCount());
                // Cells whose concentration pair has no row in the group stay NaN.
                DatasetUtil.fill(newSynergyDataset, Float.NaN);
                DatasetUtil.fill(newViabilityDataset, Float.NaN);
                results.add(new Dataset[] {newSynergyDataset, newViabilityDataset});
                // The viability grid takes the synergy grid's metadata objects, so the labels
                // written below onto the synergy grid also label the viability grid.
                newViabilityDataset.setRowMetadata(newSynergyDataset.getRowMetadata());
                newViabilityDataset.setColumnMetadata(newSynergyDataset.getColumnMetadata());
                // Adds vectors for these synergy row fields to the grid metadata, so the get calls
                // in the loop below find them. Rows take compound 1 and its concentration; columns
                // take compound 2 and its concentration.
                MetadataUtil.addVectors(synergy.getRowMetadata(), newSynergyDataset.getRowMetadata(),
                        new String[] {compound1Field, concentration1Field});
                MetadataUtil.addVectors(synergy.getRowMetadata(), newSynergyDataset.getRowMetadata(),
                        additionalFields);
                MetadataUtil.addVectors(synergy.getRowMetadata(), newSynergyDataset.getColumnMetadata(),
                        new String[] {compound2Field, concentration2Field});
                MetadataUtil.addVectors(synergy.getRowMetadata(), newSynergyDataset.getColumnMetadata(),
                        additionalFields);
                for (int r = 0, nrows = rows.length; r < nrows; r++) {
                    int rowIndex = rows[r];
                    // Synergy and viability are read at the same original row index and column j.
                    float s = synergy.getValue(rowIndex, j);
                    float v = viability.getValue(rowIndex, j);
                    Object concentration1Value = synergy.getRowMetadata().get(concentration1Field)
                            .getValue(rowIndex);
                    Object concentration2Value = synergy.getRowMetadata().get(concentration2Field)
                            .getValue(rowIndex);
                    // These lookups cannot miss, because both maps were built from these same
                    // rows. If two rows share a concentration pair, the later row overwrites the
                    // cell.
                    int row = concentration1ToIndex.get(concentration1Value);
                    int col = concentration2ToIndex.get(concentration2Value);
                    newSynergyDataset.setValue(row, col, s);
                    newViabilityDataset.setValue(row, col, v);
                    // The extra fields are part of the group key, so every row of the group writes
                    // the same value here.
                    for (String field : additionalFields) {
                        newSynergyDataset.getRowMetadata().get(field).setValue(row, synergy.getRowMetadata().
                                get(field).getValue(rowIndex));
                        newSynergyDataset.getColumnMetadata().get(field).setValue(col, synergy.getRowMetadata().
                                get(field).getValue(rowIndex));
                    }
                    newSynergyDataset.getRowMetadata().get(concentration1Field).setValue(row,
                            synergy.getRowMetadata().get(concentration1Field).getValue(rowIndex));
                    newSynergyDataset.getRowMetadata().get(compound1Field).setValue(row,
                            synergy.getRowMetadata().get(compound1Field).getValue(rowIndex));
                    newSynergyDataset.getColumnMetadata().get(concentration2Field).setValue(col,
                            synergy.getRowMetadata().get(concentration2Field).getValue(rowIndex));
                    newSynergyDataset.getColumnMetadata().get(compound2Field).setValue(col,
                            synergy.getRowMetadata().get(compound2Field).getValue(rowIndex));
                }
            }
        }
        return results;
    }

    /**
     * Keeps the two color-scheme listeners in fields. The window notifiers are created before the
     * listeners exist, yet can still remove them when a window is hidden.
     */
    private class PairedHeatMaps {
        private ChangeListener synergyChangeListener;
        private ChangeListener viabilityChangeListener;

        private PairedHeatMaps(final HeatMapPanel synergyyColorScheme, final HeatMapPanel viabilityColorScheme,
                               Dataset synergy, Dataset viability) {
            // Each grid gets its own project and tree node. Grouping them with the synergy node as
            // parent and the viability node as child ties the two results together.
            final ProjectGENEEResultTreeNode synergyNode = new ProjectGENEEResultTreeNode(new
                    DefaultProject(synergy), null);
            final ProjectGENEEResultTreeNode viabilityNode = new ProjectGENEEResultTreeNode(new
                    DefaultProject(viability), null);
            GENEEResultNodeGroup group = new GENEEResultNodeGroup();
            synergyNode.setGroup(group);
            viabilityNode.setGroup(group);
            group.setParentNode(synergyNode);
            group.addChild(viabilityNode);

            // Hiding this window detaches the synergy listener, so the source scheme stops
            // updating this window's panel. The notifier reads the field only when called, so it
            // removes the listener assigned later in this constructor.
            final DockableFrameWindow synergyWindow = (DockableFrameWindow) Application.createViewWindow(
                    "C²D²-Synergy",
                    new GENEEWindowNotifier() {
                        public void notifyShowing() {}
                        public void notifyHidden() {
                            synergyyColorScheme.getColorScheme().removeChangeListener(synergyChangeListener);
                        }
                    });
            // The width is 1000 or the maximum window width, whichever is smaller; the height is
            // fixed at 300.
            synergyWindow.setPreferredSize(new Dimension(
                    Math.min(1000, UIUtil.getMaximumWindowSize().width), 300));
            synergyWindow.getContentPane().add(synergyNode.getDisplayInfo().getComponent());
            synergyWindow.setVisible(true);

            // Named with the synergy window's base name; hiding it detaches the viability listener
            // in the same way.
            final DockableFrameWindow viabilityWindow = (DockableFrameWindow) Application.createViewWindow(
                    synergyWindow.getBaseName(),
                    new GENEEWindowNotifier() {
                        public void notifyShowing() {}
                        public void notifyHidden() {
                            viabilityColorScheme.getColorScheme().removeChangeListener(viabilityChangeListener);
                        }
                    });
            viabilityWindow.getContentPane().add(viabilityNode.getDisplayInfo().getComponent());
            viabilityWindow.setVisible(true);
            // Moves the synergy frame relative to the viability frame through the docking manager,
            // after both windows have been shown.
            synergyWindow.getDockingManager().moveFrame(synergyWindow.getKey(), viabilityWindow.getKey(),
                    8);

            // Each change replaces this panel's scheme with DefaultHeatMapColorScheme.copy of the
            // event source. The source must be a HeatMapColorScheme, or the cast fails.
            synergyChangeListener = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    ((HeatMapPanel) synergyNode.getDisplayInfo().getComponent()).setColorScheme(
                            DefaultHeatMapColorScheme.copy((HeatMapColorScheme) e.getSource()));
                }
            };
            synergyyColorScheme.getColorScheme().addChangeListener(synergyChangeListener);
            viabilityChangeListener = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    ((HeatMapPanel) viabilityNode.getDisplayInfo().getComponent()).setColorScheme(
                            DefaultHeatMapColorScheme.copy((HeatMapColorScheme) e.getSource()));
                }
            };
            // After both listeners are registered, each panel is given the current source scheme,
            // so the panels match before any change event.
            viabilityColorScheme.getColorScheme().addChangeListener(viabilityChangeListener);
            ((HeatMapPanel) synergyNode.getDisplayInfo().getComponent()).setColorScheme(
                    DefaultHeatMapColorScheme.copy(synergyyColorScheme.getColorScheme()));
            ((HeatMapPanel) viabilityNode.getDisplayInfo().getComponent()).setColorScheme(
                    DefaultHeatMapColorScheme.copy(viabilityColorScheme.getColorScheme()));
        }
    }
}
