/*
 * Runs k-means clustering on the rows, the columns or both of the current dataset. Each direction
 * has its own distance metric, cluster counts, iteration limit and optional grouping by metadata
 * fields. The constructor builds the dialog, beforeWindowShown fills the metadata choices from the
 * open project, customizeMap copies the current row and column selections into the input map, and
 * execute reads them back out. Rows and columns are clustered on slice views of one shallow copy,
 * columns through a transposed view, and that copy becomes the dataset of the new result project.
 */
package org.tornenex.genee.gui.actions;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.clustering.cc.ClusteringAlgorithm;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.clustering.kmeans.KMeansClusterer;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.parameters.BasicMapEntry;
import org.tornenex.genee.gui.parameters.CheckBoxListParameter;
import org.tornenex.genee.gui.parameters.CheckBoxParameter;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.HiddenInputLabel;
import org.tornenex.genee.gui.parameters.IntegerInputParameter;
import org.tornenex.genee.gui.parameters.TextFieldInputParameter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class KMeansAction extends AbstractInputAction {
    /**
     * These labels are also the keys execute reads; the last two keys are not dialog inputs but
     * carry selection indices from customizeMap to execute.
     */
    private static final String CLUSTER_COLUMNS =  "Cluster columns";

    private static final String CLUSTER_COLUMNS_ROW_SPACE =  "Cluster columns in space of selected rows only";

    private static final String CLUSTER_ROWS = "Cluster rows";

    private static final String CLUSTER_ROWS_COLUMN_SPACE = "Cluster rows in space of selected columns only";

    private static final String COLUMN_DIST_METRIC = "Column distance metric";

    private static final String COLUMNS_CLUSTER_SELECTED_COLUMNS = "Cluster selected columns only";

    private static final String COLUMNS_CLUSTERS = "Column clusters";

    private static final String COLUMNS_ITERATIONS = "Column iterations";

    private static final String GROUP_COLUMNS_BY = "Group columns by";

    private static final String GROUP_COLUMNS_ENABLED = "Group columns";

    private static final String GROUP_ROWS_BY = "Group rows by";

    private static final String GROUP_ROWS_ENABLED = "Group rows";

    private static final String ROW_DIST_METRIC = "Row distance metric";

    private static final String ROWS_CLUSTER_SELECTED_ROWS = "Cluster selected rows only";

    private static final String ROWS_CLUSTERS = "Row clusters";

    private static final String ROWS_ITERATIONS = "Row iterations";

    private static final String SELECTED_COLUMN_INDICES_KEY = "Selected column indices";

    private static final String SELECTED_ROW_INDICES_KEY = "Selected row indices";

    /**
     * Kept as fields because their choices are filled in beforeWindowShown, after construction,
     * from the project open at that moment.
     */
    private CheckBoxListParameter columnMetadataSelectorParameter;
    private ComboBoxParameter columnMetricComboBox;
    private CheckBoxListParameter rowMetadataSelectorParameter;
    private ComboBoxParameter rowMetricComboBox;

    public KMeansAction() {
        super("K-Means Clustering");

        // Each direction gets its own list copied from the shared metric array, so metrics added
        // later to one combo box are not added to the other; both start on Pearson.
        ArrayList<BasicMapEntry<DistanceFunction>> columnMetrics = new ArrayList<BasicMapEntry<DistanceFunction>>();
        columnMetrics.addAll(Arrays.asList(ClusteringActionUtil.DISTANCE_METRICS));
        ArrayList<BasicMapEntry<DistanceFunction>> rowMetrics = new ArrayList<BasicMapEntry<DistanceFunction>>();
        rowMetrics.addAll(Arrays.asList(ClusteringActionUtil.DISTANCE_METRICS));

        columnMetricComboBox = new ComboBoxParameter(columnMetrics.toArray(new BasicMapEntry[0]), ClusteringActionUtil.PEARSON);
        rowMetricComboBox = new ComboBoxParameter(rowMetrics.toArray(new BasicMapEntry[0]), ClusteringActionUtil.PEARSON);

        // Column clustering starts enabled and row clustering starts disabled; each check box is
        // passed to addClusterOptionsParameters together with the names of its related options.
        CheckBoxParameter clusterColumnsCheckBox = new CheckBoxParameter(CLUSTER_COLUMNS, true);
        addParameter(new HiddenInputLabel(CLUSTER_COLUMNS), clusterColumnsCheckBox, true);
        addParameter(COLUMN_DIST_METRIC, columnMetricComboBox, false);

        columnMetadataSelectorParameter = ClusteringActionUtil.addClusterOptionsParameters(this, GROUP_COLUMNS_ENABLED, GROUP_COLUMNS_BY, COLUMNS_CLUSTER_SELECTED_COLUMNS,
                CLUSTER_COLUMNS_ROW_SPACE, COLUMN_DIST_METRIC, clusterColumnsCheckBox, COLUMNS_CLUSTERS, COLUMNS_ITERATIONS);

        // Cluster counts are entered as a range string that execute parses with
        // IOUtil.rangeToIntArray; each direction defaults to "2-3" and 2000 iterations.
        addParameter(COLUMNS_CLUSTERS, new TextFieldInputParameter("2-3"), false);
        addParameter(COLUMNS_ITERATIONS, new IntegerInputParameter(2000), false);

        getInputPanelBuilder().getFormBuilder().addSeparator();

        CheckBoxParameter clusterRowsCheckBox = new CheckBoxParameter(CLUSTER_ROWS, false);

        addParameter(new HiddenInputLabel(CLUSTER_ROWS), clusterRowsCheckBox, true);
        addParameter(ROW_DIST_METRIC, rowMetricComboBox, false);

        rowMetadataSelectorParameter = ClusteringActionUtil.addClusterOptionsParameters(this, GROUP_ROWS_ENABLED, GROUP_ROWS_BY, ROWS_CLUSTER_SELECTED_ROWS,
                CLUSTER_ROWS_COLUMN_SPACE, ROW_DIST_METRIC, clusterRowsCheckBox, ROWS_CLUSTERS, ROWS_ITERATIONS);

        addParameter(ROWS_CLUSTERS, new TextFieldInputParameter("2-3"), false);
        addParameter(ROWS_ITERATIONS, new IntegerInputParameter(2000), false);
    }

    @Override
    public boolean beforeWindowShown() {
        Project project = Application.getProject();

        // Field names are sorted case-insensitively, so "alpha" is listed before "Beta".
        String[] rowFields = MetadataUtil.getNames(project.getOriginalDataset().getRowMetadata()).toArray(new String[0]);
        Arrays.sort(rowFields, String.CASE_INSENSITIVE_ORDER);
        rowMetadataSelectorParameter.init(rowFields);

        String[] columnFields = MetadataUtil.getNames(project.getOriginalDataset().getColumnMetadata()).toArray(new String[0]);
        Arrays.sort(columnFields, String.CASE_INSENSITIVE_ORDER);
        columnMetadataSelectorParameter.init(columnFields);

        // Extra molecule metrics are added only for users that UserUtil accepts; any Throwable
        // raised there is printed, and the dialog still opens with the standard metrics.
        if (UserUtil.isBroadUser()) {
            try {
                ClusteringActionUtil.addMoleculeMetrics(rowMetricComboBox, project.getOriginalDataset().getRowMetadata());
                ClusteringActionUtil.addMoleculeMetrics(columnMetricComboBox, project.getOriginalDataset().getColumnMetadata());
            } catch(Throwable x) {
                x.printStackTrace();
            }
        }

        return true;
    }

    @Override
    protected void customizeMap(Project p, Map<String,Object> map) {
        // The column selection is needed either to cluster only the selected columns or to cluster
        // rows in the space of the selected columns, and rows mirror this. For example, clustering
        // all rows in the space of three selected columns still stores those three column view
        // indices.
        boolean getSelectedColumns = (Boolean)map.get(COLUMNS_CLUSTER_SELECTED_COLUMNS) || (Boolean)map.get(CLUSTER_ROWS_COLUMN_SPACE);
        if (getSelectedColumns) {
            map.put(SELECTED_COLUMN_INDICES_KEY, p.getColumnSelectionModel().getSelectedViewIndices());
        }
        boolean getSelectedRows = (Boolean)map.get(ROWS_CLUSTER_SELECTED_ROWS) || (Boolean)map.get(CLUSTER_COLUMNS_ROW_SPACE);
        if (getSelectedRows) {
            map.put(SELECTED_ROW_INDICES_KEY, p.getRowSelectionModel().getSelectedViewIndices());
        }
    }

    @Override
    protected MutableTreeNode execute(Map<String,Object> map, ProgressNotifier status) throws Exception {
        Integer columnIterations = (Integer)map.get(COLUMNS_ITERATIONS);
        Integer rowsIterations = (Integer)map.get(ROWS_ITERATIONS);
        String columnClusterString = (String)map.get(COLUMNS_CLUSTERS);
        String rowClusterString = (String)map.get(ROWS_CLUSTERS);

        int[] numberOfColumnClusters = IOUtil.rangeToIntArray(columnClusterString);
        int[] numberOfRowClusters = IOUtil.rangeToIntArray(rowClusterString);

        BasicMapEntry<DistanceFunction> rowMetricObject = (BasicMapEntry)map.get(ROW_DIST_METRIC);
        BasicMapEntry<DistanceFunction> columnMetricObject = (BasicMapEntry)map.get(COLUMN_DIST_METRIC);

        // Grouping fields are read only when their group box is on; the selector's Object[] is
        // copied into a String[], and an empty selection leaves the fields null, so no grouping
        // map is built.
        boolean rowsGrouped = (Boolean)map.get(GROUP_ROWS_ENABLED);
        Object[] groupRowsByArray = (Object[])(rowsGrouped ? map.get(GROUP_ROWS_BY) : null);
        String[] groupRowsByFields = null;
        if (groupRowsByArray != null && groupRowsByArray.length > 0) {
            groupRowsByFields = new String[groupRowsByArray.length];
            for (int i = 0;i<groupRowsByArray.length;i++) {
                groupRowsByFields[i] = (String)groupRowsByArray[i];
            }
        }

        boolean columnsGrouped = (Boolean)map.get(GROUP_COLUMNS_ENABLED);
        Object[] groupColumnsByArray = (Object[])(columnsGrouped ? map.get(GROUP_COLUMNS_BY) : null);
        String[] groupColumnsByFields = null;
        if (groupColumnsByArray != null && groupColumnsByArray.length > 0) {
            groupColumnsByFields = new String[groupColumnsByArray.length];
            for (int i = 0;i<groupColumnsByArray.length;i++) {
                groupColumnsByFields[i] = (String)groupColumnsByArray[i];
            }
        }

        Dataset filteredSortedDataset = DatasetUtil.shallowCopy((Dataset)map.get("dataset"));

        // Using remove rather than get takes the index arrays out of the map, so the map later
        // given to getHistory no longer holds them.
        int[] rowsToCluster = (int[])map.remove(SELECTED_ROW_INDICES_KEY);
        int[] columnsToCluster = (int[])map.remove(SELECTED_COLUMN_INDICES_KEY);

        // An empty selection becomes null, the same value as when no selection was taken, so only
        // a single index is rejected: selecting 1 row stops with "Please select more than one
        // row.", while selecting 0 rows does not.
        if (rowsToCluster != null && rowsToCluster.length == 0) {
            rowsToCluster = null;
        }
        if (columnsToCluster != null && columnsToCluster.length == 0) {
            columnsToCluster = null;
        }

        if (rowsToCluster != null && rowsToCluster.length <= 1) {
            throw new RuntimeException("Please select more than one row.");
        }

        if (columnsToCluster != null && columnsToCluster.length <= 1) {
            throw new RuntimeException("Please select more than one column.");
        }

        // One clusterer instance serves both directions; its iterations and distance function are
        // set right before each run, so the row settings never carry into the column run.
        ClusteringAlgorithm c = new KMeansClusterer();

        Dataset selectedDataset;

        Map<Identifier,TIntArrayList> groupByToRowIndices = null;
        // Rows are clustered only when a row metric came through the map. The slice keeps the
        // selected rows, and it limits columns to the selected ones only when rows are clustered
        // in that column space.
        if (rowMetricObject != null) {
            selectedDataset = DatasetUtil.sliceView(filteredSortedDataset, rowsToCluster, (Boolean)map.get(CLUSTER_ROWS_COLUMN_SPACE) ? columnsToCluster : null);

            if (groupRowsByFields != null) {
                MetadataModel model = selectedDataset.getRowMetadata();
                Vector[] vectors = new Vector[groupRowsByFields.length];
                for (int j = 0;j<vectors.length;j++) {
                    vectors[j] = model.get(groupRowsByFields[j]);
                }
                // The grouping map is built from the slice's metadata, so its indices refer to
                // rows of selectedDataset, the same view that is handed to clusterRows.
                groupByToRowIndices = VectorUtil.createValuesToIndicesMap(vectors);
            }

            c.setIterations(rowsIterations);
            c.setDistanceFunction(rowMetricObject.getValue());
            ClusteringActionUtil.clusterRows(c, selectedDataset, numberOfRowClusters, groupByToRowIndices);
        }

        Map<Identifier,TIntArrayList> groupByToColumnIndices = null;

        if (columnMetricObject != null) {
            // For columns the roles swap: the columns come from the selection, and rows are
            // limited only when clustering in the space of the selected rows.
            selectedDataset = DatasetUtil.sliceView(filteredSortedDataset,
                    (Boolean)map.get(CLUSTER_COLUMNS_ROW_SPACE) ? rowsToCluster : null, columnsToCluster);

            if (groupColumnsByFields != null) {
                MetadataModel model = selectedDataset.getColumnMetadata();
                Vector[] vectors = new Vector[groupColumnsByFields.length];
                for (int j = 0;j<vectors.length;j++) {
                    vectors[j] = model.get(groupColumnsByFields[j]);
                }
                groupByToColumnIndices = VectorUtil.createValuesToIndicesMap(vectors);
            }

            c.setIterations(columnIterations);
            c.setDistanceFunction(columnMetricObject.getValue());
            // Transposing the view lets the same row routine cluster columns; the grouping map,
            // built from column metadata, indexes the rows of the transposed view.
            ClusteringActionUtil.clusterRows(c, DatasetUtil.transposeView(selectedDataset), numberOfColumnClusters, groupByToColumnIndices);
        }

        History history = getHistory(map);
        // The result project is built on the shallow copy that both views were sliced from, with
        // the input project passed as the last argument.
        Project newProject = new DefaultProject(filteredSortedDataset,null,null,(Project)map.get("project"));

        // The customizer receives both grouping maps; each is null when its direction was not
        // grouped or not clustered.
        ProjectGENEEResultTreeNode resultNode = new ProjectGENEEResultTreeNode(newProject, history,
                ClusteringActionUtil.createComponentCustomizer(groupByToRowIndices, groupByToColumnIndices));

        return new GENEEFolderNode((String)map.get("Operation"), history, resultNode);
    }
} //end class KMeansAction
