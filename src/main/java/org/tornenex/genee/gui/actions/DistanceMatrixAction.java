/*
 * Builds a row or column distance/similarity matrix from one or two linked projects, optionally
 * clusters it, and returns it as a new result node. The constructor registers the dialog
 * parameters. beforeWindowShown fills the dataset selectors and group-by fields from the current
 * tree node. customizeMap stores sliced datasets under the "rows." and "columns." prefixes.
 * execute reads those entries back, so it depends on customizeMap having run first. The shared row
 * flag decides which axis is compared; for columns the data is transposed so that execute always
 * compares rows.
 */
package org.tornenex.genee.gui.actions;

import gnu.trove.list.array.TIntArrayList;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.ComponentCustomizer;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.GENEETreeNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.clustering.hierarchical.HCLClusterHelper;
import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Euclidean;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.molecule.AbstractMoleculeDistanceFunction;
import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.BasicMapEntry;
import org.tornenex.genee.gui.parameters.CheckBoxListParameter;
import org.tornenex.genee.gui.parameters.CheckBoxParameter;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.DefaultInputLabel;
import org.tornenex.genee.gui.parameters.HiddenInputLabel;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.SizesAndPositions;
import org.tornenex.genee.heatmap.SizesAndPositionsEvent;
import org.tornenex.genee.heatmap.SizesAndPositionsListener;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.math.stat.function.bivariate.BivariateFloatListFunction;
import org.tornenex.genee.math.stat.function.bivariate.CityBlock;
import org.tornenex.genee.math.stat.function.bivariate.CosineSimilarity;
import org.tornenex.genee.math.stat.function.bivariate.EuclideanDistance;
import org.tornenex.genee.math.stat.function.bivariate.KendallsTau;
import org.tornenex.genee.math.stat.function.bivariate.OneMinusPearsonCorrelation;
import org.tornenex.genee.math.stat.function.bivariate.SpearmanDistance;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

/**
 * Each instance is fixed to one axis by the row flag given at construction. Every parameter label
 * below is also the key under which the chosen value appears in the map that execute and addToMap
 * read.
 */
public abstract class DistanceMatrixAction extends AbstractInputAction {
    /**
     * Doubles as the dialog label and as the map key holding the selected function object.
     */
    public static final String DISTANCE_FUNCTION = "Metric";
    /**
     * Element 0 is the default selection. The first two entries override toString so the dialog
     * shows them as correlations. They still compute distances, and execute converts their results
     * back to similarity after any clustering.
     */
    public static BivariateFloatListFunction[] FUNCTIONS = new BivariateFloatListFunction[]{
            new OneMinusPearsonCorrelation() {
                public String toString() {
                    return "Pearson correlation";
                }
            },
            new SpearmanDistance() {
                public String toString() {
                    return "Spearman rank correlation";
                }
            },
            new KendallsTau(),
            new EuclideanDistance(),
            new CityBlock(),
            new CosineSimilarity()
    };
    /**
     * These label strings are also the map keys read back in execute and addToMap, so renaming one
     * changes both the UI text and the lookup.
     */
    private static final String CLUSTER_MATRIX = "Cluster the distance/similarity matrix";
    private static final String COLUMN_DISTANCE_MATRIX_ROW_SPACE = "Compute distance/similarity" +
            " matrix in space of selected rows only";
    private static final String GROUP_BY = "Group by";
    private static final String GROUP_COLUMNS_ENABLED = "Group columns in heat map";
    private static final String GROUP_ROWS_ENABLED = "Group rows in heat map";
    private static final String INCLUDE_SELECTED_COLUMNS = "Include selected columns only";
    private static final String INCLUDE_SELECTED_ROWS = "Include selected rows only";
    private static final String ROW_DISTANCE_MATRIX_COLUMN_SPACE = "Compute distance/similarity" +
            " matrix in space of selected columns only";
    private static final String LINKAGE_METHOD = "Linkage method";
    private static final String DATASET_ON_COLUMNS = "Dataset along columns";
    private static final String DATASET_ON_ROWS = "Dataset along rows";
    private ComboBoxParameter distanceFunctionsComboBox;
    private CheckBoxListParameter groupByParameter;
    private boolean row;
    private ComboBoxParameter linkageComboBox;
    private ComboBoxParameter datasetOnColumnsComboBox;
    private ComboBoxParameter datasetOnRowsComboBox;
    /**
     * Prefixes keep the entries for the two chosen projects apart in the same map, for example
     * "rows.dataset" and "columns.dataset".
     */
    private static final String COLUMNS_PREFIX = "columns.";
    private static final String ROWS_PREFIX = "rows.";
    /**
     * Key under which execute records the display name of the chosen function.
     */
    private static final String DISTANCE_FUNCTION_NAME = "distance.function.name";
    /**
     * Resolved once, on the first beforeWindowShown, and reused when the dialog is opened again.
     */
    private ProjectGENEEResultTreeNode node;

