/*
 * Runs an RNAi plate pipeline in a background task and adds one result node per step to a folder
 * that is added to the application. The inherited dataset is changed in place, in this order:
 * optional background subtraction, scaling each row to its well signal fraction, low-signal and
 * puro+/puro- ratio censoring, scaling each plate to control hairpin medians, and clamping. It
 * then collapses replicates and splits the collapsed rows into puro+ and puro- tables plus their
 * average. Configuration fields and setters must be set before process() runs. The custom scaling
 * lists are read by plate position.
 */
package org.tornenex.genee.luminex.ui.rnai;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.list.array.TIntArrayList;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.ComponentCustomizer;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.luminex.AbstractLuminexProcessor;
import org.tornenex.genee.luminex.CollapsedToolTipProvider;
import org.tornenex.genee.luminex.LuminexImporter;
import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.math.stat.CollapseDataset;
import org.tornenex.genee.math.stat.CollapseMethodOption;
import org.tornenex.genee.math.stat.function.Sum;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowArrayFloatList;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.TroveFloatList;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * A NaN float or a false flag leaves its step out of process(), so each option is enabled only by
 * setting its value.
 */
public class RNAiProcessor extends AbstractLuminexProcessor {

    /**
     * Upper clamp applied after censoring and custom scaling and before collapsing; NaN cells stay
     * NaN because comparisons with NaN are false.
     */
    float ceiling = Float.NaN;
    boolean customScaleTo;
    /**
     * One array of control hairpin names per plate, matched by position to plateNames, so it needs
     * at least as many entries as there are plates when customScaleTo is set.
     */
    List<String[]> customScaleToValues;
    /**
     * Concentration value whose rows serve as controls for the plate at the same position.
     */
    List<Integer> customScaleToPuroStatus;
    /**
     * Row-metadata column read as the hairpin key by ratio censoring and custom scaling.
     */
    private String hairpinMetatadataFieldName;
    /**
     * Lower clamp, applied after the ceiling; NaN disables it.
     */
    float floor = Float.NaN;
    /**
     * Cutoff for puro+ divided by puro- per cell; NaN disables ratio censoring.
     */
    float puroPlusDividedByPuroMinusCensorValue = Float.NaN;
    boolean scaleToWellSignalFraction;

    /**
     * Low-signal censoring runs only when this value is not NaN and lowSignalHairpin is non-null;
     * both are set together by setLowSignalFilterParameter.
     */
    private float lowSignalCensorValue = Float.NaN;
    private String lowSignalHairpin = null;
    private int lowSignalHairpinPuroStatus;

