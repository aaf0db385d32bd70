package org.tornenex.genee.luminex;

import gnu.trove.list.array.TIntArrayList;

import java.util.List;
import java.util.Map;

import org.tornenex.genee.heatmap.DefaultToolTipProvider;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

/**
 * Customized tool tip returns a visual representation of the analysis steps applied to the data
 * The Step column identifies the state of the data after each analysis step, starting with original data
 * Each column represents data from a single replicate
 */
public class CollapsedToolTipProvider extends DefaultToolTipProvider
{
    private List<RowMajorArray2DDataset> datasetProcessingSteps;
    private Map<Identifier, TIntArrayList> replicateMap;
    private String collapseToFields[];

    /**
     * Row indices in replicateMap address rows of each step dataset, not rows of the sorted,
     * filtered dataset the tooltip is asked about.
     */
    public CollapsedToolTipProvider(List<RowMajorArray2DDataset> datasetProcessingSteps, Map<Identifier, TIntArrayList> replicateMap, String collapseToFields[])
    {
        this.datasetProcessingSteps = datasetProcessingSteps;
        this.replicateMap = replicateMap;
        this.collapseToFields = collapseToFields;
    }

    /**
     * Appends a table with one row per processing step and one column per replicate.
     * Negative values are shown in red.
     *
     * @param sortedFilteredDataset
     * @param oldrow
     * @param oldcolumn
     * @param buf
     */
    @Override
    protected void update(Dataset sortedFilteredDataset, int oldrow, int oldcolumn, StringBuilder buf)
    {
        // The key is built from the hovered row's collapse fields in collapseToFields order. Each
        // field must exist in the row metadata, and the key must match one in replicateMap, or
        // building the table throws.
        Object array[] = new Object[collapseToFields.length];
        for(int i = 0; i < collapseToFields.length; i++)
        {
            array[i] = sortedFilteredDataset.getRowMetadata().get(collapseToFields[i]).getValue(oldrow);
        }
        TIntArrayList rowIndices = replicateMap.get(new Identifier<>(array));
        buf.append("<br><table border=1><th>Step<th colspan="+rowIndices.size()+">Values");

        for(int i = 0; i < datasetProcessingSteps.size(); i++)
        {
            Dataset previousDataset = datasetProcessingSteps.get(i);
            buf.append("<tr><td>");
            // The first step is always labelled original data, whatever its name; steps are
            // numbered from 1.
            String name = i == 0 ? "Original data" : previousDataset.getName();
            buf.append((i+1)+ ". "+name);

            for(int j = 0; j < rowIndices.size(); j++)
            {
                buf.append("<td>");
                int index = rowIndices.getQuick(j);
                // oldcolumn is used unchanged, so the step datasets must share the displayed
                // column order. NaN is not below zero, so it is never shown in red.
                if(previousDataset.getValue(index, oldcolumn) < 0)
                {
                    buf.append("<font color=red>");
                    buf.append(Formatter.format(previousDataset.getValue(index, oldcolumn)));
                    buf.append("</font>");
                } else {
                    buf.append(Formatter.format(previousDataset.getValue(index, oldcolumn)));
                }
            }
        }

        buf.append("</table>");
    }
}
