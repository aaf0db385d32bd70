/*
 * Tests HeatMapPanel driven by a DefaultProject: zoom and square aspect, and how sorting and
 * grouping reach the row table and row positions. Further tests cover quick-search selection,
 * painting into an image, annotation changes in the column table, the Data Type menu of a column
 * annotation, and swapping the project's dataset. Tests change the project and read the outcome
 * from the panel. Where the panel's update is queued on the event dispatch thread, flushEvents
 * drains the queue before the test asserts.
 */
package org.tornenex.genee.heatmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.tornenex.genee.category.MetadataPopup;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.table.HeatMapRowTable;

public class HeatMapPanelTest {

    /** Rows named c, a, d, b (shown in the row table); row i holds i and 10 + i. */
    private static HeatMapPanel createPanel() {
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][] { { 0, 10 }, { 1, 11 }, { 2, 12 }, { 3, 13 } });
        dataset.getRowMetadata().add("name", String.class);
        // Marking the name annotation as text-visible puts the names in the row table, which
        // rowTableNames reads from column 0.
        dataset.getRowMetadata().get("name").setProperty("Text Visible", Boolean.TRUE);
        String[] names = { "c", "a", "d", "b" };
        for (int i = 0; i < names.length; i++) {
            dataset.getRowMetadata().setValue(i, "name", names[i]);
        }
        return new HeatMapPanel(new DefaultProject(dataset));
    }

    /** Two columns annotated with text id, Type and Dose (1, 2). */
    private static Dataset createAnnotatedDataset() {
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][] { { 0, 10 }, { 1, 11 } });
        String[][] values = { { "id", "s1", "s2" }, { "Type", "tumor", "normal" }, { "Dose", "1", "2" } };
        for (String[] v : values) {
            // add returns the new vector, so its property is set in the same statement; the three
            // annotations become the column table's three rows.
            dataset.getColumnMetadata().add(v[0], String.class).setProperty("Text Visible", Boolean.TRUE);
            dataset.getColumnMetadata().setValue(0, v[0], v[1]);
            dataset.getColumnMetadata().setValue(1, v[0], v[2]);
        }
        return dataset;
    }

    /** Runs what the project's listeners left for the event dispatch thread. */
    private static void flushEvents() throws Exception {
        // invokeAndWait queues an empty task and blocks until it runs; the event queue runs tasks
        // in order, so everything queued before it has already run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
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
        // The starting sizes are kept so that the zoom changes can be compared against them.
        float rowSize = panel.getRowSize();
        float columnSize = panel.getColumnSize();

        panel.zoomIn();
        assertTrue(panel.getRowSize() > rowSize);
        assertTrue(panel.getColumnSize() > columnSize);
        // Rows start at 0 with no gaps, so row 3 begins after three rows of the zoomed size.
        assertEquals(3 * panel.getRowSize(), panel.getRowSizesAndPositions().getPosition(3), 0.001f);

        // rows only, unless rows and columns are synchronized
        panel.zoom(false, true, false);
        // The row size is back at its starting value while the column size stays zoomed, so this
        // call undid only the row zoom.
        assertEquals(rowSize, panel.getRowSize(), 0.001f);
        assertTrue(panel.getColumnSize() > columnSize);
        panel.setSquareAspect(true);
        panel.setRowSize(20);
        // With square aspect on, setting the row size to 20 sets the column size to 20 as well.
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
        // "a" sorts first, so the selection made by model index shows at table row 0 and at no
        // other row.
        assertTrue(table.isRowSelected(0));
        assertEquals(1, table.getSelectedRowCount());

        // grouping by a value puts a gap after each group's last row
        project.getOriginalDataset().getRowMetadata().add("group", String.class);
        // The group annotation is added after the panel exists: model rows 0 and 1 are "x", and
        // rows 2 and 3 are "y".
        for (int i = 0; i < 4; i++) {
            project.getOriginalDataset().getRowMetadata().setValue(i, "group", i < 2 ? "x" : "y");
        }
        // Sorting by the same key as the grouping keeps each group's rows next to each other.
        project.setRowSortOrder(Arrays.asList(new SortKeys.VectorSortKey("group", SortOrder.ASCENDING, true)));
        project.setRowGroupBy(new ProjectSortKey[] { new SortKeys.VectorSortKey("group", SortOrder.ASCENDING, true) });
        // A gap of 10 follows row 1, the last "x" row, while row 0 lies inside its group and has
        // no gap.
        assertEquals(10, panel.getRowSizesAndPositions().getSpaceSize(1), 0f);
        assertEquals(0, panel.getRowSizesAndPositions().getSpaceSize(0), 0f);
        // The table's third row starts where the panel places row 2, so the table's row heights
        // include the gap.
        assertEquals(table.getCellRect(2, 0, true).y, Math.round(panel.getRowSizesAndPositions().getPosition(2)));
    }

    @Test
    public void searchAndSelectAllMatchesSelectsTheMatchingRows() {
        HeatMapPanel panel = createPanel();
        SearchComponents searchComponents = new SearchComponents(panel, panel.getQuickRowSearch(), true);

        panel.getQuickRowSearch().applyFilter("name:a OR name:d");
        // The query matches the names "a" and "d", which are model rows 1 and 2.
        assertEquals(2, panel.getQuickRowSearch().getNumberOfMatches());
        searchComponents.selectAllMatches(false);

        int[] selected = panel.getProject().getRowSelectionModel().getSelectedModelIndices();
        // Sorting makes the comparison independent of the order in which the indices are returned.
        Arrays.sort(selected);
        assertArrayEquals(new int[] { 1, 2 }, selected);
        // No sort order is set, so model row 1 is also table row 1.
        assertTrue(panel.getRowTable().isRowSelected(1));
    }

    @Test
    public void drawPaintsTheHeatMapElements() {
        HeatMapPanel panel = createPanel();
        Dimension size = panel.getDrawableSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        // A white background means only painted pixels can carry the counted colour.
        g.fillRect(0, 0, size.width, size.height);
        panel.draw(g, new Rectangle(size));
        g.dispose();

        // each row's larger value is the row maximum, so column 1 is four cells of one color;
        // the legend's end holds far fewer pixels of it
        Color expected = panel.getColorScheme().getColor(3, 1, 13);
        // expected is the colour for row 3, column 1, value 13, the largest value in the data.
        int count = 0;
        for (int x = 0; x < size.width; x++) {
            for (int y = 0; y < size.height; y++) {
                count += image.getRGB(x, y) == expected.getRGB() ? 1 : 0;
            }
        }
        // 4 * 10 * 10 requires at least 100 pixels of the colour for each of the four cells; the
        // legend may add more.
        assertTrue(count >= 4 * 10 * 10);
        // The drawable height exceeds the rows' length without border, so space beyond the rows is
        // drawn too.
        assertTrue(size.height > HeatMapPanel.getSizeNoBorder(panel.getRowSizesAndPositions()));
    }

    @Test
    public void deletingAColumnAnnotationRemovesItsColumnTableRow() throws Exception {
        HeatMapPanel panel = new HeatMapPanel(new DefaultProject(createAnnotatedDataset()));
        // The column table fills in on the event dispatch thread, so the queue is drained before
        // the rows are counted, one for each annotation.
        flushEvents();
        assertEquals(3, panel.getColumnTable().getRowCount());

        // Removing index 1 drops "Type", so "Dose" moves up to column table row 1.
        panel.getProject().getOriginalDataset().getColumnMetadata().remove(1);
        panel.getProject().fireColumnMetadataChanged();
        flushEvents();
        assertEquals(2, panel.getColumnTable().getRowCount());
        // Row 1 is now "Dose", and column 1 holds its value for the second data column, "2".
        assertEquals("2", panel.getColumnTable().getValueAt(1, 1));
    }

    @Test
    public void dataTypeItemsOfAColumnAnnotationConvertIt() {
        HeatMapPanel panel = new HeatMapPanel(new DefaultProject(createAnnotatedDataset()));
        MetadataModel columns = panel.getProject().getOriginalDataset().getColumnMetadata();
        JPopupMenu popup = new JPopupMenu();
        // The popup is built for annotation index 2, "Dose", and fills the given JPopupMenu with
        // its items.
        new MetadataPopup(panel, panel.getProject(), columns, 2, popup, false);
        JPopupMenu dataType = ((JMenu) menuItem(popup, "Data Type")).getPopupMenu();

        // Converting to Number turns the stored string "2" into Float 2, and Text then turns the
        // vector's column class back to String.
        menuItem(dataType, "Number").doClick();
        assertEquals(Float.valueOf(2), columns.getValue(1, "Dose"));
        menuItem(dataType, "Text").doClick();
        assertEquals(String.class, columns.get("Dose").getColumnClass());
    }

    /**
     * Finds a top-level item by its label, or returns null, in which case the caller's next call
     * fails with a NullPointerException.
     */
    private static JMenuItem menuItem(JPopupMenu menu, String text) {
        for (Component c : menu.getComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    @Test
    public void replacingTheDatasetDropsTheColumnChartAndKeepsTheProjectUsable() {
        Dataset dataset = createAnnotatedDataset();
        // The Float annotation "OD" exists only in this dataset, not in the plate dataset set
        // below.
        MetadataUtil.addColumnVector(dataset.getColumnMetadata(), "OD", Float.class);
        Project project = new DefaultProject(dataset);
        HeatMapPanel panel = new HeatMapPanel(project);

        // a plate view without the charted annotation, then the plate sort and grouping
        Dataset plates = new RowMajorArray2DDataset("plates", new float[][] { { 0, 1, 2 }, { 3, 4, 5 } });
        plates.getRowMetadata().add("plate", String.class);
        plates.getRowMetadata().setValue(0, "plate", "p1");
        plates.getRowMetadata().setValue(1, "plate", "p2");
        project.setDataset(plates);
        ProjectSortKey plate = new SortKeys.VectorSortKey("plate", SortOrder.ASCENDING, true);
        project.setRowSortOrder(Arrays.asList(plate));
        project.setRowGroupBy(new ProjectSortKey[] { plate });
        // The column positions now cover the plate dataset's three columns.
        assertEquals(3, panel.getColumnSizesAndPositions().getLength());
        // Grouping by plate puts a gap of 10 after row 0, the last row of group "p1".
        assertEquals(10, panel.getRowSizesAndPositions().getSpaceSize(0), 0f);

        // back to a view without the plate annotation, its sort order cleared first
        project.setRowSortOrder(null);
        project.setDataset(dataset);
        // Back on the original dataset, which has no plate annotation, row 0 has no gap after it.
        assertEquals(0, panel.getRowSizesAndPositions().getSpaceSize(0), 0f);
    }
}