    public void process() {
        new BackgroundTask<GENEEFolderNode>("PRISM") {

            @SuppressWarnings("unchecked")
            @Override
            protected GENEEFolderNode doInBackground() throws Exception {
                List<ProjectGENEEResultTreeNode> results = new ArrayList<ProjectGENEEResultTreeNode>();
                // One line is recorded per enabled option before any work starts, so every node
                // created below shares the full description.
                History history = new History("PRISM");
                if (subtractBackground) {
                    history.add(subtractBackgroundFunction.toString(), null);
                }
                if (scaleToWellSignalFraction) {
                    String text = "Scaled to well signal fraction";
                    history.add(text, null);
                }
                if (!Float.isNaN(lowSignalCensorValue)) {
                    String text = "Censor points for cell line on plate if " +
                            lowSignalHairpin + " minus background is less than " + lowSignalCensorValue;
                    history.add(text, null);
                }
                if (!Float.isNaN(puroPlusDividedByPuroMinusCensorValue)) {
                    String text = "Censor hairpins whose puro+ score divided by puro- score is less than " + puroPlusDividedByPuroMinusCensorValue;
                    history.add(text, null);
                }
                if (customScaleTo) {
                    StringBuilder buf = new StringBuilder();
                    for (int i = 0; i < customScaleToValues.size(); i++) {
                        if (i > 0) {
                            buf.append(", ");
                        }
                        String[] fields = customScaleToValues.get(i);
                        buf.append("[");
                        for (int j = 0; j < fields.length; j++) {
                            if (j > 0) {
                                buf.append(", ");
                            }
                            buf.append(fields[j]);
                        }
                        buf.append("]");
                    }

                    // The status list is appended in List.toString form, e.g. values [[a, b]] with
                    // statuses [0] give "Scaled to [a, b][0]".
                    String text = "Scaled to " + buf + customScaleToPuroStatus;
                    history.add(text, null);
                }
                ArrayList<RowMajorArray2DDataset> datasetProcessingSteps = new ArrayList<RowMajorArray2DDataset>();
                // The first step is an unmodified copy. The tooltip provider on the collapsed node
                // reads collapsed cells against each stored step.
                datasetProcessingSteps.add(DatasetUtil.deepCopy(dataset));

                if (subtractBackground) {
                    // The background dataset gets its own node. The next node is built from
                    // dataset after the function ran, and its original dataset is kept as a
                    // processing step.
                    Dataset backgroundDataset = subtractBackgroundFunction.execute();
                    createNode(results, backgroundDataset, "Background", history);

                    datasetProcessingSteps.add((RowMajorArray2DDataset) createNode(results, dataset,
                           "Subtract Background", datasetProcessingSteps, history).getProject().getOriginalDataset());
                }
                if (scaleToWellSignalFraction) {
                    scaleToWellSignalFraction();
                    datasetProcessingSteps.add((RowMajorArray2DDataset) createNode(results, dataset,
                            "Scale To Well Signal", datasetProcessingSteps, history).getProject().getOriginalDataset());
                }

                String collapseString = "Collapsed replicates using " + collapseReplicatesMethod.toString();
                if (collapseReplicatesMethod == CollapseMethodOption.TRIMMED_MEAN) {
                    collapseString += " s=" + collapseReplicatesTrimmedMeanS + ", l=" + collapseReplicatesTrimmedMeanL;
                }
                history.add(collapseString, null);

                // Row indices per plate are built once here. The later steps only change cell
                // values and never move rows, so these indices stay valid.
                Map<Object, TIntArrayList> plateToRowIndices =
                        LuminexImporter.createPlateNameToRowIndices(plateMetadataName, dataset);

                // Snapshot taken before any censoring or custom scaling and stored in the result
                // for a puro+ versus puro- plot.
                RowMajorArray2DDataset datasetsForPuroPlusPuroMinusPlot = DatasetUtil.deepCopy(dataset);

                if (!Float.isNaN(lowSignalCensorValue) && lowSignalHairpin != null) {

                    for (int plateIdx = 0; plateIdx < plateNames.length; plateIdx++) {
                        // Each plate has a single reference row: the first row on the plate whose
                        // hairpin and puro status match. getIndex throws when no row matches,
                        // which aborts the task.
                        int[] noHairpinIndices = new int[]{getIndex(dataset, plateNames[plateIdx],
                                plateToRowIndices, lowSignalHairpin, lowSignalHairpinPuroStatus, concentrationMetadataNames[0])};

                        int cols = dataset.getColumnCount();
                        for (int j = 0; j < cols; j++) {
                            boolean censor = false;
                            TFloatArrayList bin = new TFloatArrayList();
                            for (int i = 0; i < noHairpinIndices.length; i++) {
                                float puroMinus = dataset.getValue(noHairpinIndices[i], j);
                                if (!Float.isNaN(puroMinus)) {
                                    bin.add(puroMinus);
                                }
                            }
                            float mean = FloatListStatUtils.mean(new TroveFloatList(bin));
                            // A column is censored on a plate when the reference value is below
                            // the cutoff, e.g. 80 < 100. A NaN mean never passes the less-than
                            // test, so that column is left alone.
                            if (mean < lowSignalCensorValue) {
                                censor = true;
                            }
                            if (censor) {
                                System.out.println("Censored " + dataset.getColumnMetadata().get(0).getValue(j) + " in plate " + plateNames[plateIdx]);
                                // Censoring blanks the whole column on every row of that plate,
                                // not only the reference row.
                                TIntArrayList rowIndices = plateToRowIndices.get(plateNames[plateIdx]);
                                int rows = rowIndices.size();
                                for (int i = 0; i < rows; i++) {
                                    int index = rowIndices.getQuick(i);
                                    dataset.setValue(index, j, Float.NaN);
                                }
                            }
                        }
                    }
                    createNode(results, dataset, "No signal censoring", history); // before RNAi scaling
                }

                // Replicate groups are indexed in the uncollapsed row order. The tooltip provider
                // uses this map to find the source rows behind each collapsed cell.
                Map<Identifier, TIntArrayList> collapseToFieldsToDatasetRowIndices =
                        VectorUtil.createValuesToIndicesMap(MetadataUtil.getVectors(dataset.getRowMetadata(),
                        namesForReplicates));


                if (!Float.isNaN(puroPlusDividedByPuroMinusCensorValue)) {
                    for (int plateIdx = 0; plateIdx < plateNames.length; plateIdx++) {
                        Object plate = plateNames[plateIdx];
                            // Pairs each hairpin's puro- row and puro+ row on this plate, keyed by
                            // the first row-metadata column.
                            Map<Object, int[]> hairpinToIndicesMap = buildHairpinToIndicesMap(dataset, plateToRowIndices,
                                    plate, concentrationMetadataNames[0]);
                            TIntArrayList rowIndices = plateToRowIndices.get(plate);
                            int rows = rowIndices.size();
                            for (int i = 0; i < rows; i++) {
                                int index = rowIndices.getQuick(i);
                                // The lookup reads the hairpin field, while the map is keyed by
                                // the first metadata column, so the two columns must hold matching
                                // values for any pair to be found.
                                Object hairpin = dataset.getRowMetadata().get(hairpinMetatadataFieldName).getValue(index);
                                int[] indices = hairpinToIndicesMap.get(hairpin);
                                // Only hairpins with both rows present are tested; a -1 slot means
                                // one status is absent on this plate.
                                if (indices != null && indices[0] >= 0 && indices[1] >= 0) {
                                    int cols = dataset.getColumnCount();
                                    for (int j = 0; j < cols; j++) {

                                        // Example: puro+ 0.4 over puro- 1.0 gives 0.4, which is
                                        // below a 0.5 cutoff, so both cells become NaN. A pair is
                                        // visited once per row of its hairpin; on the second visit
                                        // the ratio is NaN and fails the test.
                                        float puroPlusToMinusRatio = dataset.getValue(indices[1], j) / dataset.getValue(indices[0], j);
                                        if (puroPlusToMinusRatio < puroPlusDividedByPuroMinusCensorValue) {
                                            dataset.setValue(indices[0], j, Float.NaN);
                                            dataset.setValue(indices[1], j, Float.NaN);
                                        }
                                    }
                                }
                            }
                    }
                    createNode(results, dataset, "Censored shRNAs puro+/puro-", history); // before RNAi scaling
                }


                if (customScaleTo) {
                    for (int i = 0; i < plateNames.length; i++) {
                        // Plate i uses the i-th control list and the i-th status.
                        scaleRNAi(dataset, plateToRowIndices, plateNames[i], customScaleToValues.get(i), customScaleToPuroStatus.get(i));
                    }
                    createNode(results, dataset, "Scaled to custom list", history);
                }

                // Runs after every scaling step, so the clamp bounds apply to scaled values.
                if (!Float.isNaN(ceiling)) {
                    int rows = dataset.getRowCount();
                    for (int i = 0; i < rows; i++) {
                        int cols = dataset.getColumnCount();
                        for (int j = 0; j < cols; j++) {
                            if (dataset.getValue(i, j) > ceiling) {
                                dataset.setValue(i, j, ceiling);
                            }
                        }
                    }
                }

                if (!Float.isNaN(floor)) {
                    int rows = dataset.getRowCount();
                    for (int i = 0; i < rows; i++) {
                        int cols = dataset.getColumnCount();
                        for (int j = 0; j < cols; j++) {
                            if (dataset.getValue(i, j) < floor) {
                                dataset.setValue(i, j, floor);
                            }
                        }
                    }
                }

                // Replicates are collapsed by the namesForReplicates fields, using the chosen
                // method and the trimmed-mean settings.
                CollapseDataset collapseReplicates = new CollapseDataset();
                collapseReplicates.setCollapseMethod(collapseReplicatesMethod);
                collapseReplicates.setTrimmedMeanL(collapseReplicatesTrimmedMeanL);
                collapseReplicates.setTrimmedMeanS(collapseReplicatesTrimmedMeanS);
                collapseReplicates.setCollapseTo(namesForReplicates);

                collapseReplicates.setDataset(dataset);
                Dataset collapsedDataset = collapseReplicates.execute();

                ProjectGENEEResultTreeNode collapsedNode = createNode(results, collapsedDataset,
                        "Collapse Replicates", history);

                ((HeatMapPanel) collapsedNode.getDisplayInfo().getComponent()).setToolTipProvider(
                        new CollapsedToolTipProvider(datasetProcessingSteps, collapseToFieldsToDatasetRowIndices,
                                namesForReplicates));

                RNAiResult result = new RNAiResult();

                List<Dataset> puroMinusDatasets = new ArrayList<Dataset>();
                List<Dataset> puroPlusDatasets = new ArrayList<Dataset>();


                result.datasetsForPuroPlusPuroMinusPlot = datasetsForPuroPlusPuroMinusPlot;

                // Removing the concentration field from the replicate key makes a puro- row and
                // its matching puro+ row share one key in the collapsed data.
                List<String> tmp = new ArrayList<String>(Arrays.asList(namesForReplicates));
                tmp.remove(concentrationMetadataNames[0]);
                String[] replicatesWithPuroStatusRemoved = tmp.toArray(new String[0]);

                Map<Identifier, TIntArrayList> replicateToIndices = VectorUtil.createValuesToIndicesMap
                        (MetadataUtil.getVectors(collapsedDataset.getRowMetadata(), replicatesWithPuroStatusRemoved));

                for (Identifier id : replicateToIndices.keySet()) {
                    TIntArrayList indices = replicateToIndices.get(id);
                    // Only keys with exactly two collapsed rows are paired. Other keys are printed
                    // and left out of the puro tables.
                    if (indices.size() != 2) {
                        System.out.println("Skipping " + id.get(0) + " size " + indices.size());
                        continue;
                    }
                    TIntArrayList puroMinusIndices = new TIntArrayList();
                    TIntArrayList puroPlusIndices = new TIntArrayList();
                    for (int k = 0; k < 2; k++) {
                        int i = indices.get(k);
                        // The concentration metadata holds the puro status: 0 is puro-, 1 is
                        // puro+, and any other value is printed as a control hairpin and left out.
                        int puroStatus = (((Float) collapsedDataset.getRowMetadata().getValue(i, concentrationMetadataNames[0]))).intValue();
                        if (puroStatus == 0) {
                            puroMinusIndices.add(i);
                        } else if (puroStatus == 1) {
                            puroPlusIndices.add(i);
                        } else {
                            System.out.println("Control hairpin: " + collapsedDataset.getRowMetadata().get(0).getValue(i));
                        }
                    }


                    Dataset puroPlusDataset = DatasetUtil.sliceView(collapsedDataset, puroPlusIndices.toArray(), null);
                    Dataset puroMinusDataset = DatasetUtil.sliceView(collapsedDataset, puroMinusIndices.toArray(), null);


                    // Two rows with the same status 0 or 1 give 2 rows against 0, which aborts the
                    // whole task. Two rows of other statuses give 0 and 0 and pass.
                    if (puroPlusDataset.getRowCount() != puroMinusDataset.getRowCount()) {
                        throw new RuntimeException("Number of rows in puro+ != puro-");
                    }

                    int rows = puroPlusDataset.getRowCount();
                    for (int i = 0; i < rows; i++) {
                        // Matched rows must carry the same first metadata value, so row i of the
                        // puro+ slice lines up with row i of the puro- slice.
                        if (!puroPlusDataset.getRowMetadata().get(0).getValue(i).equals(
                                puroMinusDataset.getRowMetadata().get(0).getValue(i))) {
                            throw new RuntimeException(puroPlusDataset.getRowMetadata().get(0).getValue(i) + "!=" + puroMinusDataset.getRowMetadata().get(0).getValue(i));
                        }
                    }


                    puroPlusDatasets.add(puroPlusDataset);
                    puroMinusDatasets.add(puroMinusDataset);
                }

                // Shared by the puro+, puro- and average tables, so all three render with the same
                // grid, fixed global range settings and blue-to-white colors, without inheriting
                // other settings.
                ComponentCustomizer cc = new ComponentCustomizer() {
                    @Override
                    public void customize(Component c) {
                        HeatMapPanel hmp = (HeatMapPanel) c;
                        HeatMapColorScheme cs = hmp.getColorScheme();
                        hmp.setDrawGrid(true);
                        cs.setGlobalMaxMode(2, 1f);
                        cs.setGlobalMinMode(2, 0f);
                        cs.setColors(new Color[] {Color.BLUE, Color.WHITE, Color.WHITE});
                    }

                    @Override
                    public boolean inherits() {
                        return false;
                    }
                };

                // Rows are combined in the order the groups were added, so row i of the puro+
                // table and row i of the puro- table come from the same key. The concentration
                // column is dropped because each table holds one status.
                RowMajorArray2DDataset puroPlusDataset = DatasetUtil.combineRows(
                        puroPlusDatasets.toArray(new Dataset[0]), "Puro+");
                puroPlusDataset.getRowMetadata().remove(puroPlusDataset.getRowMetadata().getColumnIndex(concentrationMetadataNames[0]));

                Project puroPlusProject = new DefaultProject(puroPlusDataset);
                results.add(new ProjectGENEEResultTreeNode(puroPlusProject, history, cc));

                RowMajorArray2DDataset puroMinusDataset = DatasetUtil.combineRows(
                        puroMinusDatasets.toArray(new Dataset[0]), "Puro-");
                puroMinusDataset.getRowMetadata().remove(puroMinusDataset.getRowMetadata().getColumnIndex(concentrationMetadataNames[0]));
                Project puroMinusProject = new DefaultProject(puroMinusDataset);

                results.add(new ProjectGENEEResultTreeNode(puroMinusProject, history, cc));

                // The puro- copy supplies the shape and metadata. Each cell becomes the mean of
                // the two tables, e.g. 0.8 and 0.4 give 0.6, and a NaN on either side gives NaN.
                RowMajorArray2DDataset averagePuroPlusAndPuroMinus = DatasetUtil.deepCopy(puroMinusDataset);
                averagePuroPlusAndPuroMinus.setName("Average");
                int rows = averagePuroPlusAndPuroMinus.getRowCount();
                for(int i = 0; i < rows; i++) {
                    int cols = averagePuroPlusAndPuroMinus.getColumnCount();
                    for(int j = 0; j < cols; j++) {
                        float plus = puroPlusDataset.getValue(i, j);
                        float minus = puroMinusDataset.getValue(i, j);
                        float average = (plus + minus) / 2f;
                        averagePuroPlusAndPuroMinus.setValue(i, j, average);
                    }
                }
                Project averageProject = new DefaultProject(averagePuroPlusAndPuroMinus);
                results.add(new ProjectGENEEResultTreeNode(averageProject, history, cc));

                result.scaled = DatasetUtil.shallowCopy(collapsedDataset);


                // Every node created above goes under one folder that carries the same history.
                return new GENEEFolderNode("PRISM", history,
                        results.toArray(new MutableTreeNode[0]));
            }

            @Override
            protected void succeeded(GENEEFolderNode root) {
                // Runs after the background work completes and adds the folder to the application.
                Application.add(root);
            }
        }.execute();
    }

