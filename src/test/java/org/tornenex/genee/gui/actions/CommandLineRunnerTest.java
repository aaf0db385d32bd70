/*
 * Runs CommandLineRunner as a separate headless Java process on a small GCT file, then reads back
 * the GCTX it writes and checks the k-means cluster annotation on every row. The child process
 * uses this JVM's java.home and class path and runs inside the temporary folder. Its combined
 * output goes to out.txt, whose text becomes the failure message if no result folder appears.
 */
package org.tornenex.genee.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.matrix.Dataset;

public class CommandLineRunnerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs as a user would, in its own JVM from a working directory of its own, as the runner writes
     * under the current directory.
     */
    @Test
    public void writesTheActionsResultAsGctxUnderAFolderNamedAfterTheAction() throws Exception {
        File gct = folder.newFile("small.gct");
        // The GCT 1.2 text is a version line, a line giving 4 rows and 6 sample columns, a header
        // with Name and Description before the samples, and one line per gene.
        Files.write(gct.toPath(), ("#1.2\n4\t6\nName\tDescription\tA1\tA2\tA3\tB1\tB2\tB3\n"
                + "g1\td1\t1\t2\t3\t1.5\t2.5\t2\ng2\td2\t10\t11\t12\t1\t2\t3\n"
                + "g3\td3\t5\t4\t3\t4\t5\t3\ng4\td4\t1234.5\t2000\t1500\t10\t20\t30\n").getBytes(StandardCharsets.UTF_8));
        File out = folder.newFile("out.txt");
        // After the main class come the action name, the input path, and each parameter as a
        // name=value argument.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                CommandLineRunner.class.getName(), "K-Means Clustering", gct.getPath(), "Cluster rows=true",
                "Cluster columns=false", "Row clusters=2")
                .directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
        // waitFor returns false if the process is still running after 120 seconds, which fails the
        // test instead of letting it hang.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));

        // The result folder is named after the action, with its space replaced by an underscore.
        // listFiles returns null when that folder does not exist.
        File[] results = new File(folder.getRoot(), "K-Means_Clustering").listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".gctx");
            }
        });
        assertNotNull(new String(Files.readAllBytes(out.toPath())), results);
        assertEquals(1, results.length);
        // The dataset read back must keep the input's 4 rows and 6 columns.
        Dataset dataset = ProjectIO.readProject(results[0].getPath()).getOriginalDataset();
        assertEquals(4, dataset.getRowCount());
        assertEquals(6, dataset.getColumnCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(dataset.getRowMetadata().getValue(i, "2 Clusters"));
        }
    }
}
