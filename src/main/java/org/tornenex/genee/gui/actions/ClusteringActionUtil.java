/*
 * Static helpers for clustering actions. They supply a fixed list of labeled distance metrics for
 * combo boxes, and run a clustering algorithm that writes each row's cluster label into a new
 * row-metadata column. They also build group-by options for an input dialog whose enabled state
 * follows a clustering check box, swap molecule distance functions into a combo box, and customize
 * a heat map so a gap follows each group. The group maps taken by clusterRows and
 * createComponentCustomizer have the same shape: each group identifier maps to its row or column
 * indices. The customizer relies on the map's iteration order matching the order of those groups
 * on the panel axis.
 */
package org.tornenex.genee.gui.actions;

import gnu.trove.list.array.TIntArrayList;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.tornenex.genee.application.ComponentCustomizer;
import org.tornenex.genee.clustering.cc.ClusteringAlgorithm;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.CityBlock;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Correlation;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Euclidean;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Kendall;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Spearman;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.molecule.AbstractMoleculeDistanceFunction;
import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.BasicMapEntry;
import org.tornenex.genee.gui.parameters.CheckBoxListParameter;
import org.tornenex.genee.gui.parameters.CheckBoxParameter;
import org.tornenex.genee.gui.parameters.DefaultInputLabel;
import org.tornenex.genee.gui.parameters.HiddenInputLabel;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.SizesAndPositions;
import org.tornenex.genee.heatmap.SizesAndPositionsEvent;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

public class ClusteringActionUtil {
    public static final BasicMapEntry<DistanceFunction> CITY_BLOCK = new BasicMapEntry<DistanceFunction>("City-block distance", new CityBlock());
    public static final BasicMapEntry<DistanceFunction> EUCLIDEAN = new BasicMapEntry<DistanceFunction>("Euclidean distance", new Euclidean());
    public static final BasicMapEntry<DistanceFunction> KENDALLS_TAU = new BasicMapEntry<DistanceFunction>("Kendall's tau", new Kendall());
    public static final BasicMapEntry<DistanceFunction> PEARSON = new BasicMapEntry<DistanceFunction>("One minus pearson correlation", new Correlation());
    public static final BasicMapEntry<DistanceFunction> SPEARMAN = new BasicMapEntry<DistanceFunction>("One minus spearman rank correlation", new Spearman());
    /**
     * A raw array is created because Java cannot create an array of a generic type. The five
     * entries keep this fixed order for callers that list them.
     */
    public static final BasicMapEntry<DistanceFunction>[] DISTANCE_METRICS = new BasicMapEntry[]{CITY_BLOCK, EUCLIDEAN, KENDALLS_TAU, PEARSON, SPEARMAN};

    private ClusteringActionUtil() {
    }

    /**
     * For each requested k, this adds a String column to the full dataset's row metadata and sets
     * the algorithm to k clusters. Without groups it clusters the whole dataset. With groups it
     * clusters each group's slice separately, reusing the one algorithm instance, which setDataset
     * reconfigures before every execute. Rows that no cluster index covers keep whatever value the
     * new column starts with.
     */
    public static void clusterRows(ClusteringAlgorithm c, Dataset dataset, int[] numberOfClusters, Map<Identifier, TIntArrayList> groupByToRowIndices) {
        for (int k : numberOfClusters) {
            // The column name comes from the count; for example, k = 3 gives "3 Clusters". A later
            // read by name finds the column under this name.
            String name = k + " Clusters";
            MetadataUtil.addColumnVector(dataset.getRowMetadata(), name, String.class);
            c.setNumberOfClusters(k);
            if (groupByToRowIndices == null) {
                c.setDataset(dataset);
                c.execute();
                Vector v = dataset.getRowMetadata().get(name);
                // Cluster numbers run from 0 to k - 1, and each row listed by getIndices(i) gets
                // the label i as a string. With k = 2, rows come out labeled "0" or "1".
                for (int i = 0; i < k; i++) {
                    int[] indexes = c.getIndices(i);
                    for (int idx : indexes) {
                        v.setValue(idx, String.valueOf(i));
                    }
                }
            } else {
                Iterator groupIterator = groupByToRowIndices.keySet().iterator();
                while (groupIterator.hasNext()) {
                    // The group identifier is turned into text so it can prefix the labels within
                    // that group.
                    Object group = (Identifier) groupIterator.next();
                    String groupString = Formatter.toString(group);
                    TIntArrayList indices = groupByToRowIndices.get(group);
                    // Only the group's rows are clustered, so the indices the algorithm returns
                    // afterwards are positions inside this slice. That is why the column is read
                    // back through the slice's row metadata rather than the full dataset's.
                    Dataset slice = DatasetUtil.sliceView(dataset, indices.toArray(), null);
                    c.setDataset(slice);
                    c.execute();
                    Vector v = slice.getRowMetadata().get(name);
                    for (int i = 0; i < k; i++) {
                        int[] indexes = c.getIndices(i);
                        for (int idx : indexes) {
                            // Labels from different groups stay distinct. For example, cluster 2
                            // in group "T1" is written as "T1_2", and cluster 2 in group "T2" as
                            // "T2_2".
                            v.setValue(idx, groupString + "_" + String.valueOf(i));
                        }
                    }
                }

            }
        }
    }