    /**
     * Enables low-signal censoring. The puro status selects which row of the named hairpin serves
     * as the per-plate reference.
     */
    public void setLowSignalFilterParameter(String lowSignalHairpin, float lowSignalCensorValue, int puroStatus) {
        this.lowSignalHairpin = lowSignalHairpin;
        this.lowSignalCensorValue = lowSignalCensorValue;
        lowSignalHairpinPuroStatus = puroStatus;
    }

    /**
     * Short form for nodes that carry no processing-step list.
     */
    private ProjectGENEEResultTreeNode createNode(List<ProjectGENEEResultTreeNode> results,
                                                  Dataset datasets, String name, History history) {
        return createNode(results, datasets, name, null, history);
    }


    /**
     * Divides every row of one plate by the per-column median of its control rows. Controls are
     * rows on the plate whose concentration equals puroStatus and whose hairpin field value is
     * listed. A listed name with no such row throws. Example: control values 2, 6 and 4 give a
     * median of 4, so a value of 8 becomes 2.
     */
    private void scaleRNAi(RowMajorArray2DDataset dataset, Map<Object, TIntArrayList> collapsedPlateNameToRowIndices,
                           Object plate, String[] scaleToValues, int puroStatus) {

        Map<Object, TIntArrayList> hairpinMap =
                buildHairpinToIndicesMap(dataset, collapsedPlateNameToRowIndices, plate, puroStatus, hairpinMetatadataFieldName,
                        concentrationMetadataNames[0]);

        TIntArrayList controlIndices = new TIntArrayList();
        for (int i = 0; i < scaleToValues.length; i++) {
            String name = scaleToValues[i];
            TIntArrayList indices = hairpinMap.get(name);
            if (indices == null) {
                throw new RuntimeException(name + " not found.");
            }
            controlIndices.addAll(indices);
        }
        float[] controlValues = new float[dataset.getColumnCount()];
        int cols = dataset.getColumnCount();
        for(int j = 0; j < cols; j++) {
            TFloatArrayList bin = new TFloatArrayList();
            for(int i = 0; i < controlIndices.size(); i++) {
                float controlValue = dataset.getValue(controlIndices.getQuick(i), j);
                if(!Float.isNaN(controlValue)) {
                    bin.add(controlValue);
                }
            }
            // NaN control values are dropped before the median is taken.
            controlValues[j] = FloatListStatUtils.median(new TroveFloatList(bin));
        }

        // All medians are taken before this loop runs. Control rows on the plate are scaled too,
        // but that does not change their own divisor.
        TIntArrayList rowIndices = collapsedPlateNameToRowIndices.get(plate);
        int rows = rowIndices.size();
        for(int i = 0; i < rows; i++) {
            int index = rowIndices.getQuick(i);
            int cols1 = dataset.getColumnCount();
            for(int j = 0; j < cols1; j++) {
                float controlValue = controlValues[j];
                // A zero median sets the plate's column to 0 instead of dividing.
                if (controlValue == 0) {
                    dataset.setValue(index, j, 0);
                } else {
                    float d = dataset.getValue(index, j);
                    d /= controlValue;
                    dataset.setValue(index, j, d);
                }
            }
        }
    }

