/*
 * Collapses the current dataset by the options chosen in the dialog. Rows are handled directly;
 * columns are handled through a transposed view that is transposed back after collapsing. The
 * result is wrapped in a new project under a folder node named by the "Operation" entry. The UI
 * object, created with the action, registers the dialog parameters, and beforeWindowShown
 * refreshes the replicate choices each time the dialog opens.
 */
package org.tornenex.genee.gui.actions;

import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.math.stat.CollapseDataset;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class CollapseDatasetAction extends AbstractInputAction {
    private CollapseDatasetUI ui = new CollapseDatasetUI(this);



    public CollapseDatasetAction() {
        super("Collapse");
    }

    @Override
    public boolean beforeWindowShown() {
        ui.updateChoices();
        return true;
    }

    @Override
    protected MutableTreeNode execute(Map<String, Object> map, ProgressNotifier status) throws Exception {
        Dataset dataset = (Dataset) map.get("dataset");
        Project project = (Project) map.get("project");

        CollapseDataset c = CollapseDatasetUI.getCollapseDataset(map);
        // The combo box offers "Rows" and "Columns", and any value other than "rows" in any case
        // is treated as columns.
        boolean collapseRows = "rows".equalsIgnoreCase((String)map.get("Collapse"));
        c.setDataset(collapseRows ? dataset : DatasetUtil.transposeView(dataset));
        History history = getHistory(map);
        Dataset d = c.execute();
        d = collapseRows ? d : DatasetUtil.transposeView(d);
        Project newProject = new DefaultProject(d, project);
        ProjectGENEEResultTreeNode resultNode = new ProjectGENEEResultTreeNode(newProject, history);
        return new GENEEFolderNode((String) map.get("Operation"), history, resultNode);
    }


}
