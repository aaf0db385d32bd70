/*
 * Checks that linking a second project into an owner pairs values by row and column id, not by
 * position. The node helper builds a 3x3 dataset whose rows and columns follow a given order of
 * ids. The test links a shuffled copy into an in-order owner, then reads the linked series back
 * from the owner's dataset.
 */
package org.tornenex.genee.heatmap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class LinkProjectsTest {

    /**
     * Value 10 x row + column, with rows G1..G3 and columns S1..S3 in the given order.
     */
    private static ProjectGENEEResultTreeNode node(int... order) {
        Dataset d = new RowMajorArray2DDataset("d", 3, 3);
        d.getRowMetadata().add("Id", String.class);
        d.getColumnMetadata().add("Id", String.class);
        for (int i = 0; i < 3; i++) {
            d.getRowMetadata().setValue(i, "Id", "G" + order[i]);
            d.getColumnMetadata().setValue(i, "Id", "S" + order[i]);
            for (int j = 0; j < 3; j++) {
                // With order (3, 1, 2), row 0 is G3 and column 1 is S1, so that cell holds 31.
                // Each value encodes its own row and column ids wherever it sits.
                d.setValue(i, j, 10 * order[i] + order[j]);
            }
        }
        return new ProjectGENEEResultTreeNode(new DefaultProject(d), new History("Open"));
    }

    @Test
    public void theLinkedSeriesReadsTheRowAndColumnOfTheSameName() {
        ProjectGENEEResultTreeNode owner = node(1, 2, 3);
        String[] id = {"Id"};
        new LinkProjects().link(node(3, 1, 2), id, id, owner, id, id);
        Dataset linked = owner.getProject().getOriginalDataset();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // The third argument picks series 1, the linked one here. Matching by id means
                // cell (0, 0) reads 11 from the shuffled node's G1/S1 cell, not 33 from the same
                // position.
                assertEquals(10 * (i + 1) + j + 1, linked.getValue(i, j, 1), 0f);
            }
        }
    }
}