    /**
     * Divides each plate row by its own sum across columns, writing straight into the dataset's
     * backing array. For example, 2, 3 and 5 sum to 10 and become 0.2, 0.3 and 0.5. A zero sum
     * sets the whole row to 0. Rows not listed under any plate keep their values.
     */
    private void scaleToWellSignalFraction() {
        Sum c = new Sum();
        RowArrayFloatList l = new RowArrayFloatList(dataset.getArray());
        float[][] data = dataset.getArray();
        int size = plateNames.length;

        for (int plateIdx = 0; plateIdx < size; plateIdx++) {
            Object plate = plateNames[plateIdx];
            TIntArrayList rowIndices = plateNameToRowIndices.get(plate);
            int rows = rowIndices.size();
            for (int i = 0; i < rows; i++) {
                int index = rowIndices.getQuick(i);
                // The list is pointed at the current row before Sum evaluates it, so each sum
                // covers exactly one row.
                l.setRowIndex(index);
                float sum = c.evaluate(l);
                if (sum != 0) {
                    int cols = dataset.getColumnCount();
                    for (int j = 0; j < cols; j++) {
                        data[index][j] = data[index][j] / sum;
                    }
                } else {
                    System.out.println("Sum is zero for " + plateIdx + " row index " + index);
                    int cols = dataset.getColumnCount();
                    for (int j = 0; j < cols; j++) {
                        data[index][j] = 0f;
                    }
                }
            }
        }
    }

