/*
 * Clusters rows separately within each group of rows that share values in the named row-metadata
 * fields, then joins the results. For each group key it clusters a sliced view of that group's
 * rows and maps the group-local order back to dataset row indices, so reorderedIndices lists one
 * group after another. Each group's tree is written as ATR/GTR text and read back as a dendrogram
 * shifted by rowIndexOffset, the number of rows placed before it, and all trees go into one
 * DendrogramList; a single-row group becomes a one-node root instead.
 */
package org.tornenex.genee.clustering.hierarchical;

import gnu.trove.list.array.TIntArrayList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import org.tornenex.genee.clustering.hierarchical.algorithm.HCLCluster;
import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

class GroupBy {
    int[] reorderedIndices;
    DendrogramList groupByDendrogram;
    Map<Identifier, TIntArrayList> groupByToRowIndices;

    GroupBy(Dataset dataset, String[] groupBy, DistanceFunction metric, LinkageMethod linkageMethod) {
        MetadataModel model = dataset.getRowMetadata();
        Vector[] vectors = new Vector[groupBy.length];
        for (int j = 0; j < vectors.length; j++) {
            vectors[j] = model.get(groupBy[j]);
        }
        // Each key's list holds original dataset row indices; groups are handled in this map's key
        // iteration order, which fixes the order of groups in the result.
        groupByToRowIndices = VectorUtil.createValuesToIndicesMap(vectors);
        groupByDendrogram = new DendrogramList(metric, linkageMethod);
        TIntArrayList reorderedIndicesList = new TIntArrayList();
        int rowIndexOffset = 0;
        for (Object group : groupByToRowIndices.keySet()) {
            TIntArrayList originalRowIndicesForGroup = groupByToRowIndices.get(group);
            Dataset groupDataset = DatasetUtil.sliceView(dataset, originalRowIndicesForGroup.toArray(), null);
            if (groupDataset.getRowCount() > 1) {
                // The override appends the group key and an X to every generated node id, so ids
                // from different groups do not collide inside the shared dendrogram list.
                HCLCluster hcl = new HCLCluster(groupDataset, linkageMethod, metric) {
                    @Override
                    protected String makeID(String name, int i) {
                        return name + i + group + "X";
                    }
                };
                int[] reorderedGroupIndices = hcl.getIndices();
                int rows = groupDataset.getRowCount();
                for (int i = 0; i < rows; i++) {
                    // Translates a group-local position back to a dataset row; for example, group
                    // rows [0,3,4] with local order [2,0,1] append 4, 0, 3.
                    int originalIndex = originalRowIndicesForGroup.get(reorderedGroupIndices[i]);
                    reorderedIndicesList.add(originalIndex);
                }
                StringWriter gtrWriter = new StringWriter();
                hcl.writeAtrGtr(new PrintWriter(gtrWriter));
                gtrWriter.flush();
                try {
                    // The offset makes this group's leaf indices continue after earlier groups;
                    // after a first group of 3 rows, the next group starts at 3.
                    AtrGtrDendrogram gtrReader = new AtrGtrDendrogram(hcl.getReorderedIds(), new AtrGtrDendrogram.BufferedReaderDendrogramReader(new BufferedReader(new StringReader(gtrWriter.getBuffer().toString()))), rowIndexOffset, hcl.getDistanceFunction(), linkageMethod);
                    groupByDendrogram.add(gtrReader);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // A lone row cannot be clustered, so it becomes a root leaf named after the group
                // key, at distance 0 and with index equal to the current offset.
                Node dummyNode = new Node(String.valueOf(group));
                dummyNode.setDistance(0.0f);
                reorderedIndicesList.add(originalRowIndicesForGroup.get(0));
                dummyNode.setIndex(rowIndexOffset);
                groupByDendrogram.addRoot(dummyNode);
            }
            rowIndexOffset += groupDataset.getRowCount();
        }
        reorderedIndices = reorderedIndicesList.toArray();
    }
}
