/*
 * Menu action that opens a dialog asking for a mapping file, an image input directory, an output
 * directory and a plate-name token index. On OK it validates these inputs and runs
 * RenameImageFiles.rename in a background task. The dialog and its input fields are built on the
 * first invocation and kept in fields. The OK listener reads those fields, so later invocations
 * reshow the same dialog with the values entered before.
 */
package org.tornenex.genee.compound.painter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextField;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.FileInputParameter;
import org.tornenex.genee.io.util.TrackerUtil;

/**
 * Action for renaming images.
 */
public class RenameImageFilesAction extends AbstractAction {

    /**
     * These three inputs and window stay null until the first actionPerformed call builds the
     * dialog.
     */
    private FileInputParameter imageDirectoryInputPanel;

    private FileInputParameter mappingFileInputPanel;

    private FileInputParameter outputDirectoryInputPanel;

    private GENEEWindow window;


    public RenameImageFilesAction() {
        super("Rename Images…");
    }

    public void actionPerformed(final ActionEvent e) {
        // A page view is tracked on every invocation under the action's name, "Rename Images…".
        TrackerUtil.trackPageView((String)getValue(Action.NAME));

        if (window == null) {
            window = Application.createDialog("Rename Images");

            final FormBuilder formBuilder = new FormBuilder();
            formBuilder.nextRow();

            mappingFileInputPanel = new FileInputParameter("", FileInputParameter.OPEN_FILE);
            imageDirectoryInputPanel = new FileInputParameter("", FileInputParameter.OPEN_DIRECTORY);
            outputDirectoryInputPanel = new FileInputParameter("", FileInputParameter.OPEN_DIRECTORY);

            formBuilder.addLabel("Mapping file:");
            formBuilder.add(mappingFileInputPanel);
            formBuilder.nextRow();
            formBuilder.addLabel("Image input directory:");
            formBuilder.add(imageDirectoryInputPanel);
            formBuilder.nextRow();
            formBuilder.addLabel("Renamed images output directory:");
            formBuilder.add(outputDirectoryInputPanel);
            formBuilder.nextRow();
            formBuilder.addLabel("Index of plate name in file:");
            // Default 0 selects the first underscore-separated token of each image name as the
            // plate.
            final JTextField plateNameIndexField = new JTextField("0", 12);
            formBuilder.add(plateNameIndexField);
            formBuilder.nextRow();

            window.getContentPane().add(formBuilder.getPanel());

            window.getContentPane().add(UIUtil.buildOKCancelBar(window, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {

                    // Inputs are checked in form order; each failure shows an error and returns
                    // with the dialog still open, so the user can correct it.
                    final String mappingFile = mappingFileInputPanel.getText();
                    if (mappingFile.equals("")) {
                        UIUtil.showErrorDialog(window.getContentPane(), "Please enter a mapping file.");
                        return;
                    }

                    final String imageDir = imageDirectoryInputPanel.getText();
                    if (imageDir.equals("")) {
                        UIUtil.showErrorDialog(window.getContentPane(), "Please enter an image input directory.");
                        return;
                    }

                    // The output directory is read as a file array, and only its first element is
                    // used.
                    final File[] outputDirs = outputDirectoryInputPanel.getFiles();
                    if (outputDirs.length == 0) {
                        UIUtil.showErrorDialog(window.getContentPane(), "Please enter an image output directory.");
                        return;
                    }
                    final int plateNameIndex;
                    try {
                        // Non-integer text shows an error; any integer, including a negative one,
                        // is passed on unchanged as the token index.
                        plateNameIndex = Integer.parseInt(plateNameIndexField.getText().trim());
                    } catch (final NumberFormatException ex) {
                        UIUtil.showErrorDialog(window.getContentPane(), "Please enter an integer plate name index.");
                        return;
                    }
                    // The dialog is disposed only after every input has passed validation, and
                    // before the rename starts.
                    window.dispose();
                    final File outputDir = outputDirs[0];

                    // Runs the rename off the event thread, passing the task itself as the
                    // ProgressNotifier so that rename's messages and percentages go to it.
                    new BackgroundTask<Void>("Renaming files") {
                        protected Void doInBackground() throws Exception {
                            RenameImageFiles.rename(mappingFile, new File(imageDir), outputDir, this, plateNameIndex);
                            return null;
                        }
                    }.execute();
                }
            }), BorderLayout.SOUTH);

            window.pack();
        }
        window.setVisible(true);
    }
}
