/*
 * Runs the data-adjustment operations as a GUI action. The constructor binds an
 * AdjustDataAlgorithmInput to this action, and customizeMap lets that input fill the parameter map
 * from the current project. execute then has the input produce an adjusted dataset, wraps it in a
 * new project built from the map's "project" entry, and returns a result node that records the
 * run's history.
 */
package org.tornenex.genee.gui.actions;

import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.math.adjust.gui.AdjustDataAlgorithmInput;
import org.tornenex.genee.matrix.Dataset;

public class AdjustDataAction extends AbstractInputAction {

    private AdjustDataAlgorithmInput adjustDataAlgorithmInput;

    public AdjustDataAction() {
        super("Adjust");
        setDescription("Select one or more operations. Operations are performed in order listed.");
        adjustDataAlgorithmInput = new AdjustDataAlgorithmInput(this);
    }

    @Override
    protected MutableTreeNode execute(Map<String, Object> map,
            ProgressNotifier status) throws Exception {

        // The operations chosen in the map are applied by the input object, in the order they are
        // listed.
        Dataset dataset = adjustDataAlgorithmInput.execute(map);
        Project p = new DefaultProject(dataset, (Project)map.get("project"));
        return new ProjectGENEEResultTreeNode(p, getHistory(map));
    }

    @Override
    protected void customizeMap(Project p, Map<String, Object> map) {
        adjustDataAlgorithmInput.customizeMap(p, map);
    }

}
