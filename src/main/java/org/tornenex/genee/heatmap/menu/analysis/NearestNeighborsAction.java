/*
 * Ranks every row of a dataset by a chosen similarity or distance to one reference profile and
 * opens the ranked result as a new project. The reference comes from the selected rows, the
 * selected columns (handled by transposing so columns act as rows), or a numeric column
 * annotation. beforeWindowShown refills the annotation choices. customizeMap captures the current
 * selection into the parameter map as "selected.dataset". execute reads only that map to build the
 * reference, run MarkerSelection, and attach a descending sort and an optional rank filter. A
 * radio-button listener enables the annotation and collapse-method fields only for the mode that
 * uses each.
 */
package org.tornenex.genee.heatmap.menu.analysis;

import gnu.trove.list.array.TFloatArrayList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.filter.CombinedFilter;
import org.tornenex.genee.filter.Filters;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.actions.MarkerSelectionAction;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.IntegerInputParameter;
import org.tornenex.genee.gui.parameters.RadioButtonParameter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.marker.MarkerSelection;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.math.stat.function.Median;
import org.tornenex.genee.math.stat.function.bivariate.BivariateFloatListFunction;
import org.tornenex.genee.math.stat.function.bivariate.CityBlock;
import org.tornenex.genee.math.stat.function.bivariate.CosineSimilarity;
import org.tornenex.genee.math.stat.function.bivariate.EuclideanDistance;
import org.tornenex.genee.math.stat.function.bivariate.KendallsTau;
import org.tornenex.genee.math.stat.function.bivariate.OneMinusPearsonCorrelation;
import org.tornenex.genee.math.stat.function.bivariate.PearsonCorrelation;
import org.tornenex.genee.math.stat.function.bivariate.SpearmanCorrelation;
import org.tornenex.genee.math.stat.function.bivariate.SpearmanDistance;
import org.tornenex.genee.matrix.ArrayFloatList;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.FloatList;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.TroveFloatList;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class    NearestNeighborsAction
        extends AbstractInputAction
{
    /**
     * Serves both as a radio-button label and as the key of the annotation combo box. execute
     * looks the annotation up with a local key of the same text, so the two must stay equal.
     */
    private static final String COLUMN_ANNOTATION = "Column annotation";
    private static final String SELECTED_ROWS = "Selected rows";
    private static final String SELECTED_COLUMNS = "Selected columns";

    /**
     * Key under which the chosen radio label is stored in the map; customizeMap and execute
     * compare it against the label constants.
     */
    private static final String COMPUTE_NEAREST_NEIGHBORS_OF = "Compute nearest neighbors of";

    /**
     * Choices offered for the Metric parameter; the first entry, PearsonCorrelation, is the
     * default.
     */
    public static BivariateFloatListFunction[] FUNCTIONS = new BivariateFloatListFunction[]
            {
                    new PearsonCorrelation(),
                    new OneMinusPearsonCorrelation(),
                    new SpearmanCorrelation(),
                    new SpearmanDistance(),
                    new KendallsTau(),
                    new EuclideanDistance(),
                    new CityBlock(),
                    new CosineSimilarity(),
            };


    private static final String METRIC = "Metric";
    private static final String COLLAPSE_METHOD = "Method to collapse rows if > 1 selected";

    /**
     * Held as a field so beforeWindowShown can repopulate it each time the window opens.
     */
    private ComboBoxParameter numericColumnAnnotationComboBoxParameter;

    public NearestNeighborsAction()
    {
        super("Nearest Neighbors");


        setDescription("Compute the nearest neighbors of the selected row(s) or a " +
                "numeric column annotation");

        addParameter(METRIC, new ComboBoxParameter(FUNCTIONS, FUNCTIONS[0]), true);

        // execute applies a rank filter only when this is above zero, so 0 keeps every row.
        addParameter("Markers", new IntegerInputParameter(50),
                "The number of markers to show initially. Enter zero to show all markers. Select Tools>Filter Rows to change.",
                true);
        // A negative count also turns on the flag passed to MarkerSelection as permutations < 0.
        addParameter("Permutations", new IntegerInputParameter(1000),
                "Enter -1 to perform all possible permutations. Number of possible exhaustive permutations is n!", false);


        final RadioButtonParameter buttons = new RadioButtonParameter(
                new String[]
                {
                        SELECTED_ROWS,
                        SELECTED_COLUMNS,
                        COLUMN_ANNOTATION
                }, 0);
        // Index 0, Selected rows, is preselected, which is why the annotation field starts
        // disabled below.
        addParameter(COMPUTE_NEAREST_NEIGHBORS_OF, buttons, true);
        numericColumnAnnotationComboBoxParameter = new ComboBoxParameter(String.class);
        addParameter(COLUMN_ANNOTATION, numericColumnAnnotationComboBoxParameter, false);
        getInputPanelBuilder().setEnabled(COLUMN_ANNOTATION, false);
        addParameter(COLLAPSE_METHOD, new ComboBoxParameter(new FloatListFunction[]
                {
                        new Mean(),
                        new Median()
                }, 0), false);

        // Passed to MarkerSelection as its seed; with this fixed default, repeated runs get the
        // same seed.
        addParameter("Random number seed", new IntegerInputParameter(779948241), false);

        buttons.getButtonGroupHelper().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Relies on the label array order: index 2 is Column annotation and index 0 is
                // Selected rows. Reordering the labels would enable the wrong fields.
                getInputPanelBuilder().setEnabled(COLUMN_ANNOTATION, buttons.getSelectedIndex()==2);
                getInputPanelBuilder().setEnabled(COLLAPSE_METHOD, buttons.getSelectedIndex()==0);
            }
        });
    }


    public boolean beforeWindowShown()
    {
        super.beforeWindowShown();

        Project project = Application.getProject();

        // The current choice is saved before the items are cleared and restored afterwards, so it
        // survives the refill.
        Object selection = numericColumnAnnotationComboBoxParameter.getSelectedItem();
        numericColumnAnnotationComboBoxParameter.removeAllItems();

        MetadataModel metadata = project.getOriginalDataset().getColumnMetadata();
        int nmetadata = metadata.getMetadataCount();
        for (int i = 0; i< nmetadata; i++)
        {
            Class c = metadata.get(i).getColumnClass();
            // Only annotations whose column class is Number or a subclass are offered, because
            // execute turns the chosen annotation into the float reference list.
            if (Number.class.isAssignableFrom(c))
            {
                numericColumnAnnotationComboBoxParameter.addItem(metadata.get(i).getName());
            }
        }
        numericColumnAnnotationComboBoxParameter.setSelectedItem(selection);

        return true;
    }

    @Override
    protected void customizeMap(Project project, Map map)
    {
        super.customizeMap(project, map);

        // The selection is captured here as a slice view stored under "selected.dataset". The
        // annotation mode stores nothing extra, since execute reads the annotation name from the
        // map.
        if (SELECTED_ROWS.equals(map.get(COMPUTE_NEAREST_NEIGHBORS_OF)))
        {
            int[] modelRowIndices = project.getModelRowIndices(true, false);
            // An empty or null selection stops the run with a message instead of producing an
            // empty reference.
            if (modelRowIndices == null || modelRowIndices.length == 0)
                throw new RuntimeException("Please select one or more rows in the dataset.");
            Dataset dataset = DatasetUtil.sliceView(project.getOriginalDataset(), modelRowIndices, null);
            map.put("selected.dataset", dataset);
        }
        else if (SELECTED_COLUMNS.equals(map.get(COMPUTE_NEAREST_NEIGHBORS_OF)))
        {
            int[] modelColumnIndices = project.getModelColumnIndices(true, false);
            if (modelColumnIndices == null || modelColumnIndices.length == 0)
                throw new RuntimeException("Please select one or more columns in the dataset.");
            Dataset dataset = DatasetUtil.sliceView(project.getOriginalDataset(), null, modelColumnIndices);
            map.put("selected.dataset", dataset);
        }
    }

    protected MutableTreeNode execute(Map map, ProgressNotifier status) throws Exception
    {
        Project project = (Project) map.get("project");
        Dataset dataset = (Dataset) map.get("dataset");

        // In columns mode the whole dataset is transposed, so each original column becomes a row
        // to be ranked.
        boolean transpose = SELECTED_COLUMNS.equals(map.get(COMPUTE_NEAREST_NEIGHBORS_OF));
        if (transpose)
            dataset = DatasetUtil.transposeView(dataset);

        BivariateFloatListFunction function = (BivariateFloatListFunction)map.get(METRIC);

        // Same text as COLUMN_ANNOTATION; the annotation combo box is registered under that key.
        final String columnAnnotationKey = "Column annotation";
        FloatList referenceList;

        if (SELECTED_ROWS.equals(map.get(COMPUTE_NEAREST_NEIGHBORS_OF)) ||
                SELECTED_COLUMNS.equals(map.get(COMPUTE_NEAREST_NEIGHBORS_OF)))
        {
            Dataset selectedDataset = (Dataset)map.get("selected.dataset");
            // The selection is transposed the same way, so each reference row has one value per
            // original row and matches the length of the rows being ranked.
            if (transpose)
                selectedDataset = DatasetUtil.transposeView(selectedDataset);
            // Several reference rows are collapsed into one profile, column by column, with the
            // chosen Mean or Median, skipping NaN values. Example: a column holding 1, NaN and 4
            // becomes the list {1, 4}, and Mean gives 2.5.
            if (selectedDataset.getRowCount() > 1)
            {
                referenceList = new ArrayFloatList(selectedDataset.getColumnCount());
                FloatListFunction summary = (FloatListFunction) map.get(COLLAPSE_METHOD);
                int ncols = selectedDataset.getColumnCount();
                for (int j = 0; j < ncols; j ++)
                {
                    TFloatArrayList list = new TFloatArrayList();
                    int nrows = selectedDataset.getRowCount();
                    for (int i = 0; i < nrows; i++)
                    {
                        float f = selectedDataset.getValue(i, j);
                        if (!Float.isNaN(f))
                            list.add(f);
                    }
                    float ave = summary.evaluate(new TroveFloatList(list));
                    referenceList.setValue(j, ave);
                }
            }
            else
            {
                // A single reference row is used directly through a row view fixed at index 0,
                // with no summary step.
                referenceList = new DatasetRowView(selectedDataset);
                ((DatasetRowView)referenceList).setIndex(0);
            }
        }
        else
        {
            String columnAnnotation = (String)map.get(columnAnnotationKey);
            // Looked up on the untransposed dataset's column metadata, giving one value per
            // column, which matches the row length. A null result means no matching annotation was
            // chosen.
            Vector vector = dataset.getColumnMetadata().get(columnAnnotation);
            if (null == vector)
                throw new RuntimeException("Please select a column annotation.");
            referenceList = VectorUtil.asFloatList(vector);
        }

        int permutations = (Integer)map.get("Permutations");
        int seed = (Integer)map.get("Random number seed");
        // The negative-count flag lines up with the "Enter -1" help text for the Permutations
        // field.
        MarkerSelection ms = new MarkerSelection(dataset, null, permutations, 2, false, permutations < 0, function, seed, null, false, referenceList);
        ms.execute();
        // Result columns are added to the copy returned by DatasetUtil.shallowCopy, not to the
        // dataset taken from the map, and the new project is built on that copy.
        dataset = DatasetUtil.shallowCopy(dataset);
        MarkerSelectionAction.addResults(dataset, ms);

        int numMarkers = (Integer)map.get("Markers");

        History history = getHistory(map);

        Project newProject = new DefaultProject(dataset, project);

        // Sorts descending on the column named by the metric's toString, so rows are ordered by
        // score for the chosen function.
        SortKeys.VectorSortKey sortKey = new SortKeys.VectorSortKey(ms.getFunction().toString(), SortOrder.DESCENDING, true);
        newProject.setRowSortOrder(Arrays.asList(new ProjectSortKey[]{sortKey}));

        ProjectGENEEResultTreeNode resultNode = new ProjectGENEEResultTreeNode(newProject, history);

        // A Markers value of zero or below leaves all rows visible. Otherwise two Rank filters are
        // combined: one keeps the top N and the other the bottom N, so the default 50 sets up 50
        // from each end.
        if (numMarkers > 0)
        {
            CombinedFilter combinedFilter = new CombinedFilter();
            Filters.TopFilter topFilter = new Filters.TopFilter();
            topFilter.setTop(true);
            topFilter.setFilterBy("Rank");
            topFilter.setN(numMarkers);
            combinedFilter.add(topFilter);

            Filters.TopFilter bottomFilter = new Filters.TopFilter();
            bottomFilter.setTop(false);
            bottomFilter.setFilterBy("Rank");
            bottomFilter.setN(numMarkers);
            combinedFilter.add(bottomFilter);

            newProject.setRowFilter(combinedFilter);
            // Fired after the filter is attached to the new project.
            combinedFilter.fireFilterChanged();
        }

        // The result node is wrapped in a folder titled by the map's "Operation" entry, together
        // with the run's history.
        return new GENEEFolderNode((String) map.get("Operation"), history, resultNode);
    }

}
