/*
 * Runs a hypergeometric enrichment test between query gene sets built from the current dataset and
 * reference gene sets read from a GMT/GMX file. Rows are grouped by the set annotation into query
 * sets, and each set's members are those rows' identifier annotation values. Both collections are
 * size-filtered, then one side's members are limited to a background formed from the other side.
 * Each query/reference pair gets a p-value in a matrix with queries as rows and references as
 * columns, and columns with no p-value at or below the threshold are dropped before the matrix is
 * shown as a heat map.
 */
package org.tornenex.genee.gui.actions;

import com.google.common.collect.Sets;

import gnu.trove.list.array.TIntArrayList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.MutableTreeNode;

import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.FileInputParameter;
import org.tornenex.genee.gui.parameters.FloatInputParameter;
import org.tornenex.genee.gui.parameters.IntegerInputParameter;
import org.tornenex.genee.gui.parameters.MetadataComboBoxInputParameter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.geneset.GeneSet;
import org.tornenex.genee.io.matrix.geneset.GeneSetIO;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.matrix.geneset.DefaultGeneSet;

/**
 * The constructor registers the inputs, beforeWindowShown fills the annotation choices from the
 * open project, and execute does all of the computation.
 */
public class HypergeometricAction extends AbstractInputAction {
    /**
     * Each label doubles as the key execute uses to read the entered value; QUERY_SETS and
     * REFERENCE_SETS are also the two choices of the restrict combo box and are compared with
     * equals.
     */
    private static final String QUERY_SETS = "Query sets";
    private static final String REFERENCE_SETS = "Reference sets";
    private static final String REFERENCE_DATABASE = "Reference GMT/GMX database";
    private static final String SET_ANNOTATION = "Query set annotation";
    private static final String ID_ANNOTATION = "Query identifier annotation";
    private static final String RESTRICT_IDS = "Restrict identifiers to";
    private static final String MIN_SET_SIZE = "Minimum set size to include";
    private static final String MAX_SET_SIZE = "Maximum set size to include";
    private static final String P_VALUE = "Include sets with at least one p-value <=";

    public HypergeometricAction() {
        super("Hypergeometric Test");
        addParameter(REFERENCE_DATABASE, new FileInputParameter(FileInputParameter.OPEN_FILE),true);
        addParameter(SET_ANNOTATION, new MetadataComboBoxInputParameter(true),true);
        addParameter(ID_ANNOTATION, new MetadataComboBoxInputParameter(true),true);
        addParameter(RESTRICT_IDS, new ComboBoxParameter(new String[] {QUERY_SETS,REFERENCE_SETS},0),true);
        addParameter(MIN_SET_SIZE, new IntegerInputParameter(3),true);
        addParameter(MAX_SET_SIZE, new IntegerInputParameter(1000),true);
        addParameter(P_VALUE, new FloatInputParameter(0.1f),true);
    }

    @Override
    public boolean beforeWindowShown() {
        // The annotation combo boxes are filled from the current project each time the dialog is
        // about to open, so they list that project's metadata; returning true lets the dialog
        // open.
        getInputPanelBuilder().getInputParameter(ID_ANNOTATION).init(Application.getProject());
        getInputPanelBuilder().getInputParameter(SET_ANNOTATION).init(Application.getProject());
        return true;
    }