    /**
     * Maps each hairpin, read from the first row-metadata column, to a pair of row indices: slot 0
     * holds the puro- row and slot 1 the puro+ row. Rows with any other concentration value are
     * skipped. A later row with the same status overwrites the earlier one. A slot with no
     * matching row holds -1. A null plate scans every row.
     */
    static Map<Object, int[]> buildHairpinToIndicesMap(Dataset dataset,
                                                       Map<Object, TIntArrayList> collapsedPlateNameToRowIndices,
                                                       Object plate,
                                                       String concentrationMetadataName) {
        Map<Object, int[]> map = new HashMap<Object, int[]>();
        TIntArrayList rowIndices = plate != null ? collapsedPlateNameToRowIndices.get(plate) : null;
        int rows = plate != null ? rowIndices.size() : dataset.getRowCount();
        for (int i = 0; i < rows; i++) {
            int index = plate != null ? rowIndices.getQuick(i) : i;
            Object hairpin = dataset.getRowMetadata().get(0).getValue(index);
            // The cast and unboxing fail when a row has no Float concentration value. The value is
            // compared exactly with 0 and 1.
            float conc = (Float) dataset.getRowMetadata().getValue(index, concentrationMetadataName);
            if (conc == 0 || conc == 1) {
                int[] puroStatus = map.get(hairpin);
                if (puroStatus == null) {
                    puroStatus = new int[]{-1, -1};
                    map.put(hairpin.toString(), puroStatus);
                }
                if (conc == 0) {
                    puroStatus[0] = index;
                } else if (conc == 1) {
                    puroStatus[1] = index;
                }
            }
        }
        return map;
    }

