package org.tornenex.genee.clustering.hierarchical;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AtrGtrDendrogramTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A .gtr file of correlations, which fall toward the root: they are turned into distances
     * from the first merge (0.9 - 0.5 = 0.4 at the root), and the scale ends at the root.
     */
    @Test
    public void similarityTreeIsScaledToTheRootsConvertedDistance() throws Exception {
        File gtr = folder.newFile("d.gtr");
        FileUtils.writeStringToFile(gtr, "NODE1X\tG1\tG2\t0.9\nNODE2X\tNODE1X\tG3\t0.5\n", "UTF-8");
        AtrGtrDendrogram dendrogram = new AtrGtrDendrogram(new String[]{"G1", "G2", "G3"}, gtr.getPath());
        assertEquals(0.4f, dendrogram.getRootNodes()[0].getDistance(), 1e-6f);
        assertEquals(0.4f, dendrogram.getMaxDistance(), 1e-6f);
    }
}
