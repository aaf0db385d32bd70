/*
 * Groups the rows of a Dataset by their values in the collapse-to metadata fields and writes one
 * summarized row per group into a new RowMajorArray2DDataset. execute builds the group map and, if
 * enabled, drops multi-row groups in which no pair of rows reaches minCorrelation under Pearson
 * correlation. It then summarizes each remaining group with the chosen CollapseMethodOption.
 * setMetadata walks the same map in the same order to fill the row metadata, so output rows and
 * their metadata line up. Set the dataset, fields and method through the constructor or setters
 * before calling execute.
 */
package org.tornenex.genee.math.stat;

import com.google.common.base.Objects;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.math.stat.function.Max;
import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.math.stat.function.Median;
import org.tornenex.genee.math.stat.function.Min;
import org.tornenex.genee.math.stat.function.StandardDeviation;
import org.tornenex.genee.math.stat.function.TrimmedMean;
import org.tornenex.genee.math.stat.function.bivariate.BivariateFloatListFunction;
import org.tornenex.genee.math.stat.function.bivariate.PearsonCorrelation;
import org.tornenex.genee.matrix.ArrayFloatList;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * Collapses all rows that share the same values in the collapse-to fields into a
 * single row, using the selected summarization method.
 *
 * If enabled, groups of probe sets from the same gene that do not correlate are
 * not collapsed but removed.
 */
public class CollapseDataset
{
    /**
     * Summarization used when no other method is set; MAX takes the largest value in each column
     * within a group.
     */
    private CollapseMethodOption collapseMethod = CollapseMethodOption.MAX;
    private Dataset dataset;
    private String[] collapseToFields;
    /**
     * Passed with trimmedMeanS to TrimmedMean; execute resets both to 0 whenever the method is not
     * TRIMMED_MEAN, so earlier values do not survive such a run.
     */
    private int trimmedMeanL;
    /**
     * Threshold for the correlation filter: a group is kept if at least one pair of its rows has
     * Pearson correlation greater than or equal to this value.
     */
    private float minCorrelation = .6f;
    private boolean removeNulls = true;
    private boolean removeProbeSetsWithCorrelationLessThanMinCorrelation = false;
    private int trimmedMeanS;
    /**
     * Replaced by each execute call with the group keys dropped by the correlation filter; null
     * until execute has run.
     */
    private List<Object> removeMinCorrelationSymbols; // Removed because min correlation is too low

    /**
     *  Model methods
     */
    public CollapseDataset()
    { }

    /**
     * execute reads dataset and collapseToFields, so an instance built with the no-argument
     * constructor needs setDataset and setCollapseTo first.
     */
    public CollapseDataset(Dataset dataset,
                           String[] collapseTo,
                           CollapseMethodOption collapseMethodOption)
    {
        this.dataset = dataset;
        this.collapseToFields = collapseTo;
        this.collapseMethod = collapseMethodOption;
    }

