/*
 * Swing action that exports the current heat map view as an image file. It stays disabled until
 * setDrawable or setJComponent supplies a target, and both targets are held through weak
 * references. actionPerformed builds an options dialog once and reuses it, and the OK handler
 * passes the chosen options to showSaveImageDialog, which asks for a file and runs saveImage on a
 * BlockingThread. saveImage picks the drawable, can stack a history or version panel under it,
 * writes either a single image or a tiled PDF, and on macOS sets a Spotlight comment on the file.
 */
package org.tornenex.genee.heatmap.menu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEETreeNode;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.HistoryPanel;
import org.tornenex.genee.application.ViewableGENEETreeNode;
import org.tornenex.genee.gui.BlockingThread;
import org.tornenex.genee.gui.BrowserLauncher;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.DrawableWrapper;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.ImageUtil;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.mac.AppleScript;
import org.jdesktop.swingx.util.OS;

public class SaveImageAction extends AbstractAction {

    /**
     * Weak references let the viewed component and drawable be collected even while this action
     * still refers to them, so either may be null by the time saveImage runs.
     */
    private WeakReference<JComponent> componentWeakRef;
    /**
     * Created on first use and kept, so the format and checkbox choices persist between
     * invocations.
     */
    private GENEEWindow dialog;
    private WeakReference<Drawable> drawableWeakRef;
    /**
     * Kept as a field because the OK/Cancel listener tells the two buttons apart by comparing the
     * event source with it.
     */
    private JButton okButton;

