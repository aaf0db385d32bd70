/*
 * Runs the PRISM compound pipeline on the inherited plate dataset in a background task and returns
 * a folder of result views. doInBackground applies its steps in a fixed order: optional background
 * subtraction, per-plate untreated medians, optional censoring, optional scaling to untreated=100,
 * and optional floor and ceiling. It then collapses replicates and, when the medians exist, turns
 * the collapsed values into z-scores against each cell line's pooled untreated values. Most steps
 * edit this.dataset in place, and a snapshot of each is kept in a list that tooltips read back, so
 * each step depends on the ones before it. The setters take effect only if called before execute,
 * because doInBackground reads the flags and thresholds when it runs.
 */
package org.tornenex.genee.luminex;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.list.array.TIntArrayList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.GENEETreeNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.ViewableGENEETreeNode;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.menu.GENEEMenuBar;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.luminex.ui.compound.method2.CompoundProcessedGUI;
import org.tornenex.genee.luminex.ui.compound.method2.LuminexProcessedResult;
import org.tornenex.genee.math.stat.CollapseDataset;
import org.tornenex.genee.math.stat.CollapseMethodOption;
import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.math.stat.function.Median;
import org.tornenex.genee.math.stat.function.StandardDeviation;
import org.tornenex.genee.matrix.ArrayFloatList;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.TroveFloatList;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class PRISMCompoundProcessor extends AbstractLuminexProcessor {

    /**
     * When true, doInBackground divides each plate and cell line column by its untreated median
     * and multiplies the result by 100.
     */
    private boolean scaleToUntreated;
    /**
     * An untreated median at or below this value makes that plate and cell line column NaN; it is
     * used only when doCensoring is true.
     */
    private float censorValue;
    private boolean doCensoring;
    /**
     * Row indices of treated rows in the collapsed dataset, grouped by compound plus the
     * non-concentration replicate metadata, so all concentrations of one compound under the same
     * other metadata share one list; built in doInBackground.
     */
    private HashMap<Identifier,TIntArrayList> compoundToTreatedIndices;
    
    /**
     * Output of collapsing replicates; its rows feed the z-scores and the rescaled heat map.
     */
    private Dataset mergedCollapsedDataset;
    /**
     * Column count taken after all in-place steps; it sets the size of the per-cell-line arrays in
     * computeZScoreAtEachConc.
     */
    private int cellLineCount;
    
    /**
     * For each cell line, the sorted untreated values pooled over all plates, taken from the
     * processed dataset before collapsing.
     */
    private float[][] nullDistributionForEachCellLine;

    /**
     * Standard deviation and mean of each cell line's pooled untreated values, indexed by column.
     */
    private float[] untreatedCellLineStdevs;
    private float[] untreatedCellLineMeans;
    private RowMajorArray2DDataset averageZScore;
    private RowMajorArray2DDataset compoundPValues;

    /**
     * Same shape and row metadata as mergedCollapsedDataset, holding (value - untreated mean) /
     * untreated stdev; it stays unset when untreated medians could not be computed.
     */
    private RowMajorArray2DDataset zScoreAtEachConcentration;

    /**
     * Text naming the censored cell lines per plate, written into the history; rebuilt on each
     * censoring pass.
     */
    private StringBuilder censorStringBuf;

    /**
     * NaN means no floor; any other value is applied by Floor after scaling.
     */
    private float floor = Float.NaN;
    /**
     * The replicate metadata names with the concentration names removed, used to build the
     * compound keys.
     */
    private String[] rowMetadataNamesForReplicatesMinusConcentration;

    /**
     * NaN means no ceiling, the same convention as floor.
     */
    private float ceiling = Float.NaN;
    /**
     * Keeps the value only when threshold is true; otherwise it stores the NaN marker that
     * doInBackground tests with Float.isNaN.
     */
    public void setThreshold(boolean threshold, float value) {
        this.floor = threshold ? value : Float.NaN;
    }

    public void setCeiling(boolean ceiling, float value) {
        this.ceiling = ceiling ? value : Float.NaN;
    }
    
    /**
     * The active node is captured before the task starts, so the result folder goes under the node
     * that was active when processing began, even if the user switches nodes in the meantime.
     */
    public void execute() {
        
        final GENEETreeNode activeNode = Application.getWindowManager().getNode();

        new BackgroundTask<GENEEFolderNode>("PRISM") {

            @Override
            protected GENEEFolderNode doInBackground() throws Exception {
                // The heavy processing runs here, off the event thread.
                return PRISMCompoundProcessor.this.doInBackground();
            } 

            @Override
            protected void succeeded(GENEEFolderNode behaviour) {
                // Appends the folder as the last child, then registers it with the application.
                activeNode.insert(behaviour, activeNode.getChildCount());
                Application.add(behaviour);
            }

        }.execute();
    }
    
    // "censoring" - if the untreated median of an experimental condition is at or below this, just remove it
    // the experimental condition is cell line on plate
    public void setCensor(boolean censor, float value) {
        this.censorValue = value;
        this.doCensoring = censor;
    }

    public void setScaleToUntreated(boolean scaleToUntreated) {
        this.scaleToUntreated = scaleToUntreated;
    }
    
    /**
     * For each plate and cell line whose untreated median is at or below censorValue, sets every
     * row of that plate in that column to NaN, treated and untreated rows alike, and records the
     * cell line's column metadata text for that plate. For example, with censorValue 50, a plate
     * whose untreated median for a cell line is 42 loses all its values in that column, while a
     * plate at 51 keeps them.
     */
    private void censorBasedOnUntreatedMedian(RowMajorArray2DDataset untreatedMediansPerPlateAndCellLine) {
        censorStringBuf = new StringBuilder();
        // Writes go straight into the dataset's backing array, so the change is made in place.
        float[][] array = dataset.getArray();

        for (int plateIdx = 0; plateIdx < plateNames.length; plateIdx++) {
            StringBuilder censoringInfo = new StringBuilder();
            for (int cellLineIdx = 0; cellLineIdx < dataset.getColumnCount(); cellLineIdx++) {
                float plateUntreatedMedian = untreatedMediansPerPlateAndCellLine.getValue(plateIdx, cellLineIdx);
                if (plateUntreatedMedian <= censorValue) {
                    if (censoringInfo.length() > 0) {
                        censoringInfo.append(", ");
                    }
                    censoringInfo.append(ToStringUtil.toString(dataset.getColumnMetadata(), cellLineIdx));
                    TIntArrayList indices = plateNameToRowIndices.get(plateNames[plateIdx]);
                    final int rows = indices.size();
                    for (int i = 0; i < rows; i++) {
                        int index = indices.getQuick(i);
                        array[index][cellLineIdx] = Float.NaN;
                    }
                }
            }
            // A plate with nothing censored adds no text.
            if (censoringInfo.length() > 0) {
                censorStringBuf.append(plateNames[plateIdx] + " " + censoringInfo.toString());
            }
        }
    }
    
    /**
     * A row counts as untreated when every concentration column is null or exactly zero, and every
     * row counts as untreated when there are no concentration names. For example, concentrations 0
     * and null give true, while 0 and 0.5 give false.
     */
    private static boolean isUntreated(Dataset dataset, String[] concentrationMetadataNames, int rowIndex) {
        for (String concentrationMetadataName : concentrationMetadataNames) {
            Number conc = (Number) dataset.getRowMetadata().getValue(rowIndex, concentrationMetadataName);
            if (conc != null && conc.floatValue() != 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Builds a plates-by-cell-lines matrix of medians over untreated, non-NaN values. A Plate row
     * metadata column follows plateNames order, so row plateIdx matches the index used by
     * censoring and scaling. Returns null as soon as any plate and cell line pair has no such
     * value, so callers treat null as meaning there are no medians for the whole dataset.
     */
    private RowMajorArray2DDataset computeUntreatedMediansPerPlateAndCellLine() {

        RowMajorArray2DDataset untreatedMediansPerPlateAndCellLine = new RowMajorArray2DDataset("", plateNames.length, dataset.getColumnCount());
        Vector plate = MetadataUtil.addRowVector(untreatedMediansPerPlateAndCellLine.getRowMetadata(), "Plate", String.class);
        for (int i = 0; i < plate.size(); i++) {
            plate.setValue(i, plateNames[i]);
        }
            

        // compute untreated medians for each cell line within the same plate
        for (int plateIdx = 0; plateIdx < plateNames.length; plateIdx++) {
            TIntArrayList rowIndices = plateNameToRowIndices.get(plateNames[plateIdx]);
            final int cols = dataset.getColumnCount();
            for (int j = 0; j < cols; j++) {
                TFloatArrayList untreatedValues = new TFloatArrayList();
                final int rows = rowIndices.size();
                for (int i = 0; i < rows; i++) {
                    int index = rowIndices.getQuick(i);
                    if (isUntreated(dataset, concentrationMetadataNames, index)) {
                        float val = dataset.getValue(index, j);
                        if (!Float.isNaN(val)) {
                            untreatedValues.add(val);
                        }
                    }
                }
                if (untreatedValues.size() == 0) {
                    System.err.println("No untreated values found for plate " + plateNames[plateIdx] + " in column " + j + ", " + ToStringUtil.toString(dataset.getColumnMetadata(), j));
                    // One empty cell aborts the whole matrix, because censoring and scaling need a
                    // median for every cell.
                    return null;
                }
                float untreatedMedian = new Median().evaluate(new TroveFloatList(untreatedValues));
                untreatedMediansPerPlateAndCellLine.setValue(plateIdx, j, untreatedMedian);
            }
        }
        
        return untreatedMediansPerPlateAndCellLine;
    }
    
    /**
     * Runs the whole pipeline and builds the result nodes in display order. After each in-place
     * step on this.dataset, createNode is called and its project's original dataset is appended to
     * datasetProcessingSteps, so the tooltips can show a row's value at every stage.
     */
    private GENEEFolderNode doInBackground() throws Exception {

        List<ProjectGENEEResultTreeNode> results = new ArrayList<ProjectGENEEResultTreeNode>();
        
        History history     = new History("PRISM");
        
        ArrayList<RowMajorArray2DDataset> datasetProcessingSteps = new ArrayList<RowMajorArray2DDataset>();
        // A deep copy keeps the raw stage intact through the in-place edits that follow.
        RowMajorArray2DDataset rawDataset = DatasetUtil.deepCopy(this.dataset);
        datasetProcessingSteps.add(rawDataset);
        
        if (subtractBackground) {
            Dataset backgroundDataset = subtractBackgroundFunction.execute();
            
            history.add( subtractBackgroundFunction.toString(), null );
            
            createNode(results, backgroundDataset, "Background", history);

            datasetProcessingSteps.add((RowMajorArray2DDataset) createNode(results, this.dataset, "Background Subtraction", datasetProcessingSteps, history)
                    .getProject().getOriginalDataset());
        }
        
        // Medians are taken after background subtraction but before censoring or scaling. Both
        // steps use this same matrix, so scaling divides by medians that censoring did not change.
        RowMajorArray2DDataset untreatedMediansPerPlateAndCellLine = computeUntreatedMediansPerPlateAndCellLine();
        if (untreatedMediansPerPlateAndCellLine != null) {
            createNode(results, untreatedMediansPerPlateAndCellLine, "Untreated Medians", history);
        }
        
        if (doCensoring) {
            // Censoring cannot proceed without medians, whereas missing medians otherwise only
            // skip the z-score step.
            if (untreatedMediansPerPlateAndCellLine == null) {
                throw new RuntimeException("Unable to compute untreated medians.");
            }
            censorBasedOnUntreatedMedian(untreatedMediansPerPlateAndCellLine);
            
            history.add( "Censored points for cell line on plate if median of untreated is less than ", Formatter.format(this.censorValue));
            if (censorStringBuf.length() > 0) {
                history.add ("Censored", censorStringBuf.toString());
            } else {
                history.add("No points censored.", null);
            }

            datasetProcessingSteps.add((RowMajorArray2DDataset) createNode(results, this.dataset, "Censored", datasetProcessingSteps, history)
                    .getProject().getOriginalDataset());
        }
        
        if (scaleToUntreated) {
            if (untreatedMediansPerPlateAndCellLine == null) {
                throw new RuntimeException("Unable to compute untreated medians.");
            }
            scaleToUntreated(untreatedMediansPerPlateAndCellLine);
            
            history.add( "Scaled to untreated=100", null );

            datasetProcessingSteps.add((RowMajorArray2DDataset) createNode(results, this.dataset, "Scale to untreated=100", datasetProcessingSteps, history)
                    .getProject().getOriginalDataset());
        }
        
        // Floor and then ceiling run after scaling, so when scaling is on their thresholds are in
        // percent of untreated.
        if ( !Float.isNaN( floor ) ) {
            Floor f = new Floor(this.dataset, floor);
            f.execute();
            
            history.add( f.toString(), null );
            datasetProcessingSteps.add((RowMajorArray2DDataset) createNode(results, this.dataset, "Floor",  datasetProcessingSteps, history)
                    .getProject().getOriginalDataset());
        }

        if ( !Float.isNaN( ceiling ) ) {
            Ceiling f = new Ceiling(this.dataset, ceiling);
            f.execute();
            
            history.add( f.toString(), null );
            datasetProcessingSteps.add((RowMajorArray2DDataset) createNode(results, this.dataset, "Ceiling",  datasetProcessingSteps, history)
                    .getProject().getOriginalDataset());
        }

        // Taken after all in-place steps and before collapsing.
        cellLineCount = dataset.getColumnCount();
        
        String collapseString = "Collapsed replicates using " + collapseReplicatesMethod.toString();
        if (collapseReplicatesMethod == CollapseMethodOption.TRIMMED_MEAN) {
            collapseString += " s=" + collapseReplicatesTrimmedMeanS + ", l=" + collapseReplicatesTrimmedMeanL; 
        }
        history.add( collapseString, null );

        CollapseDataset collapseReplicates = new CollapseDataset();
        collapseReplicates.setCollapseMethod(collapseReplicatesMethod);
        collapseReplicates.setTrimmedMeanL(collapseReplicatesTrimmedMeanL);
        collapseReplicates.setTrimmedMeanS(collapseReplicatesTrimmedMeanS);
        collapseReplicates.setCollapseTo(namesForReplicates);
        // The collapse runs on the sorted, filtered view of a shallow copy. The replicate-to-index
        // map below is built from that same view, so its indices match the rows the collapse saw.
        Project mergedProjectBeforeCollapsing = new DefaultProject( DatasetUtil.shallowCopy(dataset));
        collapseReplicates.setDataset(mergedProjectBeforeCollapsing.getSortedFilteredDataset());

        mergedCollapsedDataset = collapseReplicates.execute();
        
        // mapping needs to have the values from the previous step
        Map<Identifier, TIntArrayList> replicateToIndices = VectorUtil.createValuesToIndicesMap( MetadataUtil.getVectors(mergedProjectBeforeCollapsing.getSortedFilteredDataset()
                        .getRowMetadata(), namesForReplicates) );

        TIntArrayList allUntreatedIndices = new TIntArrayList();
        compoundToTreatedIndices = new HashMap<Identifier, TIntArrayList>();
        
        // remove drops only one occurrence of each concentration name.
        ArrayList<String> tmpList = new ArrayList<String>(Arrays.asList(namesForReplicates));
        for (String concentrationMetadataName : concentrationMetadataNames) {
            tmpList.remove(concentrationMetadataName);
        }
        rowMetadataNamesForReplicatesMinusConcentration = tmpList.toArray(new String[0]);

        // Splits the collapsed rows into two groups. Untreated rows go to allUntreatedIndices.
        // Treated rows are keyed by the value in row metadata column 0 plus the remaining
        // replicate metadata, so one compound at 1 and at 10 with the same other metadata shares
        // one list.
        for (int compoundIdx = 0; compoundIdx < mergedCollapsedDataset.getRowCount(); compoundIdx++) {
            boolean isUntreated = isUntreated(mergedCollapsedDataset, concentrationMetadataNames, compoundIdx);
            Object[] metadataArray = new Object[rowMetadataNamesForReplicatesMinusConcentration.length];
            for (int j = 0; j < rowMetadataNamesForReplicatesMinusConcentration.length; j++) {
                metadataArray[j] = mergedCollapsedDataset.getRowMetadata().getValue(compoundIdx, rowMetadataNamesForReplicatesMinusConcentration[j]);
            }
            if (isUntreated) {
                allUntreatedIndices.add(compoundIdx);
            } else {
                Object compound = mergedCollapsedDataset.getRowMetadata().getValue(compoundIdx, 0);
                Identifier replicate = new Identifier(compound, metadataArray);
                TIntArrayList treatedIndices = compoundToTreatedIndices.get(replicate);
                if (treatedIndices == null) {
                    treatedIndices = new TIntArrayList();
                    compoundToTreatedIndices.put(replicate, treatedIndices);
                }
                treatedIndices.add(compoundIdx);
            }
        }
        
        // Z-scores are computed only when medians exist, so without them the z-score matrix, null
        // distributions, means and stdevs are not filled in.
        if (untreatedMediansPerPlateAndCellLine != null) {
            computeZScoreAtEachConc();
        }
        

        // Bundles the computed matrices and arrays for the views built below.
        LuminexProcessedResult result = new LuminexProcessedResult();
        result.averageZScore = averageZScore;
        result.untreatedMediansPerPlateAndCellLine = untreatedMediansPerPlateAndCellLine;
        result.mergedCollapsedDataset = mergedCollapsedDataset;
        result.untreatedIndices = allUntreatedIndices;
        result.zScoreAtEachConcentration = zScoreAtEachConcentration;
        result.nullDistributionForEachCellLine = nullDistributionForEachCellLine;
        result.untreatedCellLineMeans = untreatedCellLineMeans;
        result.untreatedCellLineStdevs = untreatedCellLineStdevs;
        result.drugPValues = compoundPValues;
        
        Project rescaledProject = new DefaultProject(result.mergedCollapsedDataset);
        HeatMapPanel rescaledHeatMap = new HeatMapPanel(rescaledProject);
        // The tooltip gets every stage plus the pre-collapse index map, so hovering a collapsed
        // cell can reach the replicate rows behind it.
        rescaledHeatMap.setToolTipProvider(new CollapsedToolTipProvider(datasetProcessingSteps, replicateToIndices, namesForReplicates));
        sort(rescaledProject);
        HeatMapColorScheme rescaledColorScheme = rescaledHeatMap.getColorScheme();
        // Fixes the color range ends at 100 and 0, matching the untreated=100 scale, with blue
        // given first and white for the other two colors.
        rescaledColorScheme.setGlobalMaxMode(2, 100);
        rescaledColorScheme.setGlobalMinMode(2, 0);
        rescaledColorScheme.setColors(new Color[] {Color.BLUE, Color.WHITE, Color.WHITE});
        
        rescaledHeatMap.setName("Rescaled");
        
        ProjectGENEEResultTreeNode rescaledNode = new ProjectGENEEResultTreeNode(rescaledHeatMap.getProject(), rescaledHeatMap, history);
        results.add(rescaledNode);

        if (zScoreAtEachConcentration != null) {
            Project zScoreConcentrationProject = new DefaultProject(zScoreAtEachConcentration);
            // The untreated medians are passed to this view alongside the z-scores; the node is
            // added but not opened automatically.
            CompoundProcessedGUI.ZScoreHeatMap zScoreHeatMap = new CompoundProcessedGUI.ZScoreHeatMap(zScoreConcentrationProject, result.untreatedMediansPerPlateAndCellLine);
            zScoreHeatMap.setToolTipProvider(new CollapsedToolTipProvider(datasetProcessingSteps, replicateToIndices, namesForReplicates));
            sort(zScoreConcentrationProject);
            ProjectGENEEResultTreeNode node = new ProjectGENEEResultTreeNode(zScoreHeatMap.getProject(), zScoreHeatMap, history);
            node.setAutoOpen(false);
            results.add(node);
        }
        
        
        // The average z-score and p-value views are built only when averageZScore is set.
        if (result.averageZScore != null) {
            Project aveZScoreProject = new DefaultProject(result.averageZScore);
            CompoundProcessedGUI.AverageZScore averageZScoreView = new CompoundProcessedGUI.AverageZScore(aveZScoreProject);
            this.sort(aveZScoreProject);

            new GENEEMenuBar( averageZScoreView );

            Application.createViewWindow("Dot Plot");
            
            ProjectGENEEResultTreeNode node = new ProjectGENEEResultTreeNode(averageZScoreView.getProject(), averageZScoreView, history);
            node.setAutoOpen(false);
            results.add(node);
            
            
            Project pValueProject = new DefaultProject( result.drugPValues );
            Application.createViewWindow("Dot Plot");
            CompoundProcessedGUI.PValueHeatMap pValueHeatMap = new CompoundProcessedGUI.PValueHeatMap( pValueProject );
            new GENEEMenuBar( pValueHeatMap );
            
            this.sort(pValueProject);
            
            node = new ProjectGENEEResultTreeNode(pValueHeatMap.getProject(), pValueHeatMap, history);
            
            results.add(node);
        }
        
        // The folder holds the shared history and the result nodes in the order they were added.
        return new GENEEFolderNode("PRISM", history, results.toArray( new MutableTreeNode[ 0 ] ));
    }

    // scales the dataset in place so that each plate's untreated median per cell line becomes 100
    private RowMajorArray2DDataset scaleToUntreated(RowMajorArray2DDataset untreatedMediansPerPlateAndCellLine) {
        // Example: a median of 250 and a value of 125 give 125 / 250 * 100 = 50, and the untreated
        // median itself maps to 100. A zero median sets the whole plate column to NaN instead of
        // dividing by zero; the medians are returned unchanged.
        float[][] array = dataset.getArray();
        for (int plateIdx = 0; plateIdx < plateNames.length; plateIdx++) { 
            Object plate = plateNames[plateIdx];
            TIntArrayList rowIndicesForPlate = plateNameToRowIndices.get(plate);
            for (int cellLineIdx = 0; cellLineIdx < dataset.getColumnCount(); cellLineIdx++) {
                float plateUntreatedMedian = untreatedMediansPerPlateAndCellLine.getValue(plateIdx, cellLineIdx);
                final int rows = rowIndicesForPlate.size();
                for (int i = 0; i < rows; i++) {
                    int index = rowIndicesForPlate.getQuick(i);
                    if (plateUntreatedMedian == 0) {
                        array[index][cellLineIdx] = Float.NaN;
                    } else {
                        array[index][cellLineIdx] = array[index][cellLineIdx] / plateUntreatedMedian * 100;
                    }
                }
            }
        }
        return untreatedMediansPerPlateAndCellLine;
    }
    
    /**
     * Pools each cell line's untreated rows across all plates from the processed dataset before
     * collapsing, sorts them as the null distribution, and records their mean and standard
     * deviation. It throws if a cell line has no untreated row. It then fills a z-score matrix for
     * every row of the collapsed dataset.
     */
    private void computeZScoreAtEachConc() {

        untreatedCellLineMeans = new float[cellLineCount];
        untreatedCellLineStdevs = new float[cellLineCount];
        nullDistributionForEachCellLine = new float[cellLineCount][];
        for (int cellLineIdx = 0; cellLineIdx < cellLineCount; cellLineIdx++) {
            TFloatArrayList nullDistributionList = new TFloatArrayList();

            for (Object plate : plateNames) {
                TIntArrayList rowIndices = plateNameToRowIndices.get(plate);
                final int rows = rowIndices.size();
                for (int i = 0; i < rows; i++) {
                    int index = rowIndices.getQuick(i);
                    if (isUntreated(dataset, concentrationMetadataNames, index)) {
                        nullDistributionList.add(dataset.getValue(index, cellLineIdx));
                    }
                }
            }

            if (nullDistributionList.size() == 0) {
                throw new RuntimeException("No untreated data points found. Please ensure your dataset has entries with concentration=0.");
            }
            nullDistributionList.sort();
            float[] nullDistributionArray = nullDistributionList.toArray();
            nullDistributionForEachCellLine[cellLineIdx] = nullDistributionArray;
            float mean = new Mean().evaluate(new ArrayFloatList(nullDistributionArray));
            float stdev = new StandardDeviation().evaluate(new ArrayFloatList(nullDistributionArray));
            untreatedCellLineMeans[cellLineIdx] = mean;
            untreatedCellLineStdevs[cellLineIdx] = stdev;
        }        
        
        
        zScoreAtEachConcentration = new RowMajorArray2DDataset("Z Scores", mergedCollapsedDataset.getRowCount(), mergedCollapsedDataset.getColumnCount());
        MetadataUtil.copy(mergedCollapsedDataset.getRowMetadata(), zScoreAtEachConcentration.getRowMetadata());
        
        for (int cellLineIdx = 0; cellLineIdx < cellLineCount; cellLineIdx++) {
            float stdev = untreatedCellLineStdevs[cellLineIdx];
            // NormalDistribution rejects a standard deviation that is not strictly positive, so a
            // zero spread is replaced by 0.001 to keep the constructor from throwing.
            if (stdev == 0) {
                stdev = 0.001f;
            }
            NormalDistribution normalDistribution = new NormalDistribution( untreatedCellLineMeans[cellLineIdx], stdev);
            
            for (int drugIdx = 0; drugIdx < mergedCollapsedDataset.getRowCount(); drugIdx++) {
                float value = mergedCollapsedDataset.getValue(drugIdx, cellLineIdx);
                // Example: an untreated mean of 100, a stdev of 10 and a collapsed value of 70
                // give (70 - 100) / 10 = -3.
                zScoreAtEachConcentration.setValue(drugIdx, cellLineIdx, (float)  ((value-normalDistribution.getMean())/normalDistribution.getStandardDeviation()));
            }
        }
    }

    /**
     * The four-argument form is used for nodes that are not processing stages, such as Background
     * and Untreated Medians, and passes null for the step list.
     */
    private ViewableGENEETreeNode createNode( List<ProjectGENEEResultTreeNode> results, Dataset datasets, String name, History history ) {
        return createNode( results, datasets, name, null, history );
    }

}
