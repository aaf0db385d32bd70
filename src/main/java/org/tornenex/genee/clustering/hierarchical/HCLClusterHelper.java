/*
 * Runs hierarchical clustering on a dataset's rows and, separately, on its columns, and keeps the
 * resulting leaf orders and dendrograms for building a reordered project. The constructor does all
 * the work, and the getters only return what it stored. Columns go through the same row-oriented
 * code by clustering a transposed view of the dataset. Each axis is either clustered within
 * metadata groups, clustered as a whole, or left alone; when left alone, its order, dendrogram and
 * group map stay null.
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
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;

public class HCLClusterHelper {

    private Dendrogram columnDendrogram = null;
    private int[] columnIndices = null;
    /**
     * Filled only when columns are clustered within metadata groups; otherwise it stays null, and
     * the same holds for the row map below.
     */
    private Map<Identifier, TIntArrayList> groupByToColumnIndices;
    private Map<Identifier, TIntArrayList> groupByToRowIndices;
    private Dataset dataset;
    private Dendrogram rowDendrogram = null;
    private int[] rowIndices = null;

    public HCLClusterHelper(Dataset dataset, DistanceFunction rowMetric, String[] groupRowsBy, LinkageMethod rowLinkageMethod, DistanceFunction columnMetric, String[] groupColumnsBy, LinkageMethod columnLinkageMethod) {
        // Convenience form: distances are computed from the metrics, and distance scaling is off
        // for both axes.
        this(dataset, (float[][]) null, (float[][]) null, rowMetric, false, groupRowsBy, rowLinkageMethod, columnMetric, false, groupColumnsBy, columnLinkageMethod);
    }

    public HCLClusterHelper(Dataset dataset, float[][] rowDistanceMatrix, float[][] columnDistanceMatrix, DistanceFunction rowMetric, boolean scaleRowDistanceToOne, String[] groupRowsBy, LinkageMethod rowLinkageMethod, DistanceFunction columnMetric, boolean scaleColumnDistanceToOne, String[] groupColumnsBy, LinkageMethod columnLinkageMethod) {
        this.dataset = dataset;
        // Grouping takes precedence when both group-by fields and a metric are given; in that
        // branch the precomputed distance matrix and the scale flag are not used.
        if (groupRowsBy != null && rowMetric != null) {
            GroupBy groupRowsObject = new GroupBy(dataset, groupRowsBy, rowMetric, rowLinkageMethod);
            rowDendrogram = groupRowsObject.groupByDendrogram;
            rowIndices = groupRowsObject.reorderedIndices;
            groupByToRowIndices = groupRowsObject.groupByToRowIndices;
        } else if (rowLinkageMethod != null) {
            HCLCluster hcl = new HCLCluster(rowDistanceMatrix != null ? rowDistanceMatrix : HCLCluster.computeDistanceMatrix(dataset, rowMetric), rowLinkageMethod, rowMetric, scaleRowDistanceToOne);
            rowIndices = hcl.getIndices();
            // The tree is serialized to ATR/GTR text in memory and parsed back, so the dendrogram
            // is built by the same reader that loads tree files; the leaf offset is 0 because
            // there is a single tree.
            StringWriter gtrWriter = new StringWriter();
            hcl.writeAtrGtr(new PrintWriter(gtrWriter));
            gtrWriter.flush();
            BufferedReader br = new BufferedReader(new StringReader(gtrWriter.getBuffer().toString()));
            try {
                rowDendrogram = new AtrGtrDendrogram(hcl.getReorderedIds(), new AtrGtrDendrogram.BufferedReaderDendrogramReader(br), 0, hcl.getDistanceFunction(), rowLinkageMethod);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (groupColumnsBy != null && columnMetric != null) {
            // Transposing makes columns look like rows, so the 'row' indices and the group map
            // returned here are column indices.
            GroupBy groupColumnsObject = new GroupBy(DatasetUtil.transposeView(dataset), groupColumnsBy, columnMetric, columnLinkageMethod);
            columnDendrogram = groupColumnsObject.groupByDendrogram;
            columnIndices = groupColumnsObject.reorderedIndices;
            groupByToColumnIndices = groupColumnsObject.groupByToRowIndices;
        } else if (columnLinkageMethod != null) {
            HCLCluster hcl = new HCLCluster(columnDistanceMatrix != null ? columnDistanceMatrix : HCLCluster.computeDistanceMatrix(DatasetUtil.transposeView(dataset), columnMetric), columnLinkageMethod, columnMetric, scaleColumnDistanceToOne);
            columnIndices = hcl.getIndices();
            StringWriter atrWriter = new StringWriter();
            hcl.writeAtrGtr(new PrintWriter(atrWriter));
            atrWriter.flush();
            BufferedReader br = new BufferedReader(new StringReader(atrWriter.getBuffer().toString()));
            try {
                columnDendrogram = new AtrGtrDendrogram(hcl.getReorderedIds(), new AtrGtrDendrogram.BufferedReaderDendrogramReader(br), 0, hcl.getDistanceFunction(), columnLinkageMethod);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int[] getColumnOrder() {
        return columnIndices;
    }

    /**
     * Builds a view of the dataset with rows and columns in clustered order, paired with the two
     * dendrograms, either of which may be null.
     */
    public Project getProject() {
        return new DefaultProject(DatasetUtil.sliceView(dataset, rowIndices, columnIndices), rowDendrogram, columnDendrogram, null);
    }
    /**
     * @return array of row indexes indicating the order in which the rows should be listed after hierarchical
     * clustering, or null if the rows were not clustered.
     */
    public int[] getRowOrder() {
        return rowIndices;
    }

    public Dendrogram getRowDendrogram() {
        return rowDendrogram;
    }

    public Dendrogram getColumnDendrogram() {
        return columnDendrogram;
    }

    public Map<Identifier, TIntArrayList> getGroupByToRowIndices() {
        return groupByToRowIndices;
    }

    public Map<Identifier, TIntArrayList> getGroupByToColumnIndices() {
        return groupByToColumnIndices;
    }
}
