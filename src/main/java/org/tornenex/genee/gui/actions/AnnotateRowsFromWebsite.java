/*
 * Adds chip-file annotations to the current project's row metadata. The first invocation builds a
 * dialog around a ChipFileInput with an OK/Cancel bar and keeps it. Later invocations only show it
 * again, so the last selection is kept. On OK, the user picks a row metadata column to match on.
 * The selected chip file is then read in a background task into the original dataset's row
 * metadata, and a row metadata change event is fired.
 */
package org.tornenex.genee.gui.actions;

import gnu.trove.list.array.TIntArrayList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gsea.ChipFileInput;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.excel.AddToMetadataContentHandler;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * This class provides the "Annotate Rows From Website" functionality.
 */
public class AnnotateRowsFromWebsite extends AbstractAction {

    /**
     * Both are created on the first actionPerformed and reused after that.
     */
    private GENEEWindow dialog;
    private ChipFileInput chipFileInput;

    public AnnotateRowsFromWebsite() {
        super("Annotate Rows From FTP site…");
    }

    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String) getValue(NAME));

        if (dialog == null) {
            chipFileInput = new ChipFileInput(false);
            chipFileInput.init();
            try {
                dialog = Application.createDialog("Select Chip");
                // The listener hides the dialog first. A cancelled match-column choice returns
                // before any file is read.
                JPanel okCancelPanel = UIUtil.buildOKCancelBar(dialog, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dialog.setVisible(false);
                        final Project project = Application.getProject();
                        final Dataset fullDataset = project.getOriginalDataset();

                        String datasetMetadataName = AnnotateAction.
                                getDatasetMetadataNameToMatchOn((fullDataset.getRowMetadata()), null);

                        if (datasetMetadataName == null) {
                            return;
                        }

                        final File file = chipFileInput.getParameterValue();

                        // With no chip file selected, nothing is loaded.
                        if (file != null) {
                            new BackgroundTask<Void>("Load Annotations") {
                                protected Void doInBackground() throws Exception {
                                    try {
                                        // Maps each string value of the chosen row column to all
                                        // row indices that hold it, for the handler to match chip
                                        // rows against.
                                        Map<String, TIntArrayList> keyToIndices = VectorUtil.
                                                createStringValueToIndicesMap(fullDataset.getRowMetadata().
                                                        get(datasetMetadataName));

                                        // Annotations go straight into the original dataset's row
                                        // metadata. No color model is passed, unlike
                                        // AnnotateAction.
                                        new ExcelReader(IOUtil.getPath(file),
                                                new AddToMetadataContentHandler(fullDataset.getRowMetadata(),
                                                        null, null, keyToIndices, true));

                                    } catch (IOException e) {
                                        // A failed read only reports an error. Execution then
                                        // falls through, so the change event is still fired.
                                        e.printStackTrace();
                                        UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "Unable to connect to website");
                                    }

                                    // The event is posted through UIUtil.invokeLater instead of
                                    // being fired directly from the background step.
                                    UIUtil.invokeLater(new Runnable() {
                                        public void run() {
                                            project.fireRowMetadataChanged();
                                        }
                                    });

                                    return null;
                                }
                            }.execute();

                        }
                    }
                });
                dialog.getContentPane().add(chipFileInput.getJComponent());
                dialog.getContentPane().add(okCancelPanel, BorderLayout.SOUTH);
                dialog.pack();
                dialog.setVisible(true);
            } catch (Exception e1) {
                // A failure while building the dialog is only printed, and no dialog is shown for
                // this call.
                e1.printStackTrace();
            }
        } else {
            dialog.setVisible(true);
        }
    }
}