    public SaveImageAction() {
        super("Save Image");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, UIUtil.getMenuShortcutKeyMask()));
        // Starts disabled; setDrawable or setJComponent enables it once a target exists.
        setEnabled(false);
        putValue(SMALL_ICON, IconManager.loadIcon("16x16/26630.sc_save.png"));
        putValue(SHORT_DESCRIPTION, "Save Image");
    }

    public void actionPerformed(ActionEvent e) {

        if (dialog == null) {
            dialog = Application.createDialog("Save Image");

            final JComboBox fileFormat = UIUtil.createComboBox(new String[]{"bmp", "jpeg", "pdf", "png", "tiff"});
            fileFormat.setSelectedItem("pdf");
            FormBuilder formBuilder = new FormBuilder();
            formBuilder.nextRow();
            formBuilder.addLabel("File format:");
            formBuilder.add(fileFormat);

            final JCheckBox tileColumns = new JCheckBox("Tile horizontally", false);
            formBuilder.nextRow();
            formBuilder.add(tileColumns);

            final JCheckBox tileRows = new JCheckBox("Tile vertically", false);
            formBuilder.nextRow();
            formBuilder.add(tileRows);

            // Tiling is offered only for PDF because the tiled path always writes a PDF; the
            // vertical option follows the enabled state of the horizontal one.
            fileFormat.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tileColumns.setEnabled("pdf".equals(fileFormat.getSelectedItem()));
                    tileRows.setEnabled(tileColumns.isEnabled());
                }
            });
            // Applies the rule once for the initial pdf selection, since the listener fires only
            // on later changes.
            tileColumns.setEnabled("pdf".equals(fileFormat.getSelectedItem()));
            tileRows.setEnabled(tileColumns.isEnabled());

            final JCheckBox openFile = new JCheckBox("View file after save completes", false);
            formBuilder.nextRow();
            formBuilder.add(openFile);

            final JCheckBox programVersionCheckBox = new JCheckBox(
                    "Include program version", false);
            formBuilder.nextRow();
            formBuilder.add(programVersionCheckBox);

            final JCheckBox historyCheckBox = new JCheckBox("Include history",
                    false);
            formBuilder.nextRow();
            formBuilder.add(historyCheckBox);

            formBuilder.nextRow();

            okButton = new JButton("OK");
            JButton cancelButton = new JButton("Cancel");
            ActionListener l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (e.getSource() == okButton) {
                        TrackerUtil.trackPageView((String) getValue(NAME));
                        final String format = (String) fileFormat.getSelectedItem();
                        final boolean buildInfo = programVersionCheckBox.isSelected();
                        final boolean history = historyCheckBox.isSelected();
                        // The Spotlight flag is not a user choice; it is on exactly when running
                        // on macOS.
                        final boolean spotlight = OS.isMacOSX();
                        final boolean open = openFile.isSelected();

                        // The dialog is closed before the file chooser opens, so the two are not
                        // shown together.
                        dialog.dispose();
                        // A tile box left checked after switching away from pdf is disabled, and
                        // the isEnabled check keeps it from taking effect.
                        showSaveImageDialog(format, buildInfo, history, spotlight, open, tileColumns.isEnabled() && tileColumns.isSelected(),
                                tileRows.isEnabled() && tileRows.isSelected());
                    } else
                        dialog.dispose();
                }
            };

            JPanel okCancelPanel = UIUtil.buildOKCancelBar(okButton, cancelButton);
            okButton.addActionListener(l);
            cancelButton.addActionListener(l);

            dialog.getContentPane().add(formBuilder.getPanel(), BorderLayout.CENTER);
            dialog.getContentPane().add(okCancelPanel, BorderLayout.SOUTH);
            dialog.pack();
        }

        // Set on every showing so that Enter triggers OK.
        dialog.getRootPane().setDefaultButton(okButton);

        dialog.setVisible(true);
    }

    public void setDrawable(Drawable drawable) {
        // A null drawable clears the reference and disables the action.
        this.drawableWeakRef = drawable == null ? null : new WeakReference<Drawable>(drawable);

        // A drawable that is also a component additionally gets the keyboard shortcut through
        // setJComponent.
        if (drawable instanceof JComponent) {
            setJComponent((JComponent) drawable);
        }

        setEnabled(drawable != null);
    }

    public void setJComponent(JComponent component) {
        this.componentWeakRef = component == null ? null : new WeakReference<JComponent>(component);

        if (component != null) {
            if (!GraphicsEnvironment.isHeadless()) {
                KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_S, UIUtil.getMenuShortcutKeyMask());
                // Binds the shortcut in the component's window-focused input map, keyed by the
                // action name, so the save works while any part of that window has focus; the
                // binding is skipped when headless.
                component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, getValue(NAME));
                component.getActionMap().put(getValue(NAME), this);
            }
        }

        setEnabled(component != null);
    }


    protected void saveImage(ViewableGENEETreeNode node, File file, String format,
                             boolean buildInfo, boolean includeHistoryInImage, boolean setSpotlighComment, boolean tileColumns,
                             boolean tileRows) throws Exception {

        Drawable d = null;

        Drawable drawable = drawableWeakRef != null ? drawableWeakRef.get() : null;
        JComponent c = componentWeakRef == null ? null : componentWeakRef.get();

        // An explicitly set drawable takes priority over the component, and a component that is
        // not itself Drawable is wrapped.
        if (drawable != null) {
            d = drawable;
        } else if (c != null) {
            d = c instanceof Drawable ? (Drawable) c : new DrawableWrapper(c);
        }

        // The history or version panel is stacked below the image only when a tree node exists,
        // and the panel gets the node only if history was requested.
        if ((includeHistoryInImage || buildInfo) && node != null) {
            HistoryPanel historyPanel = new HistoryPanel(includeHistoryInImage ? node : null, buildInfo, null);
            historyPanel.setBackground(Color.WHITE);
            Drawable history = new DrawableWrapper(historyPanel);
            d = new VerticalDrawableArray(d, history);
        }

        // Without tiling the chosen format is written; with tiling the format is ignored and a
        // tiled PDF is produced.
        if (!(tileRows || tileColumns)) {
            ImageUtil.saveImage(d, format, file, false);
        } else {
            ImageUtil.saveTiledPdf(d, file, tileColumns, tileRows);
        }

        if (setSpotlighComment) {
            AppleScript.setSpotlightComment(
                    HistoryPanel.toString(node, buildInfo ? Application.getVersion() : null), file);
        }
    }

    private void showSaveImageDialog(final String format,
                                     final boolean buildInfo, final boolean includeHistoryInImage, final boolean setSpotlighComment,
                                     final boolean open, final boolean tileColumns, final boolean tileRows) {

        // A null file means the user cancelled, and nothing is saved.
        final File file = FileChooserUtil.showSaveDialog(
                UIUtil.getCurrentFrame(),
                ImageUtil.getExtensions(format),
                "Save " + format.toUpperCase() + " Image"
        );

        if (file != null) {

            // The node is read on the calling thread before the background work starts.
            final GENEETreeNode node = Application.getWindowManager().getNode();

            new BlockingThread("Save Image", true) {
                @Override
                public void doInBackground() throws Exception {
                    saveImage(
                            node instanceof ViewableGENEETreeNode ? (ViewableGENEETreeNode) node : null,
                            file, format, buildInfo, includeHistoryInImage, setSpotlighComment, tileColumns, tileRows
                    );
                    // Opening the file runs in the same background task, so it waits until saving
                    // has finished.
                    if (open) {
                        BrowserLauncher.openFile(file);
                    }
                }
            };
        }
    }
}
