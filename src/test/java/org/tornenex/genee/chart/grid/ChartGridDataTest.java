package org.tornenex.genee.chart.grid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.OrientedVector;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.SlicedVector;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.movie.MovieFrame;

public class ChartGridDataTest {

    /** Five rows; Description is a, b, a, c, b. */
    private static Dataset dataset() {
        Dataset d = new RowMajorArray2DDataset("d", new float[][]{{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}});
        d.getRowMetadata().add("Description", String.class);
        String[] descriptions = {"a", "b", "a", "c", "b"};
        for (int i = 0; i < descriptions.length; i++) {
            d.getRowMetadata().setValue(i, "Description", descriptions[i]);
        }
        return d;
    }

    /**
     * Selects rows 0, 1, 2 and 4 and the given columns, and groups the rows by their Description.
     */
    private static DatasetGrid2D groupRowsByDescription(int[] selectedColumns) {
        int[] selectedRows = {0, 1, 2, 4};
        OrientedVector description = VectorUtil.asOrientedVector(dataset().getRowMetadata().get("Description"), true);
        DatasetGrid2D grid = new DatasetGrid2D();
        grid.setSelectedModelIndices(selectedRows, selectedColumns);
        // As ChartGrid.getGroupByArray hands the dropped vector on.
        grid.setGroupBy(new ModelIndicesVector[]{
                new BasicVectorDatasetValuesSupplier(new SlicedVector(description, selectedRows), true)}, null);
        return grid;
    }

    /**
     * Profile charts grouped by a row annotation dropped on Rows: one grid row per value found
     * among the selected rows, each holding the model rows with that value.
     */
    @Test
    public void groupingRowsByAnAnnotationGivesOneChartRowPerSelectedValue() {
        int[] selectedColumns = {1};
        DatasetGrid2D grid = groupRowsByDescription(selectedColumns);

        assertEquals(2, grid.getRowCount());
        assertEquals(1, grid.getColumnCount());
        int a = grid.getRowNames()[0].get(0).toString().contains("a") ? 0 : 1;
        assertArrayEquals(new int[]{0, 2}, grid.getRowIndices(a, 0));
        assertArrayEquals(new int[]{1, 4}, grid.getRowIndices(1 - a, 0));
        assertArrayEquals(selectedColumns, grid.getColumnIndices(a, 0));
    }

    /**
     * Rows grouped by an annotation while no column is selected: the grid keeps its one column
     * of charts, each with no columns, instead of losing it.
     */
    @Test
    public void groupingRowsWithNoSelectedColumnKeepsOneChartColumn() {
        DatasetGrid2D grid = groupRowsByDescription(new int[0]);

        assertEquals(2, grid.getRowCount());
        assertEquals(1, grid.getColumnCount());
        int a = grid.getRowNames()[0].get(0).toString().contains("a") ? 0 : 1;
        assertArrayEquals(new int[]{0, 2}, grid.getRowIndices(a, 0));
        assertArrayEquals(new int[0], grid.getColumnIndices(a, 0));
    }

    /**
     * The chart movie animated over a row annotation: one frame per value, in order of first
     * appearance, each with its rows and the heat map's column selection.
     */
    @Test
    public void movieOverARowAnnotationHasOneFramePerValue() {
        Dataset d = dataset();
        DefaultProject project = new DefaultProject(d);
        project.setSelectedModelColumnIndices(new int[]{1});
        ChartMovieControlPanel.GenerateByVector generator = new ChartMovieControlPanel.GenerateByVector(
                VectorUtil.asOrientedVector(d.getRowMetadata().get("Description"), true));

        MovieFrame[] frames = generator.generate(project);

        assertEquals(3, frames.length);
        assertEquals("a", frames[0].getName());
        assertEquals("c", frames[2].getName());
        assertArrayEquals(new int[]{1, 4}, frames[1].getRowModelIndices());
        assertArrayEquals(new int[]{1}, frames[1].getColumnModelIndices());
        assertEquals(true, generator.isByRow());
    }
}
