package org.tornenex.genee.luminex.ui.rnai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.swing.tree.MutableTreeNode;

import org.junit.Test;
import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.actions.ToolRunner;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.math.stat.CollapseMethodOption;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class RNAiProcessorTest {

    /**
     * Each plate has two background wells (puro- only) and both puro states of hairpins shA and
     * shB, with the puro- shA well in the plate's first row. After the background (median 10) is
     * subtracted, no hairpin falls under the puro+/puro- censor (0.8 and 0.4 against 0.3; the
     * background wells have no puro+ well to compare with), each plate is scaled to its puro- shA
     * well, the two plates are collapsed, and shA (puro- 1, puro+ 0.8) and shB (median of 2 and 4,
     * of 0.8 and 1.6) are paired and averaged.
     */
    @Test
    public void hairpinsArePairedByPuroStatusAfterCensoringAndScalingToTheControl() throws Exception {
        Class.forName(ToolRunner.class.getName());
        String[] hairpins = {"shA", "bg", "bg", "shA", "shB", "shB"};
        float[] puro = {0, 0, 0, 1, 0, 1};
        float[][] values = {{110, 12, 8, 90, 210, 90}, {210, 14, 6, 170, 810, 330}};
        Dataset dataset = new RowMajorArray2DDataset("rnai", 12, 1);
        dataset.getRowMetadata().add("hairpin", String.class);
        dataset.getRowMetadata().add("plate", String.class);
        dataset.getRowMetadata().add("puro", Float.class);
        for (int plate = 0; plate < 2; plate++) {
            for (int i = 0; i < 6; i++) {
                int row = plate * 6 + i;
                dataset.getRowMetadata().setValue(row, "hairpin", hairpins[i]);
                dataset.getRowMetadata().setValue(row, "plate", "P" + plate);
                dataset.getRowMetadata().setValue(row, "puro", puro[i]);
                dataset.setValue(row, 0, values[plate][i]);
            }
        }
        Project project = new DefaultProject(dataset);
        ProjectGENEEResultTreeNode node = new ProjectGENEEResultTreeNode(project, new History("Open"));
        Application.getWindowManager().setNode(node);

        // Set up as PRISMRNAiInputGUI.process does.
        RNAiProcessor processor = new RNAiProcessor();
        processor.setProject(project);
        processor.setMetadataNames(new String[]{"puro"}, "plate");
        processor.setBackgroundSubtract(true, "hairpin", "bg", CollapseMethodOption.MEDIAN, -1, -1);
        processor.setHairpinFieldName("hairpin");
        processor.setCollapseReplicatesMethod(CollapseMethodOption.MEDIAN, -1, -1, new String[]{"hairpin", "puro"});
        processor.setLowSignalFilterParameter("", Float.NaN, 0);
        processor.puroPlusDividedByPuroMinusCensorValue = 0.3f;
        processor.customScaleTo = true;
        processor.customScaleToValues = Arrays.asList(new String[]{"shA"}, new String[]{"shA"});
        processor.customScaleToPuroStatus = Arrays.asList(0, 0);
        processor.process();
        // The result folder is added to the application, which opens its nodes.
        for (int i = 0; i < 200 && Application.getWindowManager().getNode() == node; i++) {
            Thread.sleep(50);
        }

        Project[] results = ToolRunner.getProjects((MutableTreeNode) Application.getWindowManager().getNode().getParent());
        Dataset puroPlus = results[results.length - 3].getOriginalDataset();
        Dataset puroMinus = results[results.length - 2].getOriginalDataset();
        Dataset average = results[results.length - 1].getOriginalDataset();
        assertEquals("shA", puroPlus.getRowMetadata().getValue(0, "hairpin"));
        assertEquals("shB", puroMinus.getRowMetadata().getValue(1, "hairpin"));
        assertArrayEquals(new float[]{0.8f, 1.2f}, new float[]{puroPlus.getValue(0, 0), puroPlus.getValue(1, 0)}, 1e-6f);
        assertArrayEquals(new float[]{1, 3}, new float[]{puroMinus.getValue(0, 0), puroMinus.getValue(1, 0)}, 1e-6f);
        assertArrayEquals(new float[]{0.9f, 2.1f}, new float[]{average.getValue(0, 0), average.getValue(1, 0)}, 1e-6f);
    }
}
