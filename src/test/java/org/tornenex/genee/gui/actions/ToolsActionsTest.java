/*
 * Runs the remaining Tools menu actions headlessly on small datasets and checks their numbers
 * against values worked out by hand. The actions cover copying and transposing a heat map, the
 * Adjust steps, Collapse, distance matrices, the hypergeometric test, Bliss synergy, IC50 curve
 * fitting, and annotating rows from a file. Most tests go through ToolRunner, with parameters
 * named as in the action's form. Synergy and the two-dataset distance matrix instead set the
 * window manager's active node, call beforeWindowShown, fill in input parameters, and execute the
 * action directly. The class setup loads ToolRunner first, so the window manager these tests use
 * exists before any of them runs.
 */
package org.tornenex.genee.gui.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.parameters.InputParameterUtils;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.GENEEResultNodeGroup;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

/**
 * The Tools menu jobs other than clustering and marker selection, run as ToolRunner runs them.
 */
public class ToolsActionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startHeadless() throws Exception {
        // ToolRunner's static initializer sets up the headless application and its window manager.
        Class.forName(ToolRunner.class.getName());
    }

    /**
     * Rows r0..r3 in groups x x y y; columns c0..c3 in groups p q p q.
     */
    private static Project project() {
        // Row r0 doubles across the columns, r1 is twice r0, r2 is constant, and r3 rises by ten,
        // so log, centering and rank steps give easy numbers.
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][]{
                {1, 2, 4, 8}, {2, 4, 8, 16}, {3, 3, 3, 3}, {10, 20, 30, 40}});
        dataset.getRowMetadata().add("id", String.class);
        dataset.getRowMetadata().add("group", String.class);
        dataset.getColumnMetadata().add("id", String.class);
        dataset.getColumnMetadata().add("group", String.class);
        for (int i = 0; i < 4; i++) {
            dataset.getRowMetadata().setValue(i, "id", "r" + i);
            dataset.getRowMetadata().setValue(i, "group", i < 2 ? "x" : "y");
            dataset.getColumnMetadata().setValue(i, "id", "c" + i);
            dataset.getColumnMetadata().setValue(i, "group", i % 2 == 0 ? "p" : "q");
        }
        return new DefaultProject(dataset);
    }

    /**
     * Copies row i into an array column by column, so whole rows can be compared with
     * assertArrayEquals.
     */
    private static float[] row(Dataset dataset, int i) {
        float[] values = new float[dataset.getColumnCount()];
        for (int j = 0; j < values.length; j++) {
            values[j] = dataset.getValue(i, j);
        }
        return values;
    }

    /**
     * Writes the text into a new file in the temporary folder, which the rule removes after each
     * test. FileWriter uses the platform's default charset.
     */
    private File write(String name, String text) throws IOException {
        File file = folder.newFile(name);
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    @Test
    public void newHeatMapAndTransposeKeepValuesWithTheirAnnotations() throws Exception {
        Dataset copy = new ToolRunner("New Heat Map", project()).execute()[0].getOriginalDataset();
        // The copy must keep both the values of row 3 and its id annotation.
        assertArrayEquals(new float[]{10, 20, 30, 40}, row(copy, 3), 0);
        assertEquals("r3", copy.getRowMetadata().getValue(3, "id"));

        Dataset transposed = new ToolRunner("Transpose", project()).execute()[0].getOriginalDataset();
        // Row 1 of the transpose is input column c1, (2, 4, 3, 20). It carries c1's annotations as
        // row annotations, and the old rows become columns with their own annotations.
        assertArrayEquals(new float[]{2, 4, 3, 20}, row(transposed, 1), 0);
        assertEquals("c1", transposed.getRowMetadata().getValue(1, "id"));
        assertEquals("r3", transposed.getColumnMetadata().getValue(3, "id"));
    }

    /**
     * Row steps run in the listed order: log2 of (1, 2, 4, 8) is (0, 1, 2, 3), less its mean 1.5.
     */
    @Test
    public void adjustTakesLog2BeforeCenteringEachRow() throws Exception {
        ToolRunner runner = new ToolRunner("Adjust", project());
        runner.setParameterValue("Log\u2082", true);
        runner.setParameterValue("Subtract mean from each row", true);
        Dataset adjusted = runner.execute()[0].getOriginalDataset();
        assertArrayEquals(new float[]{-1.5f, -0.5f, 0.5f, 1.5f}, row(adjusted, 0), 1e-6f);
        assertEquals("r0", adjusted.getRowMetadata().getValue(0, "id"));
    }

    /**
     * A missing value stays missing through log2, so the row mean is that of log2 1, 4 and 16.
     */
    @Test
    public void adjustLog2LeavesAMissingValueOutOfTheRowMean() throws Exception {
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][]{{1, Float.NaN, 4, 16}});
        ToolRunner runner = new ToolRunner("Adjust", new DefaultProject(dataset));
        runner.setParameterValue("Log\u2082", true);
        runner.setParameterValue("Subtract mean from each row", true);
        // The log2 values of 1, 4 and 16 are 0, 2 and 4, with mean 2, which gives -2, 0 and 2,
        // while the NaN stays in place.
        assertArrayEquals(new float[]{-2, Float.NaN, 0, 2}, row(runner.execute()[0].getOriginalDataset(), 0), 1e-6f);
    }

    /**
     * Column c0 (1, 2, 3, 10) takes the means of each rank over all columns: 2.25, 4.25, 7.75, 25.
     */
    @Test
    public void adjustQuantileNormalizationGivesEveryColumnTheMeanDistribution() throws Exception {
        ToolRunner runner = new ToolRunner("Adjust", project());
        runner.setParameterValue("Quantile normalization", true);
        Dataset adjusted = runner.execute()[0].getOriginalDataset();
        // The sorted columns are (1, 2, 3, 10), (2, 3, 4, 20), (3, 4, 8, 30) and (3, 8, 16, 40).
        // Their means at each rank are 2.25, 4.25, 7.75 and 25. Column c0 is already in order, so
        // it takes them in sequence.
        assertArrayEquals(new float[]{2.25f, 4.25f, 7.75f, 25}, new float[]{
                adjusted.getValue(0, 0), adjusted.getValue(1, 0), adjusted.getValue(2, 0), adjusted.getValue(3, 0)}, 1e-6f);
        // Column c1 is (2, 4, 3, 20). Its 4 ranks third and its 3 second, so those cells take 7.75
        // and 4.25 in place.
        assertArrayEquals(new float[]{2.25f, 7.75f, 4.25f, 25}, new float[]{
                adjusted.getValue(0, 1), adjusted.getValue(1, 1), adjusted.getValue(2, 1), adjusted.getValue(3, 1)}, 1e-6f);
    }

    /**
     * A missing value sorts last in its column: c0 (3, NaN, 1, 2) beside c1 (1, 2, 3, 4) gives rank
     * means 1, 2, 3, 4, so c0 keeps 3, 1 and 2.
     */
    @Test
    public void adjustQuantileNormalizationSortsAMissingValueLast() throws Exception {
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][]{{3, 1}, {Float.NaN, 2}, {1, 3}, {2, 4}});
        ToolRunner runner = new ToolRunner("Adjust", new DefaultProject(dataset));
        runner.setParameterValue("Quantile normalization", true);
        Dataset adjusted = runner.execute()[0].getOriginalDataset();
        // Only rows 0, 2 and 3 are checked. Their values 3, 1 and 2 rank third, first and second,
        // and take the rank means 3, 1 and 2.
        assertArrayEquals(new float[]{3, 1, 2}, new float[]{
                adjusted.getValue(0, 0), adjusted.getValue(2, 0), adjusted.getValue(3, 0)}, 1e-6f);
    }

    /**
     * Trimming the smallest and largest of group x's 1, 2, NaN, 3 and 10 leaves 2 and 3.
     */
    @Test
    public void collapseRowsByTrimmedMeanLeavesOutAMissingValue() throws Exception {
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][]{{1}, {2}, {Float.NaN}, {3}, {10}});
        dataset.getRowMetadata().add("group", String.class);
        for (int i = 0; i < 5; i++) {
            dataset.getRowMetadata().setValue(i, "group", "x");
        }
        ToolRunner runner = new ToolRunner("Collapse", new DefaultProject(dataset));
        runner.setParameterValue("Collapse method", "trimmed mean");
        runner.setParameterValue("The number of smallest elements to trim away (s >= 0)", 1);
        runner.setParameterValue("The number of largest elements to trim away (l >= 0)", 1);
        runner.setParameterValue("Replicate definition", new String[]{"group"});
        // The single group collapses to one row whose value is the mean of the two values left
        // after trimming.
        assertEquals(2.5f, runner.execute()[0].getOriginalDataset().getValue(0, 0), 1e-6f);
    }

    @Test
    public void collapseColumnsTakesTheMaximumOfEachGroup() throws Exception {
        ToolRunner runner = new ToolRunner("Collapse", project());
        runner.setParameterValue("Collapse", "Columns");
        runner.setParameterValue("Collapse method", "maximum");
        runner.setParameterValue("Replicate definition", new String[]{"group"});
        Dataset collapsed = runner.execute()[0].getOriginalDataset();
        assertEquals(2, collapsed.getColumnCount());
        assertEquals("p", collapsed.getColumnMetadata().getValue(0, "group"));
        // Groups p (c0, c2) and q (c1, c3) become two columns. Row r0 (1, 2, 4, 8) keeps max(1, 4)
        // = 4 and max(2, 8) = 8, and row r3 keeps 30 and 40.
        assertArrayEquals(new float[]{4, 8}, row(collapsed, 0), 0);
        assertArrayEquals(new float[]{30, 40}, row(collapsed, 3), 0);
    }

    /**
     * Grouped by a column annotation the rows lack, c0 and c2 (p) come before or after c1 and c3 (q).
     */
    @Test
    public void columnDistanceMatrixGroupsByAColumnAnnotation() throws Exception {
        Project project = project();
        // The batch annotation copies the p/q pattern of "group" under a name that exists only on
        // columns.
        Vector batch = project.getOriginalDataset().getColumnMetadata().add("batch", String.class);
        for (int i = 0; i < 4; i++) {
            batch.setValue(i, i % 2 == 0 ? "p" : "q");
        }
        ToolRunner runner = new ToolRunner("Column Distance/Similarity Matrix", project);
        runner.setParameterValue("Group columns in heat map", true);
        runner.setParameterValue("Group by", "batch");
        Dataset matrix = runner.execute()[0].getOriginalDataset();
        // The matrix's rows are the input columns and carry their batch annotation. Equal batches
        // at positions 0 and 1, and again at 2 and 3, show each batch sits in one block.
        assertEquals(matrix.getRowMetadata().getValue(0, "batch"), matrix.getRowMetadata().getValue(1, "batch"));
        assertEquals(matrix.getRowMetadata().getValue(2, "batch"), matrix.getRowMetadata().getValue(3, "batch"));
    }

    /**
     * Query x = {r0, r1, r2} against the background r0..r7: P(X >= 3) for setA = {r0, r1, r2} is
     * 1 / C(8, 3) = 1/56; setC = {r0, r3, r6, r7} overlaps x once, P(X >= 1) = 1 - 4/56.
     */
    @Test
    public void hypergeometricGivesTheUpperTailOfTheOverlap() throws Exception {
        // The data values are never set; the test reads only the id and set annotations.
        Dataset dataset = new RowMajorArray2DDataset("test", 8, 2);
        dataset.getRowMetadata().add("id", String.class);
        dataset.getRowMetadata().add("set", String.class);
        for (int i = 0; i < 8; i++) {
            dataset.getRowMetadata().setValue(i, "id", "r" + i);
            dataset.getRowMetadata().setValue(i, "set", i < 3 ? "x" : "y");
        }
        // Each GMT line holds a set name, a description field, and the member ids, separated by
        // tabs.
        File gmt = write("ref.gmt", "setA\tna\tr0\tr1\tr2\nsetC\tna\tr0\tr3\tr6\tr7\n");
        ToolRunner runner = new ToolRunner("Hypergeometric Test", new DefaultProject(dataset));
        runner.setParameterValue("Reference GMT/GMX database", gmt);
        runner.setParameterValue("Query set annotation", "set");
        runner.setParameterValue("Query identifier annotation", "id");
        // A threshold of 1 admits every p-value, so both reference sets stay in the result.
        runner.setParameterValue("Include sets with at least one p-value <=", 1f);
        Dataset p = runner.execute()[0].getOriginalDataset();
        // Result rows are query sets and columns are reference sets, with setA first, as in the
        // file.
        assertEquals("x", p.getRowMetadata().getValue(0, 0).toString());
        assertEquals("setA", p.getColumnMetadata().getValue(0, 0).toString());
        assertEquals(1 / 56f, p.getValue(0, 0), 1e-6f);
        // P(X = 0) picks all three query rows from the four rows outside setC, which is C(4, 3) =
        // 4 ways out of 56.
        assertEquals(1 - 4 / 56f, p.getValue(0, 1), 1e-6f);
    }

    /**
     * Viability 80 for A alone and 90 for B alone give 0.2 and 0.1 inhibition, Bliss expects
     * 0.2 + 0.1 - 0.02 = 0.28, and the combination at 50 (0.5) scores 0.22.
     */
    @Test
    public void synergyScoresEachCombinationAgainstBlissIndependence() throws Exception {
        // Dose pairs are (A dose, B dose). The viabilities follow in the same order, with 100 for
        // the untreated row.
        Project[] results = synergy(new float[][]{{0, 0}, {1, 0}, {2, 0}, {0, 1}, {0, 2}, {1, 1}, {1, 2}, {2, 1}, {2, 2}},
                new float[]{100, 80, 60, 90, 70, 50, 30, 40, 10});

        Dataset synergy = results[0].getOriginalDataset();
        // results[0] holds a synergy value for each combination row. results[2] holds the summary
        // scores, one row here for the single pair of A and B.
        Dataset scores = results[2].getOriginalDataset();
        int found = 0;
        for (int i = 0; i < synergy.getRowCount(); i++) {
            // The dose annotations hold Float values, so they are compared with equals(1f).
            // Exactly one row must be the A 1, B 1 combination.
            if (synergy.getRowMetadata().getValue(i, "dose 1").equals(1f) && synergy.getRowMetadata().getValue(i, "dose 2").equals(1f)) {
                assertEquals(0.22f, synergy.getValue(i, 0), 1e-6f);
                found++;
            }
        }
        assertEquals(1, found);
        // The score is the mean over the four combinations: 0.22, 0.26, 0.14 and 0.32.
        assertEquals(1, scores.getRowCount());
        assertEquals(0.235f, scores.getValue(0, 0), 1e-6f);
    }

    /**
     * Runs the synergy action on compounds A and B with the given doses and viabilities.
     */
    private static Project[] synergy(float[][] doses, float[] viability) throws Exception {
        Dataset dataset = new RowMajorArray2DDataset("synergy", doses.length, 1);
        dataset.getRowMetadata().add("compound 1", String.class);
        dataset.getRowMetadata().add("compound 2", String.class);
        dataset.getRowMetadata().add("dose 1", Float.class);
        dataset.getRowMetadata().add("dose 2", Float.class);
        for (int i = 0; i < doses.length; i++) {
            dataset.setValue(i, 0, viability[i]);
            // A compound with zero dose is named "-", so solo rows of A have "-" as compound 2,
            // and the untreated row has "-" for both.
            dataset.getRowMetadata().setValue(i, "compound 1", doses[i][0] > 0 ? "A" : "-");
            dataset.getRowMetadata().setValue(i, "compound 2", doses[i][1] > 0 ? "B" : "-");
            dataset.getRowMetadata().setValue(i, "dose 1", doses[i][0]);
            dataset.getRowMetadata().setValue(i, "dose 2", doses[i][1]);
        }
        // The action draws its C²D² maps against the input heat map, so the active node shows one.
        Project project = new DefaultProject(dataset);
        Application.getWindowManager().setNode(new ProjectGENEEResultTreeNode(project, new History("Synergy")));
        SynergyAction action = new SynergyAction();
        action.beforeWindowShown();
        String[][] parameters = {{"Compound one field", "compound 1"}, {"Compound two field", "compound 2"},
                {"Concentration one field", "dose 1"}, {"Concentration two field", "dose 2"},
                {"Bliss independence model", "true"}};
        for (String[] p : parameters) {
            // Each parameter is looked up by its form label and set from its string form, as typed
            // into the form.
            action.getInputPanelBuilder().getInputParameter(p[0]).setValueFromString(p[1]);
        }
        // createInputMap gathers the values set above into the map that execute reads, and
        // ToolRunner.getProjects turns the result into projects.
        return ToolRunner.getProjects(action.execute(action.createInputMap(), null));
    }

    /**
     * A dose of A (3) with no solo row is skipped; the four combinations after it still count.
     */
    @Test
    public void synergySkipsOnlyACombinationWithoutSoloDoses() throws Exception {
        Project[] results = synergy(new float[][]{{0, 0}, {1, 0}, {2, 0}, {0, 1}, {0, 2}, {3, 1}, {1, 1}, {1, 2}, {2, 1}, {2, 2}},
                new float[]{100, 80, 60, 90, 70, 45, 50, 30, 40, 10});
        Dataset scores = results[2].getOriginalDataset();
        assertEquals(1, scores.getRowCount());
        // The mean stays 0.235, the same as without the extra row, so the A 3 row contributes
        // nothing to the score.
        assertEquals(0.235f, scores.getValue(0, 0), 1e-6f);
    }

    /**
     * Without the combination of A 2 and B 2 its cell of the 3 x 3 dose grid stays empty.
     */
    @Test
    public void synergyGridLeavesAMissingCombinationEmpty() throws Exception {
        Project[] results = synergy(new float[][]{{0, 0}, {1, 0}, {2, 0}, {0, 1}, {0, 2}, {1, 1}, {1, 2}, {2, 1}},
                new float[]{100, 80, 60, 90, 70, 50, 30, 40});
        // The grids are built from the synergy and viability results, with no extra grouping
        // fields.
        List<Dataset[]> grids = new SynergyCompoundHeatMaps("dose 1", "dose 2", "compound 1", "compound 2",
                new String[0], results[0], results[1]).createSynergyAndViabilityDatasets(null, null);
        assertEquals(1, grids.size());
        // Cell (1, 1) holds A 1 with B 1, whose synergy is 0.22, as in the first synergy test.
        assertEquals(0.22f, grids.get(0)[0].getValue(1, 1), 1e-6f);
        // Cell (2, 2) has no measured row, so it is NaN in the synergy grid and in the viability
        // grid.
        assertTrue(Float.isNaN(grids.get(0)[0].getValue(2, 2)));
        assertTrue(Float.isNaN(grids.get(0)[1].getValue(2, 2)));
    }

    /**
     * Rows of dataset a (4 rows) against rows of the linked dataset b (2 rows) give a 4 x 2 matrix.
     */
    @Test
    public void rowDistanceMatrixComparesTwoLinkedDatasets() throws Exception {
        ProjectGENEEResultTreeNode a = new ProjectGENEEResultTreeNode(project(), new History("a"));
        ProjectGENEEResultTreeNode b = new ProjectGENEEResultTreeNode(new DefaultProject(
                new RowMajorArray2DDataset("test2", new float[][]{{1, 2, 4, 8}, {4, 3, 2, 1}})), new History("b"));
        GENEEResultNodeGroup group = new GENEEResultNodeGroup();
        a.setGroup(group);
        b.setGroup(group);
        // The two nodes share one group under a parent node, and a is then made the active node
        // that the action starts from.
        group.setParentNode(new ProjectGENEEResultTreeNode(project(), new History("parent")));
        group.addChild(a);
        group.addChild(b);
        Application.getWindowManager().setNode(a);
        RowDistanceMatrixAction action = new RowDistanceMatrixAction();
        action.beforeWindowShown();
        // The linked dataset is selected by the string form of its node.
        action.getInputPanelBuilder().getInputParameter("Dataset along columns").setValueFromString(b.toString());
        Dataset matrix = ToolRunner.getProjects(action.execute(action.createInputMap(), null))[0].getOriginalDataset();
        assertEquals(4, matrix.getRowCount());
        assertEquals(2, matrix.getColumnCount());
        // Row r0 against the identical (1, 2, 4, 8) scores 1. The rising r3 against the falling
        // (4, 3, 2, 1) scores -1. These are the values Pearson correlation gives for exactly
        // linear pairs.
        assertEquals(1, matrix.getValue(0, 0), 1e-6f);
        assertEquals(-1, matrix.getValue(3, 1), 1e-6f);
    }

    /**
     * y = 100 - 100 / (1 + (x / 10)^2) is half way at x = 10.
     */
    @Test
    public void curveFittingFindsTheIC50OfEachCurve() throws Exception {
        float[] doses = {1, 3, 10, 30, 100, 300, 1000};
        Dataset dataset = new RowMajorArray2DDataset("ic50", doses.length, 1);
        dataset.getRowMetadata().add("id", String.class);
        dataset.getRowMetadata().add("dose", Float.class);
        for (int i = 0; i < doses.length; i++) {
            dataset.getRowMetadata().setValue(i, "id", "compound");
            dataset.getRowMetadata().setValue(i, "dose", doses[i]);
            // At x = 1 the response is about 0.99, at x = 10 exactly 50, and at x = 1000 about
            // 99.99, so the doses span the whole curve.
            dataset.setValue(i, 0, (float) (100 - 100 / (1 + Math.pow(doses[i] / 10, 2))));
        }
        Dataset fit = new ToolRunner("IC\u2085\u2080 (Beta)", new DefaultProject(dataset)).execute()[0].getOriginalDataset();
        // All seven rows share one id and give a single fitted row, whose first value must lie
        // within 0.1 of 10.
        assertEquals(1, fit.getRowCount());
        assertEquals("compound", fit.getRowMetadata().getValue(0, "id"));
        assertEquals(10, fit.getValue(0, 0), 0.1f);
    }

    /**
     * A spreadsheet matched on the only row annotation adds its other columns as annotations.
     */
    @Test
    public void annotateRowsAddsTheColumnsOfAFileMatchedOnTheRowIds() throws Exception {
        Dataset dataset = new RowMajorArray2DDataset("test", 3, 1);
        dataset.getRowMetadata().add("id", String.class);
        for (int i = 0; i < 3; i++) {
            dataset.getRowMetadata().setValue(i, "id", "r" + i);
        }
        Project project = new DefaultProject(dataset);
        Application.getWindowManager().setNode(new ProjectGENEEResultTreeNode(project, new History("Open")));
        // The file lists r2 before r0 and leaves out r1, so annotations must be matched by id, not
        // by row position.
        File file = write("annotations.txt", "id\tkind\nr2\tB\nr0\tA\n");
        new AnnotateAction(true).load(file.getPath());
        // The annotation may land after load returns, so the test polls up to 100 times at 50 ms
        // intervals, five seconds in all, for the kind column to appear.
        for (int i = 0; i < 100 && dataset.getRowMetadata().getColumnIndex("kind") == -1; i++) {
            Thread.sleep(50);
        }
        assertEquals("A", dataset.getRowMetadata().getValue(0, "kind"));
        // Row r1 has no line in the file, so its kind stays null.
        assertEquals(null, dataset.getRowMetadata().getValue(1, "kind"));
        assertEquals("B", dataset.getRowMetadata().getValue(2, "kind"));
    }
}