    /**
     * The row flag decides which pair of selection checkboxes is added. addToMap reads exactly
     * that pair, so the two sets must stay in step.
     */
    public DistanceMatrixAction(final boolean row) {
        super((row ? "Row" : "Column") + " Distance/Similarity Matrix");
        this.row = row;
        distanceFunctionsComboBox = new ComboBoxParameter(FUNCTIONS, FUNCTIONS[0]);
        datasetOnRowsComboBox = new ComboBoxParameter(String.class);
        datasetOnColumnsComboBox = new ComboBoxParameter(String.class);
        addParameter(DISTANCE_FUNCTION, distanceFunctionsComboBox, false);
        if (row) {
            addParameter(new HiddenInputLabel(INCLUDE_SELECTED_ROWS), new CheckBoxParameter(INCLUDE_SELECTED_ROWS), false);
            addParameter(new HiddenInputLabel(ROW_DISTANCE_MATRIX_COLUMN_SPACE), new CheckBoxParameter(
                    ROW_DISTANCE_MATRIX_COLUMN_SPACE), false);
        } else {
            addParameter(new HiddenInputLabel(INCLUDE_SELECTED_COLUMNS), new CheckBoxParameter(INCLUDE_SELECTED_COLUMNS),
                    false);
            addParameter(new HiddenInputLabel(COLUMN_DISTANCE_MATRIX_ROW_SPACE), new CheckBoxParameter(
                    COLUMN_DISTANCE_MATRIX_ROW_SPACE), false);
        }
        // Clustering is on by default, and the linkage choice is enabled only while this box is
        // ticked.
        final CheckBoxParameter clusterCheckBox = new CheckBoxParameter(CLUSTER_MATRIX, true);
        clusterCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                linkageComboBox.setEnabled(clusterCheckBox.isSelected());
            }
        });
        addParameter(new HiddenInputLabel(CLUSTER_MATRIX), clusterCheckBox, false);
        // Only single, complete and average linkage are offered, with average preselected.
        linkageComboBox = new ComboBoxParameter(new LinkageMethod[]{LinkageMethod.SINGLE_LINKAGE, LinkageMethod.COMPLETE_LINKAGE,
                LinkageMethod.AVERAGE_LINKAGE}, LinkageMethod.AVERAGE_LINKAGE);
        addIndentedParameter(LINKAGE_METHOD, linkageComboBox, false, 1);
        addGroupBy();
        // Both dataset selectors start hidden; beforeWindowShown shows them only when more than
        // one linked project exists.
        getInputPanelBuilder().setVisible(DATASET_ON_ROWS, false);
        getInputPanelBuilder().setVisible(DATASET_ON_COLUMNS, false);
        addParameter(DATASET_ON_ROWS, datasetOnRowsComboBox, false);
        addParameter(DATASET_ON_COLUMNS, datasetOnColumnsComboBox, false);
    }

    /**
     * Rebuilds the dataset choices from the projects grouped with the current node, sorted
     * case-insensitively by their display text. It also refreshes the group-by field list from the
     * current project's original row or column metadata.
     */
    public boolean beforeWindowShown() {
        if (node == null) {
            final GENEETreeNode tmp = Application.getWindowManager().getNode();
            if (tmp instanceof ProjectGENEEResultTreeNode) {
                node = (ProjectGENEEResultTreeNode) tmp;
            }
        }
        final Collection<ProjectGENEEResultTreeNode> linked = node.getGroup() != null ? node.getGroup().getChildNodes() :
                Collections.<ProjectGENEEResultTreeNode>emptyList();
        final List<ProjectGENEEResultTreeNode> linkedProjects = new ArrayList<ProjectGENEEResultTreeNode>();
        // With no group children, the current node is the only choice. Otherwise the node appears
        // only if it is one of the group's children.
        if (linked.size() == 0) {
            linkedProjects.add(node);
        }
        for (ProjectGENEEResultTreeNode p : linked) {
            linkedProjects.add(p);
        }
        Collections.sort(linkedProjects, new Comparator<ProjectGENEEResultTreeNode>() {
            public int compare(ProjectGENEEResultTreeNode o1, ProjectGENEEResultTreeNode o2) {
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        });
        // The previous selections are saved before the lists are cleared, so reopening the dialog
        // keeps the user's choice. On the first opening both selectors fall back to the current
        // node.
        final Object selection1 = datasetOnRowsComboBox.getSelectedItem();
        final Object selection2 = datasetOnColumnsComboBox.getSelectedItem();
        datasetOnRowsComboBox.removeAllItems();
        datasetOnColumnsComboBox.removeAllItems();
        for (ProjectGENEEResultTreeNode p : linkedProjects) {
            datasetOnRowsComboBox.addItem(p);
            datasetOnColumnsComboBox.addItem(p);
        }
        final Project project = node.getProject();
        datasetOnRowsComboBox.setSelectedItem(selection1 != null ? selection1 : node);
        datasetOnColumnsComboBox.setSelectedItem(selection2 != null ? selection2 : node);
        // The selectors are visible only when there is more than one project, for example two
        // linked nodes, to choose from.
        getInputPanelBuilder().setVisible(DATASET_ON_ROWS, linkedProjects.size() > 1);
        getInputPanelBuilder().setVisible(DATASET_ON_COLUMNS, linkedProjects.size() > 1);
        // Field names come from row metadata for the row action and column metadata for the column
        // action, matching the items being grouped.
        final String[] rowFields = MetadataUtil.getNames(row ? project.getOriginalDataset().getRowMetadata() : project.getOriginalDataset().getColumnMetadata()).toArray(new String[0]);
        Arrays.sort(rowFields, String.CASE_INSENSITIVE_ORDER);
        groupByParameter.init(rowFields);
        // Molecule metrics are added only when UserUtil reports the user qualifies. Any Throwable
        // is printed and swallowed so the dialog still opens with the standard functions.
        if (UserUtil.isBroadUser()) {
            try {
                ClusteringActionUtil.addMoleculeMetrics(distanceFunctionsComboBox, row ? project.getOriginalDataset().getRowMetadata() :
                        project.getOriginalDataset().getColumnMetadata());
            } catch (Throwable x) {
                x.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The rows entry is always written. The columns entry is written only when a different project
     * is chosen, and execute treats a missing "columns.dataset" as "same dataset", which selects
     * the symmetric path.
     */
    protected void customizeMap(final Project project, final Map<String, Object> map) {
        final ProjectGENEEResultTreeNode alongRows = (ProjectGENEEResultTreeNode) datasetOnRowsComboBox.getSelectedItem();
        final ProjectGENEEResultTreeNode alongColumns = (ProjectGENEEResultTreeNode) datasetOnColumnsComboBox.getSelectedItem();
        addToMap(alongRows.getProject(), map, ROWS_PREFIX);
        if (alongRows != alongColumns) {
            addToMap(alongColumns.getProject(), map, COLUMNS_PREFIX);
        }
    }

    /**
     * The result has one row per item of the rows dataset and one column per item of the columns
     * dataset. For the column action those items are original columns, because addToMap transposed
     * them.
     */
    protected MutableTreeNode execute(Map<String, Object> map, ProgressNotifier status) throws Exception {
        final Object distanceFunction = map.get(DISTANCE_FUNCTION);
        final Dataset datasetOnRows = (Dataset) map.get(ROWS_PREFIX + "dataset");
        // Falls back to the rows dataset, so equality by identity below means a single dataset was
        // used.
        final Dataset datasetOnColumns = map.get(COLUMNS_PREFIX + "dataset") != null ? (Dataset) map.get(COLUMNS_PREFIX + "dataset") : datasetOnRows;
        // The two-item minimum is enforced only for a single dataset. With two datasets, even a
        // one-item dataset passes.
        if (datasetOnRows == datasetOnColumns && datasetOnRows.getRowCount() < 2) {
            throw new RuntimeException("Please select at least two " + (row ? "rows" : "columns"));
        }
        // The name is the dataset's own name, or both names joined by "-" when two datasets are
        // compared.
        final RowMajorArray2DDataset distanceDataset = new RowMajorArray2DDataset(
                datasetOnRows == datasetOnColumns ? datasetOnRows.getName() : datasetOnRows.getName() + "-" + datasetOnColumns.getName(),
                datasetOnRows.getRowCount(),
                datasetOnColumns.getRowCount());
        // Standard functions arrive as BivariateFloatListFunction. Anything else is treated as a
        // molecule option from ClusteringActionUtil.
        if (distanceFunction instanceof BivariateFloatListFunction) {
            BivariateFloatListFunction f = (BivariateFloatListFunction) map.get(DISTANCE_FUNCTION);
            map.put(DISTANCE_FUNCTION_NAME, f.toString());
            // Each view is re-pointed with setIndex to one row at a time instead of copying rows.
            DatasetRowView datasetOnRowsView = new DatasetRowView(datasetOnRows);
            DatasetRowView datasetOnColumnsView = new DatasetRowView(datasetOnColumns);
            int n = datasetOnRows.getRowCount();
            final boolean symmetric = datasetOnRows == datasetOnColumns;
            // For a single dataset, only the lower triangle and the diagonal are evaluated, then
            // mirrored. For n = 4 that is 10 calls to f instead of 16.
            for (int i = 0; i < n; i++) {
                datasetOnRowsView.setIndex(i);
                // For the symmetric case j stops at i, inclusive. Otherwise every row of the
                // columns dataset is visited.
                for (int j = 0; j < (symmetric ? i + 1 : datasetOnColumns.getRowCount()); j++) {
                    datasetOnColumnsView.setIndex(j);
                    float dist = f.evaluate(datasetOnRowsView, datasetOnColumnsView);
                    distanceDataset.setValue(i, j, dist);
                    if (symmetric) {
                        distanceDataset.setValue(j, i, dist);
                    }
                }
            }
        } else {
            // The molecule option wraps its distance function as the entry value, and MoleculeUtil
            // fills the whole matrix itself.
            final BasicMapEntry<AbstractMoleculeDistanceFunction> option = (BasicMapEntry<AbstractMoleculeDistanceFunction>) distanceFunction;
            map.put(DISTANCE_FUNCTION_NAME, option.toString());
            MoleculeUtil.fillDistanceMatrix(datasetOnRows, datasetOnColumns, distanceDataset, option.getValue());
        }
        // The checkbox key depends on the axis. Its Boolean value is unboxed, so the entry must be
        // present.
        final boolean groupBy = row ? (Boolean) map.get(GROUP_ROWS_ENABLED) : (Boolean) map.get(GROUP_COLUMNS_ENABLED);
        final Object[] groupByArray = groupBy ? (Object[]) map.get(GROUP_BY) : null;
        String[] groupByFields = null;
        // Group-by stays null when grouping is off or no field is ticked. Otherwise the selected
        // Objects are cast to Strings for the cluster helper.
        if (groupByArray != null && groupByArray.length > 0) {
            groupByFields = new String[groupByArray.length];
            for (int i = 0; i < groupByArray.length; i++) {
                groupByFields[i] = (String) groupByArray[i];
            }
        }
        // Clustering runs only for a single dataset, where rows and columns are the same items and
        // the matrix is square.
        final boolean clusterMatrix = (Boolean) map.get(CLUSTER_MATRIX) && datasetOnRows == datasetOnColumns;
        distanceDataset.setRowMetadata(datasetOnRows.getRowMetadata());
        // For one dataset both axes share the same metadata object. For two datasets each axis
        // takes its own dataset's row metadata.
        if (datasetOnRows == datasetOnColumns) {
            distanceDataset.setColumnMetadata(distanceDataset.getRowMetadata());
        } else {
            distanceDataset.setColumnMetadata(datasetOnColumns.getRowMetadata());
        }
        Dataset _distanceDataset = distanceDataset;
        Dendrogram rowDendrogram = null;
        Dendrogram columnDendrogram = null;
        if (clusterMatrix) {
            LinkageMethod linkageMethod = (LinkageMethod) map.get(LINKAGE_METHOD);
            // Builds the jagged lower triangle expected by the cluster helper: row 0 stays null
            // and row i holds i values. For n = 3 that is row 1 {d(1,0)} and row 2 {d(2,0),
            // d(2,1)}.
            float[][] distanceMatrix = new float[distanceDataset.getRowCount()][];
            int n = distanceDataset.getRowCount();
            for (int i = 1; i < n; i++) {
                distanceMatrix[i] = new float[i];
            }
            for (int i = 1; i < n; i++) {
                for (int j = 0; j < i; j++) {
                    distanceMatrix[i][j] = distanceDataset.getValue(i, j);
                }
            }
            // The precomputed triangle, group-by fields and linkage are handed over. The helper
            // then supplies the dendrograms, the leaf orders and the group-to-row-index map used
            // below.
            HCLClusterHelper clusterHelper = new HCLClusterHelper(distanceDataset,
                    distanceMatrix,
                    (float[][]) null,
                    new Euclidean(),
                    false,
                    groupByFields,
                    linkageMethod,
                    null,
                    clusterMatrix,
                    null,
                    null);
            // Used by the customizer to draw separators between groups in the heat map.
            final Map<Identifier, TIntArrayList> groupByToRowIndices = clusterHelper.getGroupByToRowIndices();
            // Applied later to the heat map panel of the result node; it receives the component
            // and casts it to HeatMapPanel.
            ComponentCustomizer c = new ComponentCustomizer() {
                public void customize(Component c) {
                    final HeatMapPanel p = (HeatMapPanel) c;
                    p.getColorScheme().setGlobalMinMode(0);
                    p.getColorScheme().setGlobalMaxMode(0);
                    // Keeps row and column sizing in step. The listener removes itself from both
                    // axes before copying length, spaces or size to the other axis, so the other
                    // axis's notification does not call it again. It re-adds itself afterwards.
                    final SizesAndPositionsListener sizesAndPositionsListener = new SizesAndPositionsListener() {
                        public void sizesAndPositionsChanged(SizesAndPositionsEvent e) {
                            p.getRowSizesAndPositions().removeSizesAndPositionsListener(this);
                            p.getColumnSizesAndPositions().removeSizesAndPositionsListener(this);
                            SizesAndPositions source = (SizesAndPositions) e.getSource();
                            SizesAndPositions other = source == p.getColumnSizesAndPositions() ? p.getRowSizesAndPositions() : p.getColumnSizesAndPositions();
                            if (e.isLengthChanged()) {
                                other.setLength(source.getLength());
                            } else if (e.isSpacesChanged()) {
                                other.setSpaceSizes(source.getSpaceSizes());
                            } else if (e.isSizeChanged()) {
                                other.setSize(source.getSize());
                            }
                            other.notifyListeners(e != null ? e.getType() : 4);
                            p.getRowSizesAndPositions().addSizesAndPositionsListener(this);
                            p.getColumnSizesAndPositions().addSizesAndPositionsListener(this);
                        }
                    };
                    final SizesAndPositions rowSizes = p.getRowSizesAndPositions();
                    final SizesAndPositions columnSizes = p.getColumnSizesAndPositions();
                    // Places a gap of 10 after the last index of each group, counting in the map's
                    // iteration order. For group sizes 3 then 2, index goes 3 then 5, so spaces[2]
                    // and spaces[4] become 10. The same gaps are applied to both axes because the
                    // matrix is square.
                    if (groupByToRowIndices != null) {
                        float[] spaces = new float[rowSizes.getLength()];
                        int index = 0;
                        for (Iterator keySetIterator = groupByToRowIndices.keySet().iterator(); keySetIterator.hasNext(); ) {
                            final Identifier group = (Identifier) keySetIterator.next();
                            final TIntArrayList indicesForGroup = groupByToRowIndices.get(group);
                            index = index + indicesForGroup.size();
                            spaces[index - 1] = 10f;
                        }
                        rowSizes.setSpaceSizes(spaces);
                        rowSizes.notifyListeners(SizesAndPositionsEvent.SPACES_CHANGED);
                        columnSizes.setSpaceSizes(spaces);
                        columnSizes.notifyListeners(SizesAndPositionsEvent.SPACES_CHANGED);
                    }
                    if (datasetOnRows == datasetOnColumns) {
                        rowSizes.addSizesAndPositionsListener(sizesAndPositionsListener);
                        columnSizes.addSizesAndPositionsListener(sizesAndPositionsListener);
                    }
                }

                // Returning false marks this customizer as not inherited.
                public boolean inherits() {
                    return false;
                }
            };
            // The customizer travels through the map and is removed again before the result node
            // is built.
            map.put("customizer", c);
            rowDendrogram = clusterHelper.getRowDendrogram();
            columnDendrogram = clusterHelper.getColumnDendrogram();
            // A symmetric matrix needs one tree, so the column dendrogram falls back to the row
            // dendrogram.
            if (columnDendrogram == null) {
                columnDendrogram = rowDendrogram;
            }
            // Reorders the matrix into leaf order on both axes. A missing column order reuses the
            // row order.
            _distanceDataset = DatasetUtil.sliceView(distanceDataset,
                    clusterHelper.getRowOrder(),
                    clusterHelper.getColumnOrder() == null ? clusterHelper.getRowOrder() : clusterHelper.getColumnOrder());
            // The source datasets are re-sliced into the same leaf order, so they line up with the
            // clustered matrix.
            map.put(ROWS_PREFIX + "dataset",
                    DatasetUtil.sliceView(datasetOnRows, clusterHelper.getRowOrder(), null));
            if (datasetOnColumns != datasetOnRows) {
                map.put(COLUMNS_PREFIX + "dataset",
                        DatasetUtil.sliceView(datasetOnColumns, clusterHelper.getColumnOrder(), null));
            }
        }
        // Runs after clustering, so clustering used distances. For these two functions the stored
        // value becomes 1 − d, so a distance of 0.2 becomes 0.8 correlation. The instanceof test
        // also matches the anonymous subclasses in FUNCTIONS.
        if (distanceFunction instanceof OneMinusPearsonCorrelation || distanceFunction instanceof SpearmanDistance) {
            int nrows = distanceDataset.getRowCount();
            for (int i = 0; i < nrows; i++) {
                int ncols = distanceDataset.getColumnCount();
                for (int j = 0; j < ncols; j++) {
                    float value = -distanceDataset.getValue(i, j) + 1f;
                    distanceDataset.setValue(i, j, value);
                }
            }
        }
        // The project is built on a shallow copy of the possibly reordered matrix. Both
        // dendrograms are null when no clustering ran.
        final Project project = new DefaultProject(DatasetUtil.shallowCopy(_distanceDataset));
        project.setRowDendrogram(rowDendrogram);
        project.setColumnDendrogram(columnDendrogram);
        // The "rows.dataset" entry and the customizer are taken out of the map before getHistory
        // reads it.
        map.remove(ROWS_PREFIX + "dataset");
        final ComponentCustomizer cc = (ComponentCustomizer) map.remove("customizer");
        final History history = getHistory(map);
        final ProjectGENEEResultTreeNode resultNode = new ProjectGENEEResultTreeNode(project, history, cc);
        // The folder is named after the map's "Operation" entry and holds the single result node.
        return new GENEEFolderNode((String) map.get("Operation"), history, resultNode);
    }

    /**
     * The group-by list and its label start disabled. Ticking the axis-specific checkbox enables
     * the list, its child components and the label; unticking disables them again.
     */
    private void addGroupBy() {
        final CheckBoxParameter groupByCheckBox = new CheckBoxParameter(row ? GROUP_ROWS_ENABLED : GROUP_COLUMNS_ENABLED);
        addParameter(new HiddenInputLabel(row ? GROUP_ROWS_ENABLED : GROUP_COLUMNS_ENABLED), groupByCheckBox, false);
        groupByParameter = new CheckBoxListParameter();
        final DefaultInputLabel groupByLabel = addIndentedParameter(GROUP_BY, groupByParameter, false, 1);
        groupByLabel.setEnabled(false);
        groupByParameter.getJComponent().setEnabled(false);
        UIUtil.setChildrenEnabledRecursively(groupByParameter.getJComponent(), groupByCheckBox.isEnabled() && groupByCheckBox.isSelected());
        groupByCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                groupByParameter.getJComponent().setEnabled(groupByCheckBox.isSelected());
                UIUtil.setChildrenEnabledRecursively(groupByParameter.getJComponent(), groupByCheckBox.isEnabled() && groupByCheckBox.isSelected());
                groupByLabel.setEnabled(groupByCheckBox.isSelected());
            }
        });
    }


    /**
     * Stores the project and a sliced view of its original dataset under the given prefix. The two
     * checkboxes choose selected model indices, or all model indices as returned by
     * getModelRowIndices and getModelColumnIndices. An empty selection, for example "selected rows
     * only" with nothing selected, is replaced by a sequence over the full count. A null index
     * array is left unchanged.
     */
    private void addToMap(Project p, Map<String, Object> map, String keyPrefix) {
        map.put(keyPrefix + "project", p);
        Dataset dataset;
        if (row) {
            int[] rowIndices = (Boolean) map.get(INCLUDE_SELECTED_ROWS) ? p.getRowSelectionModel().getSelectedModelIndices() : p.getModelRowIndices(false, false);
            int[] columnIndices = (Boolean) map.get(ROW_DISTANCE_MATRIX_COLUMN_SPACE) ? p.getColumnSelectionModel().getSelectedModelIndices() : p.getModelColumnIndices(false, false);
            if (rowIndices != null && rowIndices.length == 0) {
                rowIndices = IOUtil.seqInt(p.getOriginalDataset().getRowCount());
            }
            if (columnIndices != null && columnIndices.length == 0) {
                columnIndices = IOUtil.seqInt(p.getOriginalDataset().getColumnCount());
            }
            dataset = DatasetUtil.sliceView(p.getOriginalDataset(), rowIndices, columnIndices);
        } else {
            int[] rowIndices = (Boolean) map.get(COLUMN_DISTANCE_MATRIX_ROW_SPACE) ? p.getRowSelectionModel().getSelectedModelIndices() : p.getModelRowIndices(false, false);
            int[] columnIndices = (Boolean) map.get(INCLUDE_SELECTED_COLUMNS) ? p.getColumnSelectionModel().getSelectedModelIndices() : p.getModelColumnIndices(false, false);
            if (rowIndices != null && rowIndices.length == 0) {
                rowIndices = IOUtil.seqInt(p.getOriginalDataset().getRowCount());
            }
            if (columnIndices != null && columnIndices.length == 0) {
                columnIndices = IOUtil.seqInt(p.getOriginalDataset().getColumnCount());
            }
            dataset = DatasetUtil.sliceView(p.getOriginalDataset(), rowIndices, columnIndices);
        }
        // Columns become rows here, so execute can always compare rows whichever axis the action
        // targets.
        if (!row) {
            dataset = DatasetUtil.transposeView(dataset);
        }
        map.put(keyPrefix + "dataset", dataset);
    }

    private static class DistanceMatrixDisplay {
        private DistanceMatrixDisplay(Project distanceMatrixProject, Map<String, Object> map, boolean row) {

        }
    }
}