    /**
     * Groups the rows on the plate, or all rows for a null plate, whose concentration equals
     * puroStatusSelection. Each hairpin field value maps to all of its matching rows in scan
     * order, so duplicate rows are kept rather than overwritten.
     */
    private static Map<Object, TIntArrayList> buildHairpinToIndicesMap(Dataset dataset,
                                                                       Map<Object, TIntArrayList> collapsedPlateNameToRowIndices,
                                                                       Object plate, float puroStatusSelection,
                                                                       String hairpinMetadataName, String concentrationMetadataName) {
        Map<Object, TIntArrayList> map = new HashMap<Object, TIntArrayList>();
        TIntArrayList rowIndices = plate != null ? collapsedPlateNameToRowIndices.get(plate) : null;
        int rows = plate != null ? rowIndices.size() : dataset.getRowCount();
        for (int i = 0; i < rows; i++) {
            int index = plate != null ? rowIndices.getQuick(i) : i;
            Object hairpin = dataset.getRowMetadata().get(hairpinMetadataName).getValue(index);
            float conc = (Float) dataset.getRowMetadata().getValue(index, concentrationMetadataName);
            if (conc == puroStatusSelection) {
                TIntArrayList indices = map.get(hairpin);
                if (indices == null) {
                    indices = new TIntArrayList();
                    map.put(hairpin.toString(), indices);
                }
                indices.add(index);
            }
        }
        return map;
    }

