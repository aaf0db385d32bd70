/*
 * Swing action that clusters the current heat map's rows and/or columns hierarchically and returns
 * a tree node holding a new project with the reordered data and its dendrograms. The constructor
 * builds the dialog parameters and keeps the metric combo boxes and metadata selectors in fields.
 * beforeWindowShown fills those selectors from the current project's original dataset.
 * customizeMap copies the current row and column selections into the parameter map. execute then
 * reads that map, runs HCLClusterHelper once per clustered axis, and maps the results back onto
 * the whole filtered dataset.
 */
package org.tornenex.genee.gui.actions;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.set.hash.TIntHashSet;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.ComponentCustomizer;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.clustering.hierarchical.HCLClusterHelper;
import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.parameters.BasicMapEntry;
import org.tornenex.genee.gui.parameters.CheckBoxListParameter;
import org.tornenex.genee.gui.parameters.CheckBoxParameter;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.HiddenInputLabel;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.SizesAndPositions;
import org.tornenex.genee.heatmap.SizesAndPositionsEvent;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

public class HierarchicalClusteringAction extends AbstractInputAction {
    /**
     * Each label doubles as the key under which the chosen value appears in the map that
     * customizeMap and execute read.
     */
    private static final String LINKAGE_METHOD = "Linkage method";
    private static final String CLUSTER_ROWS = "Cluster rows";
    private static final String ROW_DIST_METRIC = "Row distance metric";

    private static final String CLUSTER_COLUMNS = "Cluster columns";
    private static final String COLUMN_DIST_METRIC = "Column distance metric";

    private static final String GROUP_ROWS_ENABLED = "Group rows";
    private static final String GROUP_ROWS_BY = "Group rows by";
    private static final String GROUP_COLUMNS_ENABLED = "Group columns";
    private static final String GROUP_COLUMNS_BY = "Group columns by";

    private static final String ROWS_CLUSTER_SELECTED_ROWS = "Cluster selected rows only";
    private static final String COLUMNS_CLUSTER_SELECTED_COLUMNS = "Cluster selected columns only";

    private static final String ROWS_CLUSTER_SELECTED_ROWS_AND_COLUMNS = "Cluster rows in space of selected columns only";
    private static final String COLUMNS_CLUSTER_SELECTED_ROWS_AND_COLUMNS = "Cluster columns in space of selected rows only";

    /**
     * These keys have no dialog control: customizeMap writes them and execute removes them.
     */
    private static final String SELECTED_ROW_INDICES_KEY = "Selected row indices";
    private static final String SELECTED_COLUMN_INDICES_KEY = "Selected column indices";

    /**
     * Returned by ClusteringActionUtil.addClusterOptionsParameters and given their choices in
     * beforeWindowShown.
     */
    private CheckBoxListParameter rowMetadataSelectorParameter;
    private CheckBoxListParameter columnMetadataSelectorParameter;

    /**
     * Kept as fields so beforeWindowShown can add molecule metrics to them after construction.
     */
    private ComboBoxParameter columnMetricComboBox;
    private ComboBoxParameter rowMetricComboBox;

