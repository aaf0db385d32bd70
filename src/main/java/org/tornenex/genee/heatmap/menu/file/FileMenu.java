/*
 * Builds the File menu for a heat map panel: import sources, open actions, annotation, linking,
 * saving and, on non-macOS standalone runs, an Exit item. One flag, computed from the row count of
 * the project's original dataset, sets the enabled state of the items that need data. An empty
 * dataset therefore leaves annotate, link, save dataset, save image and save session disabled. The
 * SpectraMax import, open/save session and dendrogram save items are added only when
 * Application.isDevVersion() is true. The save dataset and save image actions come from the
 * panel's editor kit, not from this class.
 */
package org.tornenex.genee.heatmap.menu.file;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.TreeNavigator;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.actions.AnnotateAction;
import org.tornenex.genee.gui.actions.AnnotateRowsFromWebsite;
import org.tornenex.genee.gui.actions.SaveDatasetAction;
import org.tornenex.genee.gui.actions.SaveDendrogramAction;
import org.tornenex.genee.heatmap.ExampleDatasetsMenu;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.ImportAnalystTxtFiles;
import org.tornenex.genee.heatmap.ImportEnVisionTxtFiles;
import org.tornenex.genee.heatmap.ImportLmnxCsv;
import org.tornenex.genee.heatmap.ImportRankedLists;
import org.tornenex.genee.heatmap.ImportSpectraMaxFiles;
import org.tornenex.genee.heatmap.LinkToMenu;
import org.tornenex.genee.heatmap.OpenFileAction;
import org.tornenex.genee.heatmap.OpenRecentMenu;
import org.tornenex.genee.heatmap.menu.SaveImageAction;
import org.tornenex.genee.io.persistence.SessionSaver;
import org.tornenex.genee.io.util.TrackerUtil;
import org.jdesktop.swingx.util.OS;

public class FileMenu extends JMenu {

    /**
     * Kept as a field and bound to the heat map panel in the constructor, so the image action
     * works on that panel.
     */
    private SaveImageAction saveImageMenu;

    public FileMenu(final HeatMapPanel heatMapPanel) {
        super("File");
        // Computed once while the menu is built, so the enabled states reflect the dataset as it
        // is at that moment.
        final boolean enabled = heatMapPanel.getProject().getOriginalDataset().getRowCount() > 0;

        final JMenu importMenu = new JMenu("Import");
        importMenu.add(new ImportFromClipboard());
        importMenu.addSeparator();

        importMenu.add(new ImportEnVisionTxtFiles());
        importMenu.add(new ImportLmnxCsv());
        importMenu.add(new ImportRankedLists());
        importMenu.add(new ImportAnalystTxtFiles());
        importMenu.add(new ImportFromGEO());

        if (Application.isDevVersion()) {
            importMenu.add(new ImportSpectraMaxFiles());
        }
        add(importMenu);

        add(new JSeparator());

        add(new OpenFileAction());
        add(new OpenRecentMenu());
        // Asks for a session directory, starting in the root sessions directory; a cancelled
        // dialog returns null and nothing happens. Loading runs off the event thread, and the
        // loaded node is handed to Application.add with true only in succeeded.
        final AbstractAction openSessionAction = new AbstractAction("Open Session\u2026") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                TrackerUtil.trackPageView("Open Session");
                final File file = FileChooserUtil.showSelectDirectoryDialog(FileMenu.this, "Select Directory", SessionSaver.getRootSessionsDir());
                if (file == null) {
                    return;
                }
                new BackgroundTask<GENEEFolderNode>("Loading " + file.getName()) {
                    @Override
                    protected GENEEFolderNode doInBackground() throws Exception {
                        return SessionSaver.open(file);
                    }

                    @Override
                    protected void succeeded(GENEEFolderNode node) {
                        Application.add(node, true);
                    }
                }.execute();
            }
        };
        // The shortcut is the platform menu key plus Shift+O; it is set even when the action is
        // not added below.
        openSessionAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, UIUtil.getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK));
        if (Application.isDevVersion()) {
            add(openSessionAction);
        }
        add(new ExampleDatasetsMenu());
        add(new JSeparator());

        // The boolean passed to AnnotateAction is false for the column action and true for the row
        // action, as the variable names pair them.
        final AnnotateAction annotateColumnsAction = new AnnotateAction(false);
        annotateColumnsAction.setEnabled(enabled);
        final AnnotateAction annotateRowsAction = new AnnotateAction(true);
        annotateRowsAction.setEnabled(enabled);
        add(annotateColumnsAction);
        add(annotateRowsAction);
        final AnnotateRowsFromWebsite annotateRowsFromWebsite = new AnnotateRowsFromWebsite();
        annotateRowsFromWebsite.setEnabled(enabled);
        add(annotateRowsFromWebsite);
        add(new JSeparator());

        final LinkToMenu linkToMenu = new LinkToMenu(true);
        linkToMenu.setEnabled(enabled);
        add(linkToMenu);
        add(new JSeparator());

        SaveDatasetAction saveDatasetAction = heatMapPanel.getHeatMapEditorKit().getSaveDatasetAction();
        saveDatasetAction.setEnabled(enabled);
        add(saveDatasetAction);

        saveImageMenu = heatMapPanel.getHeatMapEditorKit().getSaveImageAction();
        saveImageMenu.setJComponent(heatMapPanel);
        saveImageMenu.setEnabled(enabled);
        add(saveImageMenu);

        if (Application.isDevVersion()) {
            // showGui returns a map from folder nodes to strings, or null, which ends the action
            // without saving. Saving also needs a navigator, whose root is passed with the map. An
            // IOException is printed and reported in an error dialog instead of being rethrown.
            final AbstractAction saveSessionAction = new AbstractAction("Save Session\u2026") {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    TrackerUtil.trackPageView("Save Session");
                    final Map<GENEEFolderNode, String> map = SessionSaver.showGui();
                    if (map != null) {
                        final TreeNavigator navigator = Application.getNavigator();
                        if (navigator != null) {
                            try {
                                SessionSaver.save(navigator.getRoot(), map);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "Unable to save session.");
                            }
                        }
                    }
                }
            };
            saveSessionAction.setEnabled(enabled);
            add(saveSessionAction);

            add(new JSeparator());
            final SaveDendrogramAction saveColumnDendrogramAction = new SaveDendrogramAction(false);
            // Each dendrogram save item is enabled only when the panel has the matching dendrogram
            // panel, independent of the data flag.
            saveColumnDendrogramAction.setEnabled(heatMapPanel.getColumnDendrogramPanel() != null);
            add(saveColumnDendrogramAction);
            final SaveDendrogramAction saveRowDendrogramAction = new SaveDendrogramAction(true);
            saveRowDendrogramAction.setEnabled(heatMapPanel.getRowDendrogramPanel() != null);
            add(saveRowDendrogramAction);
        }

        // The Exit item appears only when the OS is not macOS and the application is standalone.
        if (!OS.isMacOSX() && Application.isStandalone()) {
            add(new JSeparator());
            add(new AbstractAction("Exit") {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    Application.quit();
                }
            });
        }
    }
}
