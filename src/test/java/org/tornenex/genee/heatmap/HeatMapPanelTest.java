package org.tornenex.genee.heatmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.table.HeatMapRowTable;

public class HeatMapPanelTest {

    /** Rows named c, a, d, b (shown in the row table); row i holds i and 10 + i. */
    private static HeatMapPanel createPanel() {
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][] { { 0, 10 }, { 1, 11 }, { 2, 12 }, { 3, 13 } });
        dataset.getRowMetadata().add("name", String.class);
        dataset.getRowMetadata().get("name").setProperty("Text Visible", Boolean.TRUE);
        String[] names = { "c", "a", "d", "b" };
        for (int i = 0; i < names.length; i++) {
            dataset.getRowMetadata().setValue(i, "name", names[i]);
        }
        return new HeatMapPanel(new DefaultProject(dataset));
    }

    private static String[] rowTableNames(HeatMapRowTable table) {
        String[] names = new String[table.getRowCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) table.getValueAt(i, 0);
        }
        return names;
    }

    @Test
    public void zoomScalesRowAndColumnSizesAndTheRowPositions() {
        HeatMapPanel panel = createPanel();
        float rowSize = panel.getRowSize();
        float columnSize = panel.getColumnSize();

        panel.zoomIn();
        assertTrue(panel.getRowSize() > rowSize);
        assertTrue(panel.getColumnSize() > columnSize);
        assertEquals(3 * panel.getRowSize(), panel.getRowSizesAndPositions().getPosition(3), 0.001f);

        // rows only, unless rows and columns are synchronized
        panel.zoom(false, true, false);
        assertEquals(rowSize, panel.getRowSize(), 0.001f);
        assertTrue(panel.getColumnSize() > columnSize);
        panel.setSquareAspect(true);
        panel.setRowSize(20);
        assertEquals(20, panel.getColumnSize(), 0f);
    }

    @Test
    public void sortingReordersTheRowTableKeepsTheSelectionAndGroupsWithGaps() {
        HeatMapPanel panel = createPanel();
        Project project = panel.getProject();
        project.setSelectedModelRowIndices(new int[] { 1 }); // "a"

        project.setRowSortOrder(Arrays.asList(new SortKeys.VectorSortKey("name", SortOrder.ASCENDING, true)));

        HeatMapRowTable table = panel.getRowTable();
        assertArrayEquals(new String[] { "a", "b", "c", "d" }, rowTableNames(table));
        assertTrue(table.isRowSelected(0));
        assertEquals(1, table.getSelectedRowCount());

        // grouping by a value puts a gap after each group's last row
        project.getOriginalDataset().getRowMetadata().add("group", String.class);
        for (int i = 0; i < 4; i++) {
            project.getOriginalDataset().getRowMetadata().setValue(i, "group", i < 2 ? "x" : "y");
        }
        project.setRowSortOrder(Arrays.asList(new SortKeys.VectorSortKey("group", SortOrder.ASCENDING, true)));
        project.setRowGroupBy(new ProjectSortKey[] { new SortKeys.VectorSortKey("group", SortOrder.ASCENDING, true) });
        assertEquals(10, panel.getRowSizesAndPositions().getSpaceSize(1), 0f);
        assertEquals(0, panel.getRowSizesAndPositions().getSpaceSize(0), 0f);
        assertEquals(table.getCellRect(2, 0, true).y, Math.round(panel.getRowSizesAndPositions().getPosition(2)));
    }

    @Test
    public void searchAndSelectAllMatchesSelectsTheMatchingRows() {
        HeatMapPanel panel = createPanel();
        SearchComponents searchComponents = new SearchComponents(panel, panel.getQuickRowSearch(), true);

        panel.getQuickRowSearch().applyFilter("name:a OR name:d");
        assertEquals(2, panel.getQuickRowSearch().getNumberOfMatches());
        searchComponents.selectAllMatches(false);

        int[] selected = panel.getProject().getRowSelectionModel().getSelectedModelIndices();
        Arrays.sort(selected);
        assertArrayEquals(new int[] { 1, 2 }, selected);
        assertTrue(panel.getRowTable().isRowSelected(1));
    }

    @Test
    public void drawPaintsTheHeatMapElements() {
        HeatMapPanel panel = createPanel();
        Dimension size = panel.getDrawableSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size.width, size.height);
        panel.draw(g, new Rectangle(size));
        g.dispose();

        // each row's larger value is the row maximum, so column 1 is four cells of one color;
        // the legend's end holds far fewer pixels of it
        Color expected = panel.getColorScheme().getColor(3, 1, 13);
        int count = 0;
        for (int x = 0; x < size.width; x++) {
            for (int y = 0; y < size.height; y++) {
                count += image.getRGB(x, y) == expected.getRGB() ? 1 : 0;
            }
        }
        assertTrue(count >= 4 * 10 * 10);
        assertTrue(size.height > HeatMapPanel.getSizeNoBorder(panel.getRowSizesAndPositions()));
    }
}
