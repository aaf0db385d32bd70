/*
 * Checks that a top-N filter added to a FilterPanel's combined filter takes effect on the
 * project's sorted, filtered view with no further call. Each test adds the filter first and sets
 * its statistic and count afterwards. So changes to a filter that is already in place must reach
 * the view.
 */
package org.tornenex.genee.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class FilterPanelTest {

    /**
     * The panel installs its combined filter on the project; a "Top 2 highest by mean" filter
     * added to it leaves rows r1 (mean 5) and r3 (mean 7) in view order.
     */
    @Test
    public void topFilterAddedToThePanelKeepsTheRowsWithTheHighestMeans() {
        // Row means are 1, 5, 2 and 7, so the top two are rows 1 and 3.
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][]{{1, 1}, {4, 6}, {2, 2}, {7, 7}});
        dataset.getRowMetadata().add("id", String.class);
        for (int i = 0; i < 4; i++) {
            dataset.getRowMetadata().setValue(i, "id", "r" + i);
        }
        Project project = new DefaultProject(dataset);
        FilterPanel panel = new FilterPanel(project, FilterPanel.getDefaultFilterComponentCreators(dataset.getRowMetadata()));

        Filters.TopFilter top = new Filters.TopFilter();
        ((CombinedFilter) panel.getFilter()).add(top);
        top.setFilterBy(new Mean());
        top.setN(2);

        // Kept rows stay in dataset order, r1 before r3, not in descending order of mean.
        Dataset view = project.getSortedFilteredDataset();
        assertEquals(2, view.getRowCount());
        assertEquals("r1", view.getRowMetadata().getValue(0, "id"));
        assertEquals("r3", view.getRowMetadata().getValue(1, "id"));
    }

    /**
     * "Top 3 highest by mean" on three rows keeps all three rows.
     */
    @Test
    public void topFilterAsLargeAsTheRowCountKeepsEveryRow() {
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][]{{1, 1}, {4, 6}, {2, 2}});
        Project project = new DefaultProject(dataset);
        FilterPanel panel = new FilterPanel(project, FilterPanel.getDefaultFilterComponentCreators(dataset.getRowMetadata()));

        Filters.TopFilter top = new Filters.TopFilter();
        ((CombinedFilter) panel.getFilter()).add(top);
        top.setFilterBy(new Mean());
        // An N equal to the row count must keep every row instead of dropping one at the boundary.
        top.setN(3);

        assertEquals(3, project.getSortedFilteredDataset().getRowCount());
    }
}