    public Dataset execute()
    {
        removeMinCorrelationSymbols = new ArrayList<>();

        int collapseDatasetRowCount = 0;
        int i;
        // Groups source rows by their collapse-to field values: each key maps to the indices of
        // the rows that share it, and the map's size after filtering fixes the output row count.
        Map<Identifier, TIntArrayList> collapseToFieldsToDatasetRowIndices = VectorUtil.createValuesToIndicesMap(
                MetadataUtil.getVectors(dataset.getRowMetadata(), collapseToFields));

        if (removeProbeSetsWithCorrelationLessThanMinCorrelation)
        {
            BivariateFloatListFunction function = new PearsonCorrelation();
            DatasetRowView list1 = new DatasetRowView(dataset);
            DatasetRowView list2 = new DatasetRowView(dataset);

            // The explicit iterator lets it.remove() drop a group from the map while the map is
            // being walked.
            for (Iterator<Identifier> it = collapseToFieldsToDatasetRowIndices.keySet().iterator(); it.hasNext(); )
            {
                Identifier collapseToValue = it.next();
                TIntArrayList indices = collapseToFieldsToDatasetRowIndices.get(collapseToValue);
                boolean passed = false;

                int length = indices.size();
                // Each row i is tested against every earlier row j < i, so each unordered pair is
                // checked once, and the outer loop stops as soon as one pair passes. Example: rows
                // A, B and C are compared as B-A, then C-A, then C-B.
                for (i = 0; i < length && !passed; i++)
                {
                    int index = indices.getQuick(i);
                    list1.setIndex(index);

                    for (int j = 0; j < i; j++)
                    {
                        int index2 = indices.getQuick(j);
                        list2.setIndex(index2);
                        float corr = function.evaluate(list1, list2);

                        if (corr >= minCorrelation)
                        {
                            passed = true;
                            break;
                        }
                    }
                }
                // A single-row group never enters the inner loop, so passed stays false; the size
                // check keeps such groups.
                if (indices.size() > 1 && !passed)
                {
                    removeMinCorrelationSymbols.add(collapseToValue);
                    it.remove();
                }
            }
        }

        int columns = 0;
        int column = 0;
        Dataset collapsedDataset;
        columns = dataset.getColumnCount();
        // Sized from the map after filtering, so removed groups take no output row.
        collapsedDataset = new RowMajorArray2DDataset("Collapsed", collapseToFieldsToDatasetRowIndices.size(), columns);
        collapseDatasetRowCount = 0;

        if (collapseMethod != CollapseMethodOption.TRIMMED_MEAN)
        {
            trimmedMeanS = 0;
            trimmedMeanL = 0;
        }

        // Output row collapseDatasetRowCount is the group's position in this iteration;
        // setMetadata relies on iterating the same map in the same order.
        for (Iterator<Identifier> it = collapseToFieldsToDatasetRowIndices.keySet().iterator();it.hasNext();)
        {
            Identifier collapseToValue = it.next();
 
            TIntArrayList rowIndices = collapseToFieldsToDatasetRowIndices.get(collapseToValue);
            int nrows = rowIndices.size();

            // A single-row group is copied unchanged, whatever the method.
            if (nrows == 1)
            {
                int index = rowIndices.getQuick(0);

                for (column = 0; column < columns; column++)
                {
                    collapsedDataset.setValue(collapseDatasetRowCount, column, dataset.getValue(index, column));
                }
            } else if (collapseMethod == CollapseMethodOption.MEDIAN_POLISH)
            {
                // The group is copied into a fresh array because medianPolish changes the dataset
                // it is given.
                float[][] array = new float[nrows][columns];

                for (i = 0; i < nrows; i++)
                {
                    int index = rowIndices.getQuick(i);

                    for (column = 0; column < columns; column++)
                    {
                        float value = dataset.getValue(index, column);
                        array[i][column] = value;
                    }
                }

                // Returns the overall effect plus each column effect, one value per column.
                float[] r = MedianPolish.medianPolish(new RowMajorArray2DDataset("", array));
                for (int j = 0; j < columns; j++)
                {
                    collapsedDataset.setValue(collapseDatasetRowCount, j, r[j]); // column
                }
            } else if (collapseMethod == CollapseMethodOption.MAX_AVERAGE_PROBE || collapseMethod == CollapseMethodOption.MAX_MEDIAN_PROBE)
            {
                // Keeps the single row whose mean or median across all columns is largest and
                // copies it whole. Example: row means of 2, 5 and 5 choose the first row with 5,
                // since only a strictly greater value replaces max.
                FloatListFunction stat = (collapseMethod == CollapseMethodOption.MAX_AVERAGE_PROBE)
                        ? new Mean()
                        : new Median();
                float[] array = new float[columns];
                ArrayFloatList list = new ArrayFloatList(array);
                int probeIndex = -1;
                float max = -Float.MAX_VALUE;

                for (i = 0; i < nrows; i++)
                {
                    int index = rowIndices.getQuick(i);

                    for (column = 0; column < columns; column++)
                    {
                        float d = dataset.getValue(index, column);
                        array[column] = d;
                    }

                    float meanOrMedian = stat.evaluate(list);
                    if (meanOrMedian > max)
                    {
                        max = meanOrMedian;
                        probeIndex = index;
                    }
                }

                for (column = 0; column < columns; column++)
                {
                    collapsedDataset.setValue(collapseDatasetRowCount, column, dataset.getValue(probeIndex, column));
                }

                // needed to reduce rowIndices from multiple values to one value
                rowIndices.clear();
                // setMetadata then reads metadata from the chosen row alone, so this group's
                // non-key fields always count as matching.
                rowIndices.add(probeIndex);
            } else
            {
                FloatListFunction function;
                if (collapseMethod == CollapseMethodOption.MEAN)
                {
                    function = new Mean();
                } else if (collapseMethod == CollapseMethodOption.MEDIAN)
                {
                    function = new Median();
                } else if (collapseMethod == CollapseMethodOption.MAX)
                {
                    function = new Max();
                } else if (collapseMethod == CollapseMethodOption.MIN)
                {
                    function = new Min();
                } else if (collapseMethod == CollapseMethodOption.TRIMMED_MEAN)
                {
                    function = new TrimmedMean(trimmedMeanS, trimmedMeanL);
                } else if (collapseMethod == CollapseMethodOption.STANDARD_DEVIATION)
                {
                    function = new StandardDeviation();
                } else
                {
                    // Reached only when collapseMethod matches no option, for example when it is
                    // null.
                    throw new RuntimeException();
                }
                // One buffer is refilled with a column's values across the group's rows, and
                // function is evaluated once per column. Example: MEAN over the values 1, 2 and 6
                // writes 3.
                float[] array = new float[nrows];
                ArrayFloatList list = new ArrayFloatList(array);

                for (column = 0; column < columns; column++)
                {
                    for (i = 0; i < nrows; i++)
                    {
                        int index = rowIndices.getQuick(i);
                        float d = dataset.getValue(index, column);
                        array[i] = d;
                    }

                    float value = function.evaluate(list);
                    collapsedDataset.setValue(collapseDatasetRowCount, column, value);
                }
            }
            collapseDatasetRowCount++;
        }

        // Column metadata is copied over because the column count is unchanged.
        MetadataUtil.copy(dataset.getColumnMetadata(), collapsedDataset.getColumnMetadata());
        setMetadata(dataset.getRowMetadata(), collapsedDataset.getRowMetadata(),
                collapseToFields, collapseToFieldsToDatasetRowIndices);
        return collapsedDataset;
    }

