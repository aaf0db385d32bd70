/*
 * Round-trips a project through GCTX: it is written with ProjectIO.writeProject and read back.
 * Values, row and column annotations and the row dendrogram are then compared with the originals.
 * fill builds annotation vectors, gtr turns a dendrogram into text so two trees compare as
 * strings, and assertSameMetadata checks names, types and values.
 */
package org.tornenex.genee.io.matrix.gctx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.clustering.hierarchical.AtrGtrDendrogram;
import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class GctxProjectWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The values include NaN, a negative with many digits, a tiny magnitude and a huge one. A
     * float that lost precision or its NaN on the way fails the exact comparison.
     */
    private static final float[][] VALUES = {
            {0.1f, Float.NaN},
            {-1234.5678f, 1e-8f},
            {3e9f, 7f}};

    private static void fill(MetadataModel metadata, String field, Class<?> c, Object... values) {
        // addRowVector is also used for column metadata here; the index runs over the items of
        // whichever model is given.
        Vector v = MetadataUtil.addRowVector(metadata, field, c);
        for (int i = 0; i < values.length; i++) {
            v.setValue(i, values[i]);
        }
    }

    private static String gtr(Dendrogram dendrogram) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Two trees whose saved gtr text is equal are taken as the same tree.
        dendrogram.save(os, "gtr");
        return os.toString();
    }

    /** Compares annotations by name: the file lists them in name order. */
    private static void assertSameMetadata(MetadataModel expected, MetadataModel actual) {
        assertEquals(new HashSet<String>(MetadataUtil.getNames(expected)), new HashSet<String>(MetadataUtil.getNames(actual)));
        for (String name : MetadataUtil.getNames(expected)) {
            // The annotation name is the assertion message, so a failure names its field. Checking
            // the class keeps a Float field from passing if it came back as another type.
            assertEquals(name, expected.get(name).getColumnClass(), actual.get(name).getColumnClass());
            for (int i = 0; i < expected.getItemCount(); i++) {
                assertEquals(name, expected.getValue(i, name), actual.getValue(i, name));
            }
        }
    }

    @Test
    public void savedProjectOpensWithSameValuesAnnotationsAndRowDendrogram() throws Exception {
        Dataset d = new RowMajorArray2DDataset("test", VALUES);
        fill(d.getRowMetadata(), "gene id", String.class, "GENE0X", "GENE1X", "GENE2X");
        fill(d.getRowMetadata(), "Description", String.class, "first", "second one", "third");
        fill(d.getRowMetadata(), "score", Float.class, 0.5f, Float.NaN, -2f);
        fill(d.getColumnMetadata(), "id", String.class, "S1", "S2");
        fill(d.getColumnMetadata(), "dose", Float.class, 1.5f, 10f);
        Project project = new DefaultProject(d);
        // The leaf ids are the gene id values. The tree joins GENE0X with GENE2X first, then adds
        // GENE1X, so its leaf order differs from row order and must be kept by the file.
        project.setRowDendrogram(new AtrGtrDendrogram(new String[] {"GENE0X", "GENE1X", "GENE2X"},
                new AtrGtrDendrogram.BufferedReaderDendrogramReader(new BufferedReader(new StringReader(
                        "NODE1X\tGENE0X\tGENE2X\t0.25\nNODE2X\tNODE1X\tGENE1X\t0.75\n"))), null, null));

        // The path given has no extension; the returned path is the file actually written and the
        // one read back.
        String path = ProjectIO.writeProject(project, "gctx", new File(folder.getRoot(), "data").getPath());
        Project read = ProjectIO.readProject(path);

        Dataset r = read.getOriginalDataset();
        assertEquals(VALUES.length, r.getRowCount());
        assertEquals(VALUES[0].length, r.getColumnCount());
        for (int i = 0; i < VALUES.length; i++) {
            for (int j = 0; j < VALUES[0].length; j++) {
                // A delta of 0 makes the check exact. JUnit's float assertEquals counts NaN as
                // equal to NaN, so the missing cell passes.
                assertEquals(VALUES[i][j], r.getValue(i, j), 0f);
            }
        }
        assertSameMetadata(d.getRowMetadata(), r.getRowMetadata());
        assertSameMetadata(d.getColumnMetadata(), r.getColumnMetadata());
        assertNotNull(read.getRowDendrogram());
        assertArrayEquals(project.getRowDendrogram().getLeafNodeIds(), read.getRowDendrogram().getLeafNodeIds());
        assertEquals(gtr(project.getRowDendrogram()), gtr(read.getRowDendrogram()));
        // No column tree was set, so none must appear on reading.
        assertEquals(null, read.getColumnDendrogram());
    }
}
