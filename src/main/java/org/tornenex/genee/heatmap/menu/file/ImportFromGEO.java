/*
 * Menu action that imports a GEO SOFT file chosen by the user. The file name decides which parser
 * builds the Project. Parsing runs in a background task. On success the project is added to the
 * application inside a folder node named "GEO", with a history entry recording the dataset name
 * under "ID".
 */
package org.tornenex.genee.heatmap.menu.file;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.GEODatasetParser;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.matrix.GEOSeriesParser;

public class ImportFromGEO extends AbstractAction {

    public ImportFromGEO() {
        super("GEO SOFT File\u2026");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The page view is tracked under this action's own name, "GEO SOFT File…".
        TrackerUtil.trackPageView((String) getValue(Action.NAME));
        final File file = FileChooserUtil.showOpenDialog(UIUtil.getCurrentFrame(), "Select GSE or GDS SOFT File");
        if (file != null) {
            // A case-insensitive "GDS" prefix selects the dataset parser; for example
            // "gds507.soft" goes to GEODatasetParser, while "GSE1.soft" or any other name goes to
            // GEOSeriesParser.
            boolean gds = file.getName().toUpperCase().startsWith("GDS");
            final String path = IOUtil.getPath(file);
            new BackgroundTask<Project>("Importing " + file.getName()) {
                @Override
                protected Project doInBackground() throws Exception {
                    Project p = !gds ?
                            new GEOSeriesParser(path, false).createProject() :
                            new GEODatasetParser(path, false).createProject();
                    return p;
                }

                @Override
                protected void succeeded(final Project p) {
                    History history = new History("Imported from GEO");
                    // Records the name that the parser gave to the original dataset.
                    history.add("ID", p.getOriginalDataset().getName());
                    Application.add(new GENEEFolderNode("GEO", history, new ProjectGENEEResultTreeNode(p, history)));
                }
            }.execute();
        }
    }
}
