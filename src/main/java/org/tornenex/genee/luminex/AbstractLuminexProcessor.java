/*
 * Holds the shared configuration and dataset state for Luminex processing and turns processed
 * datasets into result tree nodes. The setters depend on each other's state, so they need an
 * order: setProject stores the dataset, then setMetadataNames builds the plate-to-row map from it,
 * then setBackgroundSubtract passes both to a SubtractBackground operation. createNode copies a
 * dataset into a new project, sorts its rows by plate and then by concentration, and appends the
 * node to the caller's result list.
 */
package org.tornenex.genee.luminex;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.math.stat.CollapseMethodOption;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public abstract class AbstractLuminexProcessor
{
    protected boolean subtractBackground;
    protected CollapseMethodOption collapseReplicatesMethod;
    protected int collapseReplicatesTrimmedMeanS;
    protected int collapseReplicatesTrimmedMeanL;
    /**
     * Replicate field names default to the single concentration field until
     * setCollapseReplicatesMethod replaces the array.
     */
    protected String[] namesForReplicates = {"concentration"};
    protected Object[] plateNames;
    protected String[] concentrationMetadataNames;
    protected String plateMetadataName;
    protected AbstractPlateOperation subtractBackgroundFunction;
    protected RowMajorArray2DDataset dataset;
    /**
     * Built by setMetadataNames; the same map instance is passed to the background operation, so
     * both group rows by plate the same way.
     */
    protected Map<Object, TIntArrayList> plateNameToRowIndices;
    /**
     * Sort dataset.  Sort by plate name, then concentration
     */
    protected void sort(Project project)
    {
        Dataset dataset = project.getSortedFilteredDataset();

        // Without the plate column no sort order is set at all.
        if(dataset.getRowMetadata().getColumnIndex(plateMetadataName) != -1)
        {
            List<ProjectSortKey> sortKeys = new ArrayList<>();
            sortKeys.add(new SortKeys.VectorSortKey(plateMetadataName, SortOrder.ASCENDING, true));// sort by plate

            for(String key : concentrationMetadataNames)
            {
                // A missing concentration field abandons the whole sort, including the plate key
                // already added, so the project keeps its current row order; with plate field
                // "plate" and concentration fields {"conc"} the keys become plate ascending, then
                // conc ascending.
                if(dataset.getRowMetadata().getColumnIndex(key) == -1)
                {
                    // Bins for this concentration field were not found so don't even attempt to sort
                    return;
                }

                sortKeys.add(new SortKeys.VectorSortKey(key, SortOrder.ASCENDING, true));
            }
            project.setRowSortOrder(sortKeys);
        }
    }

    /**
     * Create new GUI node for the specified dataset
     * @param results
     * @param source
     * @param name
     * @param datasetProcessingSteps
     * @param history
     * @return
     */
    protected ProjectGENEEResultTreeNode createNode(List<ProjectGENEEResultTreeNode> results, Dataset source, String name, ArrayList<RowMajorArray2DDataset> datasetProcessingSteps, History history)
    {
        RowMajorArray2DDataset copy = DatasetUtil.deepCopy(source);
        copy.setName(name);
        DefaultProject project = new DefaultProject(copy);

        // Sorting happens before the node is built, so the node opens with rows grouped by plate
        // and ordered by concentration.
        sort(project);

        ProjectGENEEResultTreeNode node = new ProjectGENEEResultTreeNode(project, history);
        // Only a node named exactly "Collapsed" opens automatically; the match is case-sensitive.
        node.setAutoOpen("Collapsed".equals(name));

        results.add(node);
        return node;
    }

    // Use of keyword "protected" here indicates that this constructor
    // should only be called by subclasses.
    protected AbstractLuminexProcessor()
    {
    }
    /**
     * Tell the importer we are subtracting background.
     *
     * @param backgroundSubtractFieldName Name of the field used to identify rows
     *                                    of the dataset that are for calculating background.
     *
     */
    public void setBackgroundSubtract(
            boolean subtractBackgroud,
            String backgroundSubtractFieldName,
            Object backgroundSubtractFieldValue,
            CollapseMethodOption backgroundSubtractionCollapseMethod,
            int subtractBackgroundTrimmedMeanS,
            int subtractBackgroundTrimmedMeanL
    )
    {
        subtractBackground = subtractBackgroud;
        if(subtractBackground)
        {
            // Uses the dataset from setProject and the plate map from setMetadataNames as they are
            // at this moment, so both must be set first; a later setProject does not reach this
            // operation.
            subtractBackgroundFunction = new SubtractBackground(dataset, backgroundSubtractFieldName, backgroundSubtractFieldValue);
            subtractBackgroundFunction.setPlateToRowIndicesMap(plateNameToRowIndices);
            subtractBackgroundFunction.setCollapseMethod(backgroundSubtractionCollapseMethod);
            subtractBackgroundFunction.setTrimmedMeanL(subtractBackgroundTrimmedMeanL);
            subtractBackgroundFunction.setTrimmedMeanS(subtractBackgroundTrimmedMeanS);
        }
    }

    public void setCollapseReplicatesMethod(CollapseMethodOption collapseReplicatesMethod, int trimmedMeanS, int trimmedMeanL, String namesForReplicates[])
    {
        this.collapseReplicatesMethod = collapseReplicatesMethod;
        this.collapseReplicatesTrimmedMeanS = trimmedMeanS;
        this.collapseReplicatesTrimmedMeanL = trimmedMeanL;
        this.namesForReplicates = namesForReplicates;
    }

    public void setMetadataNames(String concentrationMetadataNames[], String plateMetadataName)
    {
        this.concentrationMetadataNames = concentrationMetadataNames;
        // A null plate field name is replaced by an empty string after a warning, so the map below
        // is still built.
        if(plateMetadataName == null)
        {
            System.err.println("Warning: plate field name is null");
            plateMetadataName = "";
        }
        this.plateMetadataName = plateMetadataName;
        // Rebuilt on every call from the current dataset, so setProject must have run first.
        plateNameToRowIndices = LuminexImporter.createPlateNameToRowIndices(plateMetadataName, dataset);
        // plateNames follows the map's key iteration order.
        this.plateNames = plateNameToRowIndices.keySet().toArray(new Object[0]);
    }

    public void setProject(Project project)
    {
        // Later setters read this field, so this must be called before setMetadataNames and
        // setBackgroundSubtract.
        this.dataset = DatasetUtil.deepCopy(project.getOriginalDataset());
    }

}