    /**
     * Fills collapsedMetadata with one row per map entry, in map iteration order, from
     * sourceMetadata. Collapse-to fields take the value of the group's first row. Any other field
     * keeps its value only if, in every group, all rows agree on it; otherwise it is dropped from
     * the output for all rows, including rows already filled.
     */
    public static void setMetadata(MetadataModel sourceMetadata,
                                   MetadataModel collapsedMetadata,
                                   String[] collapseToFields,
                                   Map<Identifier, TIntArrayList> collapseToFieldsToDatasetRowIndices)
    {
        int i;
        // Every source vector is first recreated with its name, class and properties, so all
        // fields start out present.
        for (i = 0; i < sourceMetadata.getMetadataCount(); i++)
        {
            Vector v = sourceMetadata.get(i);
            Vector dest = collapsedMetadata.add(v.getName(), v.getColumnClass());
            VectorUtil.copyProperties(v, dest);
        }

        int collapseDatasetRowIndex = 0;
        Set<String> collapseToFieldsSet = new HashSet<String>(Arrays.asList(collapseToFields));
        // Holds the field names before any removal and is kept in step with collapsedMetadata as
        // fields are dropped.
        List<String> allFields = new ArrayList<String>(MetadataUtil.getNames(collapsedMetadata));
        for (Iterator it = collapseToFieldsToDatasetRowIndices.keySet().iterator();
                it.hasNext();)
        {
            Object collapseToValue = (Identifier)it.next();
            TIntArrayList indices = collapseToFieldsToDatasetRowIndices.get(collapseToValue);

            int nfields = allFields.size();
            for (i = 0; i < nfields; i++)
            {
                String field = allFields.get(i);
                // Index 0 of the group supplies the value; for MAX_AVERAGE_PROBE and
                // MAX_MEDIAN_PROBE groups that index is the chosen row alone.
                int index0 = indices.getQuick(0);
                Vector sourceVector = sourceMetadata.get(field);
                Object value = sourceVector.getValue(index0);
                int collapsedIdx = collapsedMetadata.getColumnIndex(field);
                if (collapsedIdx != -1)
                {
                    if (!collapseToFieldsSet.contains(sourceVector.getName()))
                    {
                        int n, nindices;
                        boolean same = true;
                        for (n = 0, nindices = indices.size(); n < nindices; n++)
                        {
                            Object testValue = sourceVector.getValue(indices.getQuick(n));
                            // Objects.equal treats two nulls as equal and a null beside a non-null
                            // as different.
                            if (!Objects.equal(value, testValue))
                            {
                                same = false;
                                break;
                            }
                        }
                        if (same)
                        {
                            collapsedMetadata.get(collapsedIdx).setValue(collapseDatasetRowIndex, value);
                        } else
                        {
                            // Remove columns that do not match
                            collapsedMetadata.remove(collapsedIdx);
                            // Removing the name from allFields and stepping i and nfields back
                            // keeps the next field from being skipped. Example: removing field 2
                            // of 5 moves the old field 3 into slot 2, which the i-- makes the loop
                            // visit next.
                            allFields.remove(i);
                            i--;
                            nfields--;
                        }
                    } else
                    {
                        collapsedMetadata.get(collapsedIdx).setValue( collapseDatasetRowIndex, value);
                    }
                }
            }
            collapseDatasetRowIndex++;
        }
        if (collapsedMetadata.getMetadataCount() == 0)
        {
            // no metadata left: add a generated Id column numbered from 1
            Vector ids = MetadataUtil.addRowVector(collapsedMetadata, "Id", String.class);
            int size = ids.size();
            for (i = 0; i < size; i++)
            {
                // Example: three output rows get the Id values "1", "2" and "3".
                ids.setValue(i, "" + (i+1));
            }
        }
    }