    public HierarchicalClusteringAction() {
        super("Hierarchical Clustering");
        putValue(SHORT_DESCRIPTION, "Hierarchical clustering");
        putValue(SMALL_ICON, IconManager.loadIcon("16x16/hcl.png"));

        // Both lists start from the same DISTANCE_METRICS entries, but each combo box gets its own
        // array, and both default to PEARSON.
        ArrayList<BasicMapEntry<DistanceFunction>> columnMetrics = new ArrayList<BasicMapEntry<DistanceFunction>>();
        ArrayList<BasicMapEntry<DistanceFunction>> rowMetrics = new ArrayList<BasicMapEntry<DistanceFunction>>();
        columnMetrics.addAll(Arrays.asList(ClusteringActionUtil.DISTANCE_METRICS));
        rowMetrics.addAll(Arrays.asList(ClusteringActionUtil.DISTANCE_METRICS));

        columnMetricComboBox = new ComboBoxParameter(columnMetrics.toArray(new BasicMapEntry[0]), ClusteringActionUtil.PEARSON);
        rowMetricComboBox = new ComboBoxParameter(rowMetrics.toArray(new BasicMapEntry[0]), ClusteringActionUtil.PEARSON);


        // Columns are clustered by default, rows are not.
        CheckBoxParameter clusterColumnsCheckBox = new CheckBoxParameter(CLUSTER_COLUMNS, true);
        addParameter(new HiddenInputLabel(CLUSTER_COLUMNS), clusterColumnsCheckBox, true);
        addParameter(COLUMN_DIST_METRIC, columnMetricComboBox, false);
        columnMetadataSelectorParameter =
                ClusteringActionUtil.addClusterOptionsParameters(this, GROUP_COLUMNS_ENABLED, GROUP_COLUMNS_BY,
                        COLUMNS_CLUSTER_SELECTED_COLUMNS, COLUMNS_CLUSTER_SELECTED_ROWS_AND_COLUMNS,
                        COLUMN_DIST_METRIC, clusterColumnsCheckBox);


        // Separators divide the dialog into column, row and linkage sections.
        getInputPanelBuilder().getFormBuilder().addSeparator();

        CheckBoxParameter clusterRowsCheckBox = new CheckBoxParameter(CLUSTER_ROWS, false);
        addParameter(new HiddenInputLabel(CLUSTER_ROWS), clusterRowsCheckBox, true);
        addParameter(ROW_DIST_METRIC, rowMetricComboBox, false);
        rowMetadataSelectorParameter =
                ClusteringActionUtil.addClusterOptionsParameters(this, GROUP_ROWS_ENABLED, GROUP_ROWS_BY,
                        ROWS_CLUSTER_SELECTED_ROWS, ROWS_CLUSTER_SELECTED_ROWS_AND_COLUMNS,
                        ROW_DIST_METRIC, clusterRowsCheckBox);

        getInputPanelBuilder().getFormBuilder().addSeparator();

        // Only three linkage methods are offered, with average linkage as the default.
        ComboBoxParameter linkageMethodComboBox = new ComboBoxParameter(new LinkageMethod[]{
                LinkageMethod.SINGLE_LINKAGE,
                LinkageMethod.COMPLETE_LINKAGE,
                LinkageMethod.AVERAGE_LINKAGE,
        }, LinkageMethod.AVERAGE_LINKAGE);
        addParameter(LINKAGE_METHOD, linkageMethodComboBox, false);
    }

    @Override
    public boolean beforeWindowShown() {
        Project project = Application.getProject();
        // Sorting ignores case, so "alpha" is listed before "Beta".
        String[] rowFields = MetadataUtil.getNames(project.getOriginalDataset().getRowMetadata()).toArray(new String[0]);
        Arrays.sort(rowFields, String.CASE_INSENSITIVE_ORDER);
        rowMetadataSelectorParameter.init(rowFields);

        String[] columnFields = MetadataUtil.getNames(project.getOriginalDataset().getColumnMetadata()).toArray(new
                String[0]);
        Arrays.sort(columnFields, String.CASE_INSENSITIVE_ORDER);
        columnMetadataSelectorParameter.init(columnFields);

        // Molecule metrics are added only when UserUtil.isBroadUser() is true. Any Throwable is
        // printed and ignored, so the combos keep the standard metrics and the dialog still opens.
        if (UserUtil.isBroadUser()) {
            try {
                ClusteringActionUtil.addMoleculeMetrics(rowMetricComboBox, project.getOriginalDataset().getRowMetadata());
                ClusteringActionUtil.addMoleculeMetrics(columnMetricComboBox, project.getOriginalDataset().getColumnMetadata());
            } catch (Throwable x) {
                x.printStackTrace();
            }
        }

        return true;
    }

