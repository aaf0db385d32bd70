/*
 * Turns the input dataset's rows into columns and returns the result as a new project inside a
 * result folder.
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
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class TransposeAction extends AbstractInputAction {

    public TransposeAction() {
        super("Transpose");
        setShowSelectedAndMasked(true);
        setRunInBackground(false);
    }

    protected MutableTreeNode execute(Map<String, Object> map, ProgressNotifier status)
            throws Exception {
        Project project = (Project) map.get("project");
        Dataset dataset = (Dataset) map.get("dataset");
        History history = getHistory(map);
        // Builds a transposed view and passes it through DatasetUtil.shallowCopy; the new project
        // is made from this and the source project.
        Dataset d = DatasetUtil.shallowCopy(DatasetUtil.transposeView(dataset));
        Project newProject = new DefaultProject(d, project);
        // The dendrograms are swapped because the old columns are now rows and the old rows are
        // now columns.
        newProject.setRowDendrogram(project.getColumnDendrogram());
        newProject.setColumnDendrogram(project.getRowDendrogram());
        ProjectGENEEResultTreeNode resultNode = new ProjectGENEEResultTreeNode(newProject, history);
        // The folder is named from the Operation entry, which ToolRunner.execute fills from the
        // action name.
        return new GENEEFolderNode((String) map.get("Operation"), history,
                resultNode);
    }
}