    /**
     * This adds two option check boxes that start unchecked, a group-by check box, and a check-box
     * list of group-by fields with a visible label. It returns the list so the caller can fill in
     * its choices. The enabled state of all of them, of the distance parameter and of any
     * additional named parameters is derived from clusteringEnabledCheckBox: once now, and again
     * on every click of that box.
     */
    public static CheckBoxListParameter addClusterOptionsParameters(
        final AbstractInputAction action,
        String groupByEnabledName,
        String groupByName,
        String clusterSelectedOnlyName,
        String clusterInSpaceOfName,
        String distanceParameterName,
        final JCheckBox clusteringEnabledCheckBox,
        String... additionalParameters) {

        final CheckBoxParameter clusterSelectedOnlyCheckBox = new CheckBoxParameter(clusterSelectedOnlyName, false);
        action.addParameter(new HiddenInputLabel(clusterSelectedOnlyName), clusterSelectedOnlyCheckBox, false);

        final CheckBoxParameter clusterInSpaceOfCheckBox = new CheckBoxParameter(clusterInSpaceOfName, false);
        action.addParameter(new HiddenInputLabel(clusterInSpaceOfName), clusterInSpaceOfCheckBox, false);

        final CheckBoxParameter groupByCheckBox = new CheckBoxParameter(groupByEnabledName);
        action.addParameter(new HiddenInputLabel(groupByEnabledName), groupByCheckBox, false);

        final CheckBoxListParameter checkBoxList = new CheckBoxListParameter();
        final DefaultInputLabel groupByLabel = new DefaultInputLabel(groupByName);
        action.addParameter(groupByLabel, checkBoxList, false);
        groupByLabel.setEnabled(false);

        // The order of steps matters here. The group-by box's enabled state is set first, because
        // the label, the two option boxes and the list all read groupByCheckBox.isEnabled()
        // afterwards. Reversing it would leave them one click behind.
        clusteringEnabledCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }

            private void updateEnabled() {
                boolean cluster = clusteringEnabledCheckBox.isSelected();
                groupByCheckBox.setEnabled(cluster);
                action.getInputPanelBuilder().setEnabled(distanceParameterName, cluster);
                // The group-by list and its label are usable only when clustering is on and
                // group-by is also checked.
                groupByLabel.setEnabled(groupByCheckBox.isEnabled() && groupByCheckBox.isSelected());
                clusterSelectedOnlyCheckBox.setEnabled(groupByCheckBox.isEnabled());
                clusterInSpaceOfCheckBox.setEnabled(groupByCheckBox.isEnabled());
                UIUtil.setChildrenEnabledRecursively(checkBoxList.getJComponent(), groupByCheckBox.isEnabled() && groupByCheckBox.isSelected());
                checkBoxList.getJComponent().setEnabled(groupByCheckBox.isEnabled() && groupByCheckBox.isSelected());

                if (additionalParameters != null) {
                    for (String name : additionalParameters) {
                        action.getInputPanelBuilder().setEnabled(name, cluster);
                    }
                }
            }
        });

        // The listener only reacts to later clicks, so the same enabled logic is applied once here
        // to match the clustering box's current state.
        if (additionalParameters != null) {
            for (String name : additionalParameters) {
                action.getInputPanelBuilder().setEnabled(name, clusteringEnabledCheckBox.isSelected());
            }
        }
        //when clustering is not selected, disable the group by options
        groupByCheckBox.setEnabled(clusteringEnabledCheckBox.isSelected());
        action.getInputPanelBuilder().setEnabled(distanceParameterName, clusteringEnabledCheckBox.isSelected());
        groupByLabel.setEnabled(groupByCheckBox.isEnabled() && groupByCheckBox.isSelected());
        clusterSelectedOnlyCheckBox.setEnabled(groupByCheckBox.isEnabled());
        clusterInSpaceOfCheckBox.setEnabled(groupByCheckBox.isEnabled());
        checkBoxList.getJComponent().setEnabled(groupByCheckBox.isEnabled() && groupByCheckBox.isSelected());
        UIUtil.setChildrenEnabledRecursively(checkBoxList.getJComponent(), groupByCheckBox.isEnabled() && groupByCheckBox.isSelected());

        clusterSelectedOnlyCheckBox.setEnabled(clusteringEnabledCheckBox.isSelected());

        // This toggles the field list and its label with the group-by selection. A user click can
        // only reach a box that is enabled, so here the selection alone decides.
        groupByCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkBoxList.getJComponent().setEnabled(groupByCheckBox.isSelected());
                UIUtil.setChildrenEnabledRecursively(checkBoxList.getJComponent(), groupByCheckBox.isEnabled() && groupByCheckBox.isSelected());
                groupByLabel.setEnabled(groupByCheckBox.isSelected());
            }
        });

        // At this point clusterSelectedOnlyCheckBox is enabled exactly when clustering is
        // selected, so group-by keeps that same enabled state.
        groupByCheckBox.setEnabled(clusterSelectedOnlyCheckBox.isEnabled());
        UIUtil.setChildrenEnabledRecursively(checkBoxList.getJComponent(), groupByCheckBox.isEnabled() && groupByCheckBox.isSelected());
        // The list component itself ends up disabled even if its children were just enabled. The
        // next click on either check box recomputes it.
        checkBoxList.getJComponent().setEnabled(false);
        return checkBoxList;
    }

    /**
     * This does nothing unless the model has at least one column of the molecule class. If it
     * does, it first removes every molecule distance entry, so that repeated calls do not pile up
     * duplicates. It then adds fresh functions built for the first molecule column only.
     */
    public static void addMoleculeMetrics(JComboBox cb, MetadataModel model) {
        List<String> rowMetadataNames = MetadataUtil.getColumnNames(model, MoleculeUtil.getMoleculeClass());
        if (rowMetadataNames.size() > 0) {
            for (int i = 0; i < cb.getItemCount(); i++) {
                Object item = cb.getItemAt(i);
                if (item instanceof BasicMapEntry && ((BasicMapEntry) item).getValue() instanceof AbstractMoleculeDistanceFunction) {
                    cb.removeItemAt(i);
                    // Removing an item shifts the later items down by one, so the index steps
                    // back. For items [Euclidean, MolA, MolB], removing MolA at 1 moves MolB to 1,
                    // and without this step MolB would be skipped.
                    i--;
                }
            }

            List<AbstractMoleculeDistanceFunction> functions = AbstractMoleculeDistanceFunction.getFunctions(rowMetadataNames.get(0));
            for (AbstractMoleculeDistanceFunction f : functions) {
                cb.addItem(new BasicMapEntry<>(f.toString(), f));
            }
        }
    }

    /**
     * For each non-null map, the customizer sizes a space array to the panel axis and adds up
     * group sizes in iteration order. It puts a gap of 10 at the last index of each group. Group
     * sizes 3 and 2 give gaps at spaces[2] and spaces[4]. Every group must be non-empty, and the
     * sizes must add up to no more than the axis length, or the index falls outside the array.
     */
    public static ComponentCustomizer createComponentCustomizer(final Map<Identifier, TIntArrayList> groupByToRowIndices, final Map<Identifier, TIntArrayList> groupByToColumnIndices) {
        return new ComponentCustomizer() {
            @Override
            public void customize(Component c) {
                HeatMapPanel p = (HeatMapPanel) c;
                if (groupByToRowIndices != null) {
                    SizesAndPositions rowSizes = p.getRowSizesAndPositions();
                    float[] spaces = new float[rowSizes.getLength()];
                    int index = 0;
                    Iterator groupIterator = groupByToRowIndices.keySet().iterator();
                    while (groupIterator.hasNext()) {
                        Object group = (Identifier) groupIterator.next();
                        TIntArrayList indicesForGroup = groupByToRowIndices.get(group);
                        index += indicesForGroup.size();
                        spaces[index - 1] = 10;
                    }
                    rowSizes.setSpaceSizes(spaces);
                }
                if (groupByToColumnIndices != null) {
                    SizesAndPositions columnSizes = p.getColumnSizesAndPositions();
                    float[] spaces = new float[columnSizes.getLength()];
                    int index = 0;
                    Iterator groupIterator = groupByToColumnIndices.keySet().iterator();
                    while (groupIterator.hasNext()) {
                        Object group = (Identifier) groupIterator.next();
                        TIntArrayList indicesForGroup = groupByToColumnIndices.get(group);
                        index += indicesForGroup.size();
                        spaces[index - 1] = 10;
                    }
                    columnSizes.setSpaceSizes(spaces);
                    columnSizes.notifyListeners(SizesAndPositionsEvent.SPACES_CHANGED);
                }
            }

            @Override
            public boolean inherits() {
                return false;
            }

        };
    }
}