    @Override
    protected MutableTreeNode execute(Map<String,Object> inputMap, ProgressNotifier status) throws Exception {
        String idAnnotationName = (String)inputMap.get(ID_ANNOTATION);
        String setAnnotationName = (String)inputMap.get(SET_ANNOTATION);

        // Get a mapping of values in the set annotation vector to their corresponding vector indices.
        // We will use these indices to create gene sets
        Dataset dataset = (Dataset)inputMap.get("dataset");
        Map<Object, TIntArrayList> setValueToRowIndices = VectorUtil.createValueToIndicesMap(dataset.getRowMetadata().get(setAnnotationName));

        // Read in the reference sets
        File[] file = (File[])inputMap.get(REFERENCE_DATABASE);
        // Only the first selected file is read, even if the file parameter yields several.
        List<GeneSet> referenceSets = GeneSetIO.readGeneSetMatrix(file[0]).getGeneSets();

        // Create the query sets
        Vector queryIdVector = dataset.getRowMetadata().get(idAnnotationName);
        List<GeneSet> querySets = new ArrayList<GeneSet>();
        // Each distinct set-annotation value becomes one query set named by its formatted value;
        // identifiers go into a HashSet, so a repeated identifier within a group counts once.
        // Example: rows with set values A, A, B and ids x, x, y give A = {x} and B = {y}.
        for (Object value : setValueToRowIndices.keySet()) {
            TIntArrayList rowIndices = setValueToRowIndices.get(value);
            Set<String> ids = new HashSet<String>();
            int size = rowIndices.size();
            for (int i = 0; i < size; i++) {
                ids.add(Formatter.toString(queryIdVector.getValue(rowIndices.get(i))));
            }
            GeneSet set = new DefaultGeneSet(Formatter.toString(value), ids);
            querySets.add(set);
        }

        // Remove the sets that do not have the desired number of members
        int minSize = (Integer)inputMap.get(MIN_SET_SIZE);
        int maxSize = (Integer)inputMap.get(MAX_SET_SIZE);
        // One loop applies the same inclusive bounds to both lists, removing through each
        // iterator; with the defaults 3 and 1000, a set of exactly 3 or 1000 members is kept,
        // while a set of 2 is dropped.
        Iterator<GeneSet>[] iterators = new Iterator[] {querySets.iterator(),referenceSets.iterator()};
        for (Iterator<GeneSet> it : iterators) {
            while (it.hasNext()) {
                GeneSet set = it.next();
                int size = set.size();
                if (size < minSize || size > maxSize) {
                    it.remove();
                }
            }
        }

        // Get the identifiers which will be in the background set
        String restrictIds = (String)inputMap.get(RESTRICT_IDS);
        // The two lists take complementary roles: with "Query sets" the background is the union of
        // the filtered query sets and the reference sets are trimmed to it; with "Reference sets"
        // the roles swap. Example: a query union {a,b,c} and a reference set {b,d} leave that
        // reference set with only b.
        List<GeneSet> filterTo = QUERY_SETS.equals(restrictIds) ? querySets : referenceSets;
        List<GeneSet> filter = !QUERY_SETS.equals(restrictIds) ? querySets : referenceSets;
        Set<String> background = new HashSet<String>();
        for (GeneSet set : filterTo) {
            background.addAll(set.getMembers());
        }

        // Remove the identifiers from the other sets that are not in the background set
        for (GeneSet set : filter) {
            Set<String> members = set.getMembers();
            for (Iterator<String> it = members.iterator();it.hasNext();) {
                String id = it.next();
                if (!background.contains(id)) {
                    it.remove();
                }
            }
        }

        // Create the matrix
        Dataset queryDatabase = new RowMajorArray2DDataset(dataset.getName(), querySets.size(), referenceSets.size());

        // Setup the column vector
        Vector geneSetDatabaseVector = MetadataUtil.addRowVector(queryDatabase.getColumnMetadata(), "Reference", GeneSet.class);
        for (int j = 0, ncols = queryDatabase.getColumnCount();j<ncols;j++) {
            geneSetDatabaseVector.setValue(j, referenceSets.get(j));
        }

        // Setup the row vector
        Vector queryGeneSetVector = MetadataUtil.addRowVector(queryDatabase.getRowMetadata(), "Query", GeneSet.class);
        for (int i = 0, nrows = queryDatabase.getRowCount();i<nrows;i++) {
            queryGeneSetVector.setValue(i, querySets.get(i));
        }

        // Setup the parameters for the hypergeometric test
        int backgroundSize = background.size();

        // Compute the p-values
        for (int i = 0, nrows = queryDatabase.getRowCount();i<nrows;i++) {
            Set<String> query = ((GeneSet)queryGeneSetVector.getValue(i)).getMembers();
            for (int j = 0, ncols = queryDatabase.getColumnCount();j<ncols;j++) {
                Set<String> database = ((GeneSet)geneSetDatabaseVector.getValue(j)).getMembers();
                // Arguments follow Commons Math order: the population is the background size, the
                // successes are the reference set size, and the sample is the query set size. For
                // a background of 100, a reference set of 10 and a query of 5 with 2 shared ids,
                // the cell holds P(X >= 2). The constructor throws if the background is empty or
                // if either set is larger than it.
                HypergeometricDistribution dist = new HypergeometricDistribution(backgroundSize,database.size(),query.size());
                // The value is the upper tail P(X >= overlap) of the distribution, so every cell
                // lies between 0 and 1 and a large overlap gives a small p-value.
                float p = (float)dist.upperCumulativeProbability(Sets.intersection(query, database).size());
                queryDatabase.setValue(i,j,p);
            }
        }

        // Threshold for keeping columns; the comparison below is inclusive.
        float p = (Float)inputMap.get(P_VALUE);

        // Get the list of columns to include. A column is included if at least one p-value is less than or equal to p
        TIntArrayList columnIndices = new TIntArrayList();
        // Only columns are filtered, and every query row stays. With p = 0.1, a column holding 0.3
        // and 0.1 is kept because 0.1 <= 0.1, while a column holding 0.3 and 0.2 is dropped.
        for (int j = 0, ncols = queryDatabase.getColumnCount();j<ncols;j++) {
            boolean include = false;
            for (int i = 0, nrows = queryDatabase.getRowCount();i<nrows;i++) {
                if (queryDatabase.getValue(i,j)<=p) {
                    include = true;
                    break;
                }
            }
            if (include) {
                columnIndices.add(j);
            }
        }

        // Build the result
        History history = getHistory(inputMap);
        // The result wraps a slice view of the p-value matrix whose columns are the kept indices.
        Project newProject = new DefaultProject(DatasetUtil.sliceView(queryDatabase, null, columnIndices.toArray()));
        ProjectGENEEResultTreeNode resultNode = new ProjectGENEEResultTreeNode(newProject,history);
        HeatMapPanel hm = (HeatMapPanel)resultNode.getDisplayInfo().getComponent();
        // The colour scale is pinned to 1.0 at the top and 0.0 at the bottom, the full range a
        // probability can take.
        hm.getColorScheme().setGlobalMaxMode(2,1.0f);
        hm.getColorScheme().setGlobalMinMode(2,0.0f);

        // The result node is wrapped in a folder named by the "Operation" entry, sharing the same
        // history.
        return new GENEEFolderNode((String)inputMap.get("Operation"), history, resultNode);
    }
} //end class HypergeometricAction
