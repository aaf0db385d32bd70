/*
 * Subtracts a per-plate background from every value of a dataset in place and records the
 * background it used. Before execute, the caller sets the plate-to-row map, the collapse method
 * and the trimmed-mean bounds through the setters; the map is required, since execute sizes its
 * result from it. For each plate and column, execute collapses the values of rows whose metadata
 * field value is in the given set into one background. It then subtracts that background from all
 * rows of that plate, background rows included.
 */
package org.tornenex.genee.luminex;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.list.array.TIntArrayList;

import java.util.Map;
import java.util.Set;

import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.math.stat.CollapseMethodOption;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.TroveFloatList;
import org.tornenex.genee.matrix.Vector;

/**
 * Abstract background subtract of rows grouped by plate.
 */
public abstract class AbstractPlateOperation
{
    private CollapseMethodOption collapseMethod;
    private int trimmedMeanS;
    private int trimmedMeanL;
    private Dataset dataset;
    private String metadataFieldName;
    private Set<Object> fieldValues;
    /**
     * Keys are plate names and values are the dataset row indices on that plate; its iteration
     * order fixes the row order of the dataset execute returns.
     */
    private Map<Object, TIntArrayList> plateToRowIndicesMap;
    private String operationName;

    public AbstractPlateOperation(String operationName, Dataset dataset, String metadataFieldName, Set<Object> fieldValues)
    {
        this.operationName = operationName;
        this.dataset = dataset;
        this.metadataFieldName = metadataFieldName;
        this.fieldValues = fieldValues;
    }

    /**
     * Subtracts a collapsed per-plate value from the dataset values
     * @return Dataset containing the values that were subtracted from each plate value.
     */
    public Dataset execute()
    {
        Vector vector = dataset.getRowMetadata().get(metadataFieldName);

        // Fails before anything is changed when the field is absent, and lists the available row
        // annotations.
        if(vector == null)
        {
            throw new IllegalArgumentException(metadataFieldName+" field not found for "+operationName+" operation. Annotations available are: "+ MetadataUtil.getNames(dataset.getRowMetadata()));
        }

        // One row per plate and the same columns as the input, holding the background subtracted
        // for each plate and column.
        Dataset operationDataset = new RowMajorArray2DDataset(operationName, plateToRowIndicesMap.size(), dataset.getColumnCount());
        Vector plateVector = MetadataUtil.addRowVector(operationDataset.getRowMetadata(), metadataFieldName, vector.getColumnClass());

        int plateIndex = 0;
        for(Object currentPlate : plateToRowIndicesMap.keySet())
        {
            plateVector.setValue(plateIndex, currentPlate);
            TIntArrayList rowIndices = plateToRowIndicesMap.get(currentPlate);

            // found is reset per plate, not per column, so the check below throws on the first
            // column when no row on the plate has one of the field values.
            boolean found = false;
            for(int j = 0; j < dataset.getColumnCount(); j++)
            {
                TFloatArrayList matches = new TFloatArrayList();

                int rows = rowIndices.size();

                for(int i = 0; i < rows; i++)
                {
                    int rowIndex = rowIndices.getQuick(i);
                    if(fieldValues.contains(vector.getValue(rowIndex)))
                    {
                        float value = dataset.getValue(rowIndex, j);
                        found = true;
                        // NaN background values are skipped, so a background of 10, NaN and 12
                        // collapses with MEAN to 11.
                        if(!Float.isNaN(value))
                        {
                            matches.add(value);
                        }
                    }
                }

                if(!found)
                {
                    throw new RuntimeException(metadataFieldName + " field name not found on " + currentPlate + ".  Looking for " + fieldValues);
                }

                float matchesValue = 0;
                // With no usable background values the background is 0, and the plate's values in
                // that column stay as they were.
                if(matches.size() == 0)
                {
                    matchesValue = 0;
                    System.out.println("Background is zero for plate " + currentPlate + " in column " + ToStringUtil.toString(dataset.getColumnMetadata(), j) + ".");
                }
                else if(collapseMethod == CollapseMethodOption.MEAN)
                {
                    matchesValue = FloatListStatUtils.mean(new TroveFloatList(matches));
                }
                else if(collapseMethod == CollapseMethodOption.MEDIAN)
                {
                    matchesValue = FloatListStatUtils.median(new TroveFloatList(matches));
                }
                else
                {
                    // Any method other than MEAN or MEDIAN, including an unset null method, falls
                    // through to the trimmed mean with the s and l bounds.
                    matchesValue = FloatListStatUtils.trimmedMean(new TroveFloatList(matches), trimmedMeanS, trimmedMeanL);
                }
                operationDataset.setValue(plateIndex, j, matchesValue);

                // do actual operation
                int nrows = rowIndices.size();
                for(int i = 0; i < nrows; i++)
                {
                    int index = rowIndices.getQuick(i);
                    // Continuing the example, a row at 50 becomes 39 and the background rows
                    // become -1 and 1; NaN cells stay NaN.
                    float newValue = dataset.getValue(index, j) - matchesValue;
                    dataset.setValue(index,j,newValue);
                }
            }
            plateIndex++;
        }
        return operationDataset;
    }

    protected abstract float transform(float value, float background);

    public void setCollapseMethod(CollapseMethodOption backgroundSubtractionCollapseMethod)
    {
        this.collapseMethod = backgroundSubtractionCollapseMethod;
    }

    public void setPlateToRowIndicesMap(Map<Object, TIntArrayList> plateToRowIndicesMap)
    {
        this.plateToRowIndicesMap = plateToRowIndicesMap;
    }

    public void setTrimmedMeanL(int subtractBackgroundTrimmedMeanL)
    {
        this.trimmedMeanL = subtractBackgroundTrimmedMeanL;
    }

    public void setTrimmedMeanS(int subtractBackgroundTrimmedMeanS)
    {
        this.trimmedMeanS = subtractBackgroundTrimmedMeanS;
    }

    @Override
    public String toString()
    {

        String bg = "Subtracted " + collapseMethod + " of " + metadataFieldName;
        // The s and l bounds appear only for TRIMMED_MEAN.
        if (collapseMethod == CollapseMethodOption.TRIMMED_MEAN)
        {
            bg += " s=" + trimmedMeanS + ", l=" + trimmedMeanL;
        }
        return bg;
    }
}
