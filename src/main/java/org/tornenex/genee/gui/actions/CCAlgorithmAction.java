/*
 * Runs consensus clustering as a GUI action. The constructor declares the parameters, with a
 * listener that enables linkage or iteration fields to suit the chosen algorithm. execute reads
 * the filled map and builds the matching clusterer. It normalizes a copy of the dataset,
 * transposing it when columns are clustered, and runs CC. It turns each result dataset and its
 * dendrogram into a white-to-red heat-map project. A single result is returned directly; several
 * results are grouped into one folder per cluster count.
 */
package org.tornenex.genee.gui.actions;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.ComponentCustomizer;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.ViewableGENEETreeNode;
import org.tornenex.genee.clustering.cc.CC;
import org.tornenex.genee.clustering.cc.ClusteringAlgorithm;
import org.tornenex.genee.clustering.cc.HCLClusterer;
import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.clustering.kmeans.KMeansClusterer;
import org.tornenex.genee.clustering.som.SOMClusterer;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.parameters.BasicMapEntry;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.DefaultInputLabel;
import org.tornenex.genee.gui.parameters.IntegerInputParameter;
import org.tornenex.genee.gui.parameters.TextFieldInputParameter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowColumnNorm;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class CCAlgorithmAction extends AbstractInputAction {

    private static final String NORMALIZATION = "Normalization";
    private static final String ITERATIONS = "Iterations";
    private static final String LINKAGE_METHOD = "Linkage method";
    private static final String DISTANCE_METRIC = "Distance metric";
    private static final String CLUSTER_ROWS_OR_COLUMNS = "Cluster";
    private static final String CLUSTERING_ALGORITHM = "Clustering algorithm";
    private static final String RESAMPLING_ITERATIONS = "Resampling iterations";
    private static final String NUMBER_OF_CLUSTERS = "Number of clusters";
    private static final String RANDOM_NUMBER_GENERATOR_SEED = "Random number generator seed";

    /**
     * Each entry's value is the code that normalize expects: 0 rows, 1 columns, 2 both, 3 none.
     */
    public static final BasicMapEntry[] NORMALIZATION_OPTIONS = {
            new BasicMapEntry<Integer>("Row-wise", 0),
            new BasicMapEntry<Integer>("Column-wise", 1),
            new BasicMapEntry<Integer>("Both", 2),
            new BasicMapEntry<Integer>("None", 3),};

    public CCAlgorithmAction() {
        super("Consensus Clustering");

        // The cluster count is entered as range text and expanded to one run per count. Each count
        // yields its own result.
        addParameter(NUMBER_OF_CLUSTERS, new TextFieldInputParameter("2-5"), true);
        addParameter(RESAMPLING_ITERATIONS, new IntegerInputParameter(20), true);

        // The entry values 0 and 1 are the codes that execute switches on to pick the clusterer.
        final ComboBoxParameter clusteringComboBox = (ComboBoxParameter) addParameter(CLUSTERING_ALGORITHM,
                new ComboBoxParameter(new BasicMapEntry[]{
                        new BasicMapEntry<Integer>("Hierarchical", 0),
                        new BasicMapEntry<Integer>("KMeans", 1)}, 0), false);

        // The default index 1 selects "Columns", so columns are clustered unless changed.
        this.addParameter(CLUSTER_ROWS_OR_COLUMNS,
                new ComboBoxParameter(new BasicMapEntry[]{
                        new BasicMapEntry<Boolean>("Rows", true),
                        new BasicMapEntry<Boolean>("Columns", false)}, 1), false);

        final ComboBoxParameter similarityMetricComboBox =
                new ComboBoxParameter(ClusteringActionUtil.DISTANCE_METRICS, ClusteringActionUtil.PEARSON);
        final DefaultInputLabel similarityMetricLabel =
                addIndentedParameter(DISTANCE_METRIC, similarityMetricComboBox, false, 1);

        final ComboBoxParameter linkageMethodComboBox =
                new ComboBoxParameter(new LinkageMethod[]{LinkageMethod.SINGLE_LINKAGE,
                        LinkageMethod.COMPLETE_LINKAGE, LinkageMethod.AVERAGE_LINKAGE}, LinkageMethod.AVERAGE_LINKAGE);
        final DefaultInputLabel linkageMethodLabel =
                addIndentedParameter(LINKAGE_METHOD, linkageMethodComboBox, false, 1);


        // The iterations field starts disabled because the default algorithm, Hierarchical, uses a
        // linkage method instead.
        final IntegerInputParameter iterationsTextField =
                new IntegerInputParameter(2000);
        final DefaultInputLabel iterationsLabel =
                addIndentedParameter(ITERATIONS, iterationsTextField, false, 1);

        addParameter(NORMALIZATION, new ComboBoxParameter(NORMALIZATION_OPTIONS, 0), false);
        addParameter(RANDOM_NUMBER_GENERATOR_SEED, new IntegerInputParameter(779948241), false);

        iterationsTextField.setEnabled(false);
        iterationsLabel.setEnabled(false);

        // Index 0 (Hierarchical) enables linkage and disables iterations; any other index does the
        // reverse.
        clusteringComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int selection = clusteringComboBox.getSelectedIndex();

                linkageMethodComboBox.setEnabled(selection == 0);
                linkageMethodLabel.setEnabled(linkageMethodComboBox.isEnabled());
                iterationsTextField.setEnabled(selection != 0);
                iterationsLabel.setEnabled(iterationsTextField.isEnabled());
                similarityMetricComboBox.setEnabled(selection != 2);
                similarityMetricLabel.setEnabled(similarityMetricComboBox.isEnabled());
            }
        });
    }

    @SuppressWarnings("unchecked")
	@Override
    protected MutableTreeNode execute(Map<String, Object> map, ProgressNotifier status)
            throws Exception {

        Dataset dataset = (Dataset) map.get("dataset");

        CC cc = new CC();
        cc.setNumberOfClusters(IOUtil.rangeToIntArray((String)map.get(NUMBER_OF_CLUSTERS)));
        cc.setResamplingIterations((Integer) map.get(RESAMPLING_ITERATIONS));

        // The metric stays null when the map has no distance-metric entry.
        DistanceFunction similarityMetric = null;
        if (map.get(DISTANCE_METRIC) != null) {
            similarityMetric = (DistanceFunction) ((BasicMapEntry) map.get(DISTANCE_METRIC)).getValue();
        }

        int clusteringAlgorithm = (Integer) ((BasicMapEntry) map.get(CLUSTERING_ALGORITHM)).getValue();
        ClusteringAlgorithm clusterer = null;
        if (clusteringAlgorithm == 0) {
            clusterer = new HCLClusterer();
            ((HCLClusterer) clusterer).setLinkageMethod((LinkageMethod) map.get(LINKAGE_METHOD));
            clusterer.setDistanceFunction(similarityMetric);
        } else if (clusteringAlgorithm == 1) {
            clusterer = new KMeansClusterer();
        } else if (clusteringAlgorithm == 2) {
            clusterer = new SOMClusterer();
            clusterer.setDistanceFunction(similarityMetric);
        }
        // Iterations are applied only when the map holds a value for them.
        Integer maxIter = (Integer) map.get(ITERATIONS);
        if (maxIter != null) {
            clusterer.setIterations(maxIter);
        }
        // This sets the metric on whichever clusterer was built, so KMeans also gets it.
        clusterer.setDistanceFunction(similarityMetric);

        // Normalization runs before any transpose, so "Row-wise" always means rows of the dataset
        // as loaded.
        dataset = normalize((Integer) ((BasicMapEntry) map.get(NORMALIZATION)).getValue(), dataset);
        boolean clusterRows = (Boolean) ((BasicMapEntry) map.get(CLUSTER_ROWS_OR_COLUMNS)).getValue();
        // Columns are clustered by handing CC a transposed view, so CC always clusters the rows of
        // what it receives.
        dataset = (!clusterRows) ? DatasetUtil.transposeView(dataset) : dataset;

        cc.setSeed((Integer) map.get(RANDOM_NUMBER_GENERATOR_SEED));
        cc.setClusterer(clusterer);
        cc.setDataset(dataset);
        cc.execute();
        Project parentProject = (Project) map.get("project");

        final List<Dataset> resultDatasets = cc.getResultDatasets();
        final List<Dendrogram> dendrograms = cc.getDendrograms();

        // The customizer stops results from inheriting the parent's colors. It fixes the scale at
        // 0.0 and 1.0 with a white-to-red gradient.
        ComponentCustomizer c = new ComponentCustomizer() {

            public boolean inherits() {
                return false;
            }

            public void customize(Component c) {

                HeatMapPanel p = (HeatMapPanel) c;
                p.getColorScheme().setGlobalMinMode(2, 0.0F);
                p.getColorScheme().setGlobalMaxMode(2, 1.0F);
                p.getColorScheme().setColors(new Color[]{Color.WHITE, Color.RED});
            }
        };

        // Result datasets and dendrograms are paired by index, one project per cluster count.
        ViewableGENEETreeNode[] results = new ViewableGENEETreeNode[resultDatasets.size()];
        History history = getHistory(map);
        for (int i = 0; i < resultDatasets.size(); i++) {

            // Both color-model arguments resolve to the same model: the parent's row model when
            // rows are clustered, and its column model otherwise.
            DefaultProject p = new DefaultProject(resultDatasets.get(i), null, dendrograms.get(i),
                    clusterRows ? parentProject.getRowColorModel() : parentProject.getColumnColorModel(),
                    !clusterRows ? parentProject.getColumnColorModel() : parentProject.getRowColorModel());
            results[i] = new ProjectGENEEResultTreeNode(p, history, c);
        }

        // With several counts, results[i] is filed under a folder named for numberOfClusters[i].
        // For example, counts 2, 3 and 4 give folders "2", "3" and "4" inside one folder named by
        // the map's "Operation" entry.
        if (results.length == 1) {
            return results[0];
        } else {

            final int[] numberOfClusters = cc.getNumberOfClusters();
            GENEEFolderNode[] folders = new GENEEFolderNode[numberOfClusters.length];

            for (int i = 0; i < numberOfClusters.length; i++) {
                folders[i] = new GENEEFolderNode(numberOfClusters[i] + "", history, results[i]);
            }

            return new GENEEFolderNode((String) map.get("Operation"), history, folders);
        }
    }

    /**
     * Code 3 returns the input itself without copying. Any other code deep-copies first so the
     * caller's dataset is left unchanged. Codes other than 0 and 1, such as 2, normalize both
     * directions.
     */
    public static Dataset normalize(int normalization, Dataset dataset) {
        if (normalization != 3) {
            RowMajorArray2DDataset copy = DatasetUtil.deepCopy(dataset);

            if (normalization == 0) {
                DatasetRowColumnNorm.rowNormalize(copy);
            } else if (normalization == 1) {
                DatasetRowColumnNorm.columnNormalize(copy);
            } else {
                DatasetRowColumnNorm.allNormalize(copy);
            }
            dataset = copy;
        }
        return dataset;
    }
}
