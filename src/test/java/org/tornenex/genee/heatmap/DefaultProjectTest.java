/*
 * Tests how DefaultProject maps its model dataset to a sorted, filtered view. The tests cover row
 * sorting by annotation, index conversion in both directions, a row filter that reacts to later
 * changes, and masks and selection kept across a resort. They also check colour models that a
 * child project takes from its parent, and palette use for missing values. Each test builds a
 * fresh four-row dataset, so no state is shared between tests.
 */
package org.tornenex.genee.heatmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.tornenex.genee.category.QualitativeColorSchemes;
import org.tornenex.genee.filter.Filters;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class DefaultProjectTest {

    /** Rows 0..3 named c, a, d, b with scores 3, 1, 4, 2; the value in column 0 is the row number. */
    private static Dataset createDataset() {
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][] { { 0, 10 }, { 1, 11 }, { 2, 12 }, { 3, 13 } });
        String[] names = { "c", "a", "d", "b" };
        dataset.getRowMetadata().add("name", String.class);
        dataset.getRowMetadata().add("score", Float.class);
        for (int i = 0; i < names.length; i++) {
            dataset.getRowMetadata().setValue(i, "name", names[i]);
            dataset.getRowMetadata().setValue(i, "score", Float.valueOf(i == 0 ? 3 : i == 1 ? 1 : i == 2 ? 4 : 2));
        }
        return dataset;
    }

    private static List<ProjectSortKey> byName() {
        // Sorting c, a, d, b by name gives the view order a, b, c, d, which is model rows 1, 3, 0,
        // 2.
        return Arrays.<ProjectSortKey>asList(new SortKeys.VectorSortKey("name", SortOrder.ASCENDING, true));
    }

    @Test
    public void sortingRowsByAnnotationOrdersTheViewAndConvertsIndicesBothWays() {
        DefaultProject project = new DefaultProject(createDataset());
        final List<Integer> events = new ArrayList<Integer>();
        // Records event types, so the test can check that the sort fired exactly one
        // ROW_SORT_ORDER_CHANGED event.
        project.addProjectListener(new ProjectListener() {
            public void projectChanged(ProjectEvent e) {
                events.add(e.getType());
            }
        });

        project.setRowSortOrder(byName());

        Dataset view = project.getSortedFilteredDataset();
        assertEquals("a", view.getRowMetadata().getValue(0, "name"));
        assertEquals("d", view.getRowMetadata().getValue(3, "name"));
        // Column 0 holds the model row number, so a value of 1 in view row 0 shows that the data
        // values moved with the names.
        assertEquals(1f, view.getValue(0, 0), 0f);
        assertEquals(1, project.convertViewRowIndexToModel(0));
        assertEquals(0, project.convertModelRowIndexToView(1));
        // Model row 2 is "d", last by name, so it lands at view row 3.
        assertEquals(3, project.convertModelRowIndexToView(2));
        // With both flags false, every view row's model index is listed in view order.
        assertArrayEquals(new int[] { 1, 3, 0, 2 }, project.getModelRowIndices(false, false));
        assertEquals(Arrays.asList(ProjectEvent.ROW_SORT_ORDER_CHANGED), events);
    }

    @Test
    public void rowFilterHidesRowsFromTheViewAndFromModelIndices() {
        DefaultProject project = new DefaultProject(createDataset());
        // Descending by score, the rows run 2, 0, 3, 1 (scores 4, 3, 2, 1) before any filtering.
        project.setRowSortOrder(Arrays.<ProjectSortKey>asList(new SortKeys.VectorSortKey("score", SortOrder.DESCENDING, true)));
        Filters.RowMetadataNumberFilter filter = new Filters.RowMetadataNumberFilter("score");
        // 1.5 lies between scores 1 and 2, so only row 1 (score 1) is hidden.
        filter.setValue(1.5f);
        project.setRowFilter(filter);

        // scores above 1.5, highest first: rows 2 (4), 0 (3), 3 (2)
        assertEquals(3, project.getSortedFilteredDataset().getRowCount());
        assertArrayEquals(new int[] { 2, 0, 3 }, project.getModelRowIndices(false, false));
        // A model row that is filtered out converts to view index -1.
        assertEquals(-1, project.convertModelRowIndexToView(1));

        // the project hears the filter change
        filter.setValue(2.5f);
        // At 2.5, row 3 (score 2) drops out as well, even though setRowFilter was not called
        // again.
        assertArrayEquals(new int[] { 2, 0 }, project.getModelRowIndices(false, false));
        assertEquals(2, project.getViewRowCount());
    }

    @Test
    public void masksAndSelectionSurviveAResortOnTheSameModelRows() {
        DefaultProject project = new DefaultProject(createDataset());
        // selected in the view as a table would: view rows 0 and 2 are model rows 0 and 2
        project.getRowSelectionModel().getViewSelectionModel().addSelectionInterval(0, 0);
        project.getRowSelectionModel().getViewSelectionModel().addSelectionInterval(2, 2);
        // Masks are given as model indices: row 3 and column 1.
        project.addToRowMask(new int[] { 3 });
        project.addToColumnMask(new int[] { 1 });

        project.setRowSortOrder(byName());

        // view order is model 1, 3, 0, 2
        assertArrayEquals(new int[] { 2, 3 }, project.getRowSelectionModel().getSelectedViewIndices());
        // The first flag limits the list to selected rows, giving model rows 0 and 2 in view
        // order; the selection moved with them to view rows 2 and 3.
        assertArrayEquals(new int[] { 0, 2 }, project.getModelRowIndices(true, false));
        // Masked model row 3 now sits at view position 1.
        assertArrayEquals(new int[] { 1 }, project.getViewRowMask().toArray());
        // The second flag leaves out masked rows, so the view order 1, 3, 0, 2 becomes 1, 0, 2
        // once row 3 is removed.
        assertArrayEquals(new int[] { 1, 0, 2 }, project.getModelRowIndices(false, true));

        // Reversing the two columns moves masked model column 1 to view column 0, while the
        // unmasked list still names model column 0.
        project.setColumnSortOrder(Arrays.<ProjectSortKey>asList(new SortKeys.CustomSortKey(new int[] { 1, 0 })));
        assertArrayEquals(new int[] { 0 }, project.getViewColumnMask().toArray());
        assertArrayEquals(new int[] { 0 }, project.getModelColumnIndices(false, true));
    }

    @Test
    public void childProjectKeepsTheParentsColourModels() {
        Dataset dataset = createDataset();
        Vector name = dataset.getRowMetadata().get("name");
        name.setProperty(MetadataUtil.DISCRETE_KEY, Boolean.TRUE);
        Vector group = dataset.getColumnMetadata().add("group", String.class);
        group.setProperty(MetadataUtil.DISCRETE_KEY, Boolean.TRUE);
        group.setValue(0, "g");
        DefaultProject parent = new DefaultProject(dataset);
        parent.getRowColorModel().setMappedValue(name, "a", Color.ORANGE);
        parent.getColumnColorModel().setMappedValue(group, "g", Color.PINK);

        // The child is built on the same dataset with the parent passed in, and it must return the
        // colours that were set on the parent.
        DefaultProject child = new DefaultProject(dataset, parent);

        assertEquals(Color.ORANGE, child.getRowColorModel().getMappedValue(name, "a"));
        assertEquals(Color.PINK, child.getColumnColorModel().getMappedValue(group, "g"));
    }

    /**
     * Painting a missing value again and again must not move the palette on for the next value.
     */
    @Test
    public void aNewAnnotationValueGetsTheNextPaletteColourHoweverOftenNAIsPainted() {
        Dataset dataset = createDataset();
        Vector name = dataset.getRowMetadata().get("name");
        name.setProperty(MetadataUtil.DISCRETE_KEY, Boolean.TRUE);
        DefaultProject project = new DefaultProject(dataset);
        // "NA" is looked up three times; if each lookup used up a palette slot, "a" would not get
        // slot 0.
        for (int i = 0; i < 3; i++) {
            assertEquals(Color.LIGHT_GRAY, project.getRowColorModel().getMappedValue(name, "NA"));
        }
        // The first non-missing value gets the first colour of the palette.
        assertEquals(QualitativeColorSchemes.TWENTY_COLORS[0], project.getRowColorModel().getMappedValue(name, "a"));
    }
}