    /**
     * Accessor methods
     */
    public CollapseMethodOption getCollapseMethod()
    {
        return collapseMethod;
    }

    public float getMinCorrelation()
    {
        return minCorrelation;
    }

    /**
     * Returns the list itself, not a copy; execute replaces it at the start of each run.
     */
    public List<Object> getRemoveMinCorrelationSymbols()
    {
        return removeMinCorrelationSymbols;
    }

    public boolean isRemoveNulls()
    {
        return removeNulls;
    }

    public boolean isRemoveProbeSetsWithCorrelationLessThanMinCorrelation()
    {
        return removeProbeSetsWithCorrelationLessThanMinCorrelation;
    }

    public void setCollapseMethod(CollapseMethodOption collapseMethod)
    {
        this.collapseMethod = collapseMethod;
    }

    public void setCollapseTo(String[] collapseTo)
    {
        this.collapseToFields = collapseTo;
    }

    public void setDataset(Dataset dataset)
    {
        this.dataset = dataset;
    }

    public void setMinCorrelation(float minCorrelation)
    {
        this.minCorrelation = minCorrelation;
    }

    public void setRemoveNulls(boolean removeNulls)
    {
        this.removeNulls = removeNulls;
    }

    public void setRemoveProbeSetsWithCorrelationLessThanMinCorrelation(boolean removeProbeSetsWithCorrelationLessThanMinCorrelation)
    {
        this.removeProbeSetsWithCorrelationLessThanMinCorrelation = removeProbeSetsWithCorrelationLessThanMinCorrelation;
    }

    /**
     * Sets both values passed to TrimmedMean; they take effect only when the method is
     * TRIMMED_MEAN.
     */
    public void setTrimmedMean(int s, int l)
    {
        this.trimmedMeanS = s;
        this.trimmedMeanL = l;
    }

    public void setTrimmedMeanL(int l)
    {
        this.trimmedMeanL = l;
    }

    public void setTrimmedMeanS(int s)
    {
        this.trimmedMeanS = s;
    }
}
