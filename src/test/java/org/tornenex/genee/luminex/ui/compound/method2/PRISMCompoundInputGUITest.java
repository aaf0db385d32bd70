package org.tornenex.genee.luminex.ui.compound.method2;

import static org.junit.Assert.assertEquals;

import javax.swing.tree.MutableTreeNode;

import org.junit.Test;
import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.actions.ToolRunner;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class PRISMCompoundInputGUITest {

    /**
     * Each plate holds one background well, two untreated wells and one well of X; plate P2 reads
     * twice as high as P1. With the form's defaults, the background median is subtracted per
     * plate and each plate is scaled so that its untreated median is 100, which puts X at 25 and
     * 20 on both plates. The plate and concentration annotations are found whatever their case.
     */
    @Test
    public void defaultRunScalesEachPlateToItsUntreatedMedian() throws Exception {
        Class.forName(ToolRunner.class.getName());
        String[] compounds = {"PCR no DNA", "DMSO", "DMSO", "X"};
        float[] concentrations = {0, 0, 0, 10};
        float[][] values = {{10, 20}, {210, 120}, {210, 120}, {60, 40}};
        Dataset dataset = new RowMajorArray2DDataset("prism", 8, 2);
        dataset.getRowMetadata().add("Compound", String.class);
        dataset.getRowMetadata().add("Plate", String.class);
        dataset.getRowMetadata().add("Concentration", Float.class);
        for (int plate = 0; plate < 2; plate++) {
            for (int i = 0; i < 4; i++) {
                int row = plate * 4 + i;
                dataset.getRowMetadata().setValue(row, "Compound", compounds[i]);
                dataset.getRowMetadata().setValue(row, "Plate", "P" + (plate + 1));
                dataset.getRowMetadata().setValue(row, "Concentration", concentrations[i]);
                dataset.setValue(row, 0, values[i][0] * (plate + 1));
                dataset.setValue(row, 1, values[i][1] * (plate + 1));
            }
        }
        Project project = new DefaultProject(dataset);
        ProjectGENEEResultTreeNode node = new ProjectGENEEResultTreeNode(project, new History("Open"));
        Application.getWindowManager().setNode(node);

        new PRISMCompoundInputGUI(project).process();
        for (int i = 0; i < 200 && node.getChildCount() == 0; i++) {
            Thread.sleep(50);
        }

        Dataset scaled = null;
        for (Project p : ToolRunner.getProjects((MutableTreeNode) node.getChildAt(0))) {
            if (p.getOriginalDataset().getName().equals("Scale to untreated=100")) {
                scaled = p.getOriginalDataset();
            }
        }
        for (int row : new int[]{3, 7}) {
            assertEquals("X", scaled.getRowMetadata().getValue(row, "Compound"));
            assertEquals(25f, scaled.getValue(row, 0), 1e-4f);
            assertEquals(20f, scaled.getValue(row, 1), 1e-4f);
        }
    }
}
