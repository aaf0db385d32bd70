/*
 * Action labelled "Data Table" that shows the project's data in a new window. Each time it runs,
 * it records a page view under the action's name, builds a DatasetTablePanel for the project, puts
 * it in a new view window, sizes the window with pack and shows it.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.table.DatasetTablePanel;

public class DatasetTableAction extends AbstractAction {
    private Project project;

    public DatasetTableAction(Project project) {
        super("Data Table");
        this.project = project;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String) getValue(Action.NAME));
        final DatasetTablePanel datasetTablePanel = new DatasetTablePanel(project);
        final GENEEWindow window = Application.createViewWindow("Data Table", datasetTablePanel);
        window.getContentPane().add(datasetTablePanel);
        window.pack();
        window.setVisible(true);
    }
}