    @Override
    protected void customizeMap(Project p, Map<String, Object> map) {
        // Selected columns are needed either to cluster only those columns or to cluster rows
        // using only those columns. The row case below mirrors this.
        boolean getSelectedColumns = (Boolean) map.get(COLUMNS_CLUSTER_SELECTED_COLUMNS) ||
                (Boolean) map.get(ROWS_CLUSTER_SELECTED_ROWS_AND_COLUMNS);
        if (getSelectedColumns) {
            // These are view indices of the selection model; execute applies them to the dataset
            // stored under "dataset".
            map.put(SELECTED_COLUMN_INDICES_KEY, p.getColumnSelectionModel().getSelectedViewIndices());
        }

        boolean getSelectedRows = (Boolean) map.get(ROWS_CLUSTER_SELECTED_ROWS) ||
                (Boolean) map.get(COLUMNS_CLUSTER_SELECTED_ROWS_AND_COLUMNS);
        if (getSelectedRows) {
            map.put(SELECTED_ROW_INDICES_KEY, p.getRowSelectionModel().getSelectedViewIndices());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected MutableTreeNode execute(Map<String, Object> map, ProgressNotifier status) throws Exception {
        LinkageMethod linkageMethod = (LinkageMethod) map.get(LINKAGE_METHOD);

        BasicMapEntry<DistanceFunction> rowMetricObject = (BasicMapEntry<DistanceFunction>) map.get(ROW_DIST_METRIC);
        BasicMapEntry<DistanceFunction> columnMetricObject = (BasicMapEntry<DistanceFunction>) map.get(COLUMN_DIST_METRIC);

        // Group fields are read only when grouping is enabled. A null or empty selection leaves
        // the array null, which means no grouping and no gaps in the customizer.
        boolean rowsGrouped = (Boolean) map.get(GROUP_ROWS_ENABLED);
        Object[] groupRowsByArray = (rowsGrouped ? (Object[]) map.get(GROUP_ROWS_BY) : null);
        String[] groupRowsByField = null;
        if (groupRowsByArray != null && groupRowsByArray.length > 0) {
            groupRowsByField = new String[groupRowsByArray.length];
            for (int i = 0; i < groupRowsByArray.length; i++)
                groupRowsByField[i] = (String) groupRowsByArray[i];
        }

        boolean columnsGrouped = (Boolean) map.get(GROUP_COLUMNS_ENABLED);
        Object[] groupColumnsByArray = (columnsGrouped ? (Object[]) map.get(GROUP_COLUMNS_BY) : null);
        String[] groupColumnsByField = null;
        if (groupColumnsByArray != null && groupColumnsByArray.length > 0) {
            groupColumnsByField = new String[groupColumnsByArray.length];
            for (int i = 0; i < groupColumnsByArray.length; i++)
                groupColumnsByField[i] = (String) groupColumnsByArray[i];
        }

        Dataset filteredSortedDataset = (Dataset) map.get("dataset");

        // remove takes the indices out of the map as it reads them. A missing key gives null,
        // meaning every row or column takes part.
        int[] rowsToCluster = (int[]) map.remove(SELECTED_ROW_INDICES_KEY);
        int[] columnsToCluster = (int[]) map.remove(SELECTED_COLUMN_INDICES_KEY);

        // An empty selection counts as no selection. So 0 selected rows clusters all rows, 1
        // selected row throws, and 2 or more are clustered.
        if (rowsToCluster != null && rowsToCluster.length == 0) rowsToCluster = null;
        if (columnsToCluster != null && columnsToCluster.length == 0) columnsToCluster = null;

        if (rowsToCluster != null && rowsToCluster.length <= 1) {
            throw new RuntimeException("Please select more than one row.");
        }

        if (columnsToCluster != null && columnsToCluster.length <= 1) {
            throw new RuntimeException("Please select more than one column.");
        }

        Dendrogram rowDendrogram = null;
        int[] reorderedRowIndices = null;
        Map<Identifier, TIntArrayList> groupByToRowIndices = null;
        // Row clustering runs only when the map holds a row metric. Rows are limited to the
        // selection, and columns are limited only when "cluster rows in space of selected columns"
        // is set.
        if (rowMetricObject != null) {
            Dataset selectedDataset = DatasetUtil.sliceView(filteredSortedDataset, rowsToCluster,
                    ((Boolean) map.get(ROWS_CLUSTER_SELECTED_ROWS_AND_COLUMNS)) ? columnsToCluster : null);
            // Only the row arguments are filled, so this helper builds just the row dendrogram,
            // order and groups.
            HCLClusterHelper c = new HCLClusterHelper(selectedDataset,
                    (rowMetricObject != null ? rowMetricObject.getValue() : null),
                    groupRowsByField, linkageMethod, null, null, null);

            rowDendrogram = c.getRowDendrogram();
            reorderedRowIndices = c.getRowOrder();
            groupByToRowIndices = c.getGroupByToRowIndices();
        }

        Dendrogram columnDendrogram = null;
        int[] reorderedColumnIndices = null;
        Map<Identifier, TIntArrayList> groupByToColumnIndices = null;
        if (columnMetricObject != null) {
            // Mirrors the row case: rows are limited to the selection only when the
            // space-of-selected-rows option is set.
            Dataset selectedDataset = DatasetUtil.sliceView(filteredSortedDataset,
                    ((Boolean) map.get(COLUMNS_CLUSTER_SELECTED_ROWS_AND_COLUMNS)) ? rowsToCluster : null, columnsToCluster);
            HCLClusterHelper c = new HCLClusterHelper(selectedDataset, null, null, null,
                    (columnMetricObject != null ? columnMetricObject.getValue() : null),
                    groupColumnsByField, linkageMethod);

            columnDendrogram = c.getColumnDendrogram();
            reorderedColumnIndices = c.getColumnOrder();
            groupByToColumnIndices = c.getGroupByToColumnIndices();
        }

        // The helper's order indexes the sliced dataset, so each entry is mapped back through
        // rowsToCluster. The unselected rows are then appended in their original order. Example
        // with 10 rows, selection {4,7,9} and order {2,0,1}: the result is 9,4,7,0,1,2,3,5,6,8.
        if (rowsToCluster != null && reorderedRowIndices != null) {
            TIntArrayList indices = new TIntArrayList();
            int length = reorderedRowIndices.length;
            for (int i = 0; i < length; i++) {
                indices.add(rowsToCluster[reorderedRowIndices[i]]);
            }
            // Set used to find the rows outside the selection without scanning the array each
            // time.
            TIntHashSet selectedRowIndicesSet = new TIntHashSet(rowsToCluster);

            int rows = filteredSortedDataset.getRowCount();
            for (int i = 0; i < rows; i++) {
                if (!selectedRowIndicesSet.contains(i)) {
                    indices.add(i);
                }
            }
            reorderedRowIndices = indices.toArray();
        }

        // Same remapping for columns, so every column of the filtered dataset appears exactly
        // once.
        if (columnsToCluster != null && reorderedColumnIndices != null) {
            TIntArrayList indices = new TIntArrayList();
            int length = reorderedColumnIndices.length;
            for (int i = 0; i < length; i++) {
                indices.add(columnsToCluster[reorderedColumnIndices[i]]);
            }

            TIntHashSet set = new TIntHashSet(columnsToCluster);

            int cols = filteredSortedDataset.getColumnCount();
            for (int i = 0; i < cols; i++) {
                if (!set.contains(i)) {
                    indices.add(i);
                }
            }
            reorderedColumnIndices = indices.toArray();
        }

        // Final copies so the anonymous customizer below can capture them.
        final Map<Identifier, TIntArrayList> _groupByToRowIndices = groupByToRowIndices;
        final Map<Identifier, TIntArrayList> _groupByToColumnIndices = groupByToColumnIndices;
        final String[] _groupRowsByField = groupRowsByField;
        final String[] _groupColumnsByField = groupColumnsByField;
        // Applied to the new heat map panel. It puts a gap after the last row or column of each
        // group.
        ComponentCustomizer componentCustomizer = new ComponentCustomizer() {
            @Override
            public boolean inherits() {
                return false;
            }

            @Override
            public void customize(Component c) {
                HeatMapPanel p = (HeatMapPanel) c;
                if (_groupRowsByField != null) {
                    SizesAndPositions rowSizes = p.getRowSizesAndPositions();

                    // Walks groups in the map's key order and keeps a running total of group
                    // sizes. Each total marks the last index of a group, which gets a gap of 10.
                    // Example: sizes 3 and 2 set spaces[2] and spaces[4].
                    float[] spaces = new float[rowSizes.getLength()];
                    int index = 0;
                    for (Identifier group : _groupByToRowIndices.keySet()) {
                        TIntArrayList indicesForGroup = _groupByToRowIndices.get(group);

                        index += indicesForGroup.size();
                        spaces[index - 1] = 10f;
                    }

                    rowSizes.setSpaceSizes(spaces);
                }

                if (_groupColumnsByField != null) {
                    SizesAndPositions columnSizes = p.getColumnSizesAndPositions();

                    // Same cumulative gap placement as for rows, followed by a SPACES_CHANGED
                    // notification.
                    float[] spaces = new float[columnSizes.getLength()];
                    int index = 0;
                    for (Identifier group : _groupByToColumnIndices.keySet()) {
                        TIntArrayList indicesForGroup = _groupByToColumnIndices.get(group);

                        index += indicesForGroup.size();
                        spaces[index - 1] = 10f;
                    }

                    columnSizes.setSpaceSizes(spaces);
                    columnSizes.notifyListeners(SizesAndPositionsEvent.SPACES_CHANGED);
                }
            }
        };

        History history = getHistory(map);
        // A null index array keeps that axis in its current order. The copy is the dataset that
        // receives the new metadata columns below.
        Dataset reorderedDataset = DatasetUtil.shallowCopy(DatasetUtil.sliceView(filteredSortedDataset, reorderedRowIndices, reorderedColumnIndices));

        // Adds a "gene id" row metadata column. It is appended last, hence the count minus one.
        // Leaf j's id is written to row j, so the dendrogram leaves line up with the reordered
        // rows.
        if (rowDendrogram != null) {
            String[] leafNodeIds = rowDendrogram.getLeafNodeIds();
            reorderedDataset.getRowMetadata().add("gene id", String.class);
            int geneIdMetadataIndex = reorderedDataset.getRowMetadata().getMetadataCount() - 1;
            Vector v = reorderedDataset.getRowMetadata().get(geneIdMetadataIndex);
            int nrows = leafNodeIds.length;
            for (int j = 0; j < nrows; j++) {
                v.setValue(j, leafNodeIds[j]);
            }
        }
        // The new project takes the row dendrogram and the project stored under "project" in the
        // map. The column dendrogram is set separately below.
        Project newProject = new DefaultProject(reorderedDataset, rowDendrogram, null, (Project) map.get("project"));
        if (columnDendrogram != null) {
            String[] leafNodeIds = columnDendrogram.getLeafNodeIds();
            // Same as the row case: an "array id" column receives the column dendrogram's leaf ids
            // in order.
            reorderedDataset.getColumnMetadata().add("array id", String.class);
            int arrayIdMetadataIndex = reorderedDataset.getColumnMetadata().getMetadataCount() - 1;

            Vector v = reorderedDataset.getColumnMetadata().get(arrayIdMetadataIndex);
            int ncols = leafNodeIds.length;
            for (int j = 0; j < ncols; j++) {
                v.setValue(j, leafNodeIds[j]);
            }
            newProject.setColumnDendrogram(columnDendrogram);
        }
        ProjectGENEEResultTreeNode resultNode =
                new ProjectGENEEResultTreeNode(newProject, history, componentCustomizer);

        // The result is wrapped in a folder node named by the map's "Operation" value, sharing the
        // same history.
        return new GENEEFolderNode((String) map.get("Operation"), history, resultNode);
    }
}