    /**
     * Returns the first row on the plate whose first metadata value equals hairpin and whose
     * concentration, truncated to int, equals puroStatus; for example, 1.0 matches status 1.
     * Throws when no row matches.
     */
    private static int getIndex(Dataset dataset, Object plate,
            Map<Object, TIntArrayList> plateToRowIndices, Object hairpin, int puroStatus, String concentrationMetadataName) {
        MetadataModel metadata = dataset.getRowMetadata();
        TIntArrayList rowIndices = plateToRowIndices.get(plate);
        int rows = rowIndices.size();
        for (int i = 0; i < rows; i++) {
            int index = rowIndices.getQuick(i);
            if (hairpin.equals(dataset.getRowMetadata().get(0).getValue(index))) {
                Float conc = (Float) metadata.getValue(index, concentrationMetadataName);
                if (conc.intValue() == puroStatus) {
                    return index;
                }
            }
        }
        throw new RuntimeException(hairpin + " not found.");
    }

    /**
     * Holds the pre-censoring snapshot and a shallow copy of the collapsed data, both filled near
     * the end of process().
     */
    public static class RNAiResult {
        protected RowMajorArray2DDataset datasetsForPuroPlusPuroMinusPlot;
        protected Dataset scaled;
    }

    /**
     * Sets the row-metadata column read as the hairpin key by ratio censoring and custom scaling;
     * it must be set before process() when either step is enabled.
     */
    public void setHairpinFieldName(String hairpinFieldName) {
        this.hairpinMetatadataFieldName = hairpinFieldName;
    }
}
