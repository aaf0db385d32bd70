/*
 * Builds and shows a dialog where the user stacks one or more image-type panels, saves or reloads
 * their settings under a named node in the user Preferences tree for this package, and starts an
 * import. Each panel lives both in imageTypePanels and in a row of typeListPanel's single-column
 * form; addImageType adds to both, and a panel's close button removes it from both. Import runs
 * every panel's findFiles in a background task, then adds a project to the application tree and
 * opens a second dialog whose three layout tabs share the same panel list. Save writes one child
 * node per panel, named by its list index, and Load reads them back in that index order.
 */
package org.tornenex.genee.compound.painter;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.ViewableGENEETreeNode;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.CloseablePanel;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class ImportImageWindow extends JPanel {
    private CellConstraints cc = new CellConstraints();
    /**
     * Layout of typeListPanel; Load replaces it with a fresh one, so addImageType must always read
     * this field rather than keep an earlier reference.
     */
    private FormLayout formLayout;
    private JPanel typeListPanel;
    /**
     * Order matters: it is the saved index of each panel, the source of the previous panel handed
     * to a new one, and the order of counts in the found-images label.
     */
    private List<ImageTypePanel> imageTypePanels = new ArrayList<ImageTypePanel>();
    /**
     * Created when the field is initialised, before the constructor body runs, so the window.pack
     * call inside addImageType already works during construction.
     */
    private GENEEWindow window = Application.createDialog("Import Images");
    private JScrollPane scrollPane;
    /**
     * Lists the names of the child nodes under this package's preferences node; refilled by
     * updateSavedSettings.
     */
    private JComboBox savedSettingsComboBox;

    public ImportImageWindow() {
        formLayout = new FormLayout("p", "");
        typeListPanel = new JPanel(formLayout);
        typeListPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new BorderLayout());
        scrollPane = UIUtil.createNoBorderScrollPane(typeListPanel);
        add(scrollPane);
        JButton addImageTypeButton = new JButton("Add image type");
        addImageTypeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addImageType();
            }
        });
        JButton saveSettings = new JButton("Save Current Settings\u2026");
        saveSettings.addActionListener(new ActionListener() {
            // save the metadata separator, the pattern groups, searchRecursively, imageTypeName, and imageDirectory
            public void actionPerformed(ActionEvent e) {
                // Each panel's updateValues runs before any of its getters below are read.
                for (ImageTypePanel p : imageTypePanels) {
                    p.updateValues();
                }
                String savedSettingsName = UIUtil.showInputDialog(window.getContentPane(), "Saved settings name", "");
                // A cancelled (null) or empty name, or one that is not a valid single node name,
                // saves nothing, but the combo box is still refreshed below.
                if (IOUtil.isPreferencesNodeName(savedSettingsName)) {
                    // The node for this name is created if it does not exist yet.
                    Preferences parent = Preferences.userNodeForPackage(ImportImageWindow.class).node(savedSettingsName);
                    try {
                        // Old children go first, so saving two panels under a name that held three
                        // leaves no node "2"; otherwise Load, which counts children, would create
                        // three panels.
                        for (String oldChild : parent.childrenNames()) {
                            parent.node(oldChild).removeNode();
                        }
                    } catch (BackingStoreException e1) {
                        // If listing or removing fails, the trace is printed and saving goes on
                        // over whatever children remain.
                        e1.printStackTrace();
                    }
                    int size = imageTypePanels.size();
                    for (int i = 0; i < size; i++) {
                        ImageTypePanel p = imageTypePanels.get(i);
                        // Child named by list index, "0", "1", ..., which is exactly what Load
                        // asks for.
                        Preferences prefs = parent.node(String.valueOf(i));
                        boolean userSuppliedRegex = p.isUserSuppliedRegex();
                        prefs.putBoolean("userSuppliedRegex", userSuppliedRegex);
                        // The two modes are exclusive: pattern mode stores the separator and group
                        // names, regex mode stores only the regex, and the other mode's keys are
                        // not written.
                        if (!userSuppliedRegex) {
                            char metadataSeparatorChar = p.getMetadataSeparatorChar();
                            // The char is stored as its int code; Load casts it back.
                            prefs.putInt("metadataSeparatorChar", metadataSeparatorChar);
                            List<String> patternGroupNames = p.getPatternGroupNames();
                            IOUtil.saveList(patternGroupNames, prefs, "patternGroupName");
                        } else {
                            String regex = p.getUserRegularExpression();
                            prefs.put("regex", regex);
                        }
                        String textImagesHaveInCommon = p.getTextImagesHaveInCommon();
                        prefs.put("textImagesHaveInCommon", textImagesHaveInCommon);
                        boolean searchRecursively = p.isRecursive();
                        prefs.putBoolean("searchRecursively", searchRecursively);
                        String imageTypeName = p.getImageTypeName();
                        prefs.put("imageTypeName", imageTypeName);
                        File imageDirectory = p.getImageDirectory();
                        prefs.put("imageDirectory", IOUtil.getPath(imageDirectory));
                    }
                }
                // update the combo box
                updateSavedSettings();
            }
        });
        // One row: label, combo box, Load and Delete in columns 1, 3, 5 and 7 with 6px gaps.
        JPanel loadSavedPanel = new JPanel(new FormLayout("p, 6px, p, 6px, p, 6px, p", "p"));
        loadSavedPanel.add(new JLabel("Saved settings:"), cc.xy(1, 1));
        savedSettingsComboBox = UIUtil.createComboBox();
        loadSavedPanel.add(savedSettingsComboBox, cc.xy(3, 1));
        // First fill of the combo box, before any of its buttons can be pressed.
        updateSavedSettings();
        JButton loadSettings = new JButton("Load");
        loadSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    String savedSettingName = (String) savedSettingsComboBox.getSelectedItem();
                    // The selection is null when there are no saved settings.
                    if (savedSettingName == null)
                        return;
                    // remove the imageTypepanels
                    typeListPanel.removeAll();
                    imageTypePanels.clear();
                    // A fresh layout with no rows; keeping the old one would leave the old panels'
                    // rows, so the next panel would land below empty rows.
                    formLayout = new FormLayout("p", "");
                    typeListPanel.setLayout(formLayout);
                    typeListPanel.revalidate();
                    typeListPanel.repaint();
                    Preferences rootPref = Preferences.userNodeForPackage(ImportImageWindow.class);
                    Preferences settingPref = rootPref.node(savedSettingName);
                    // The Preferences API does not specify the order of childrenNames. Panels are
                    // added in the order of their saved index.
                    String[] children = settingPref.childrenNames();
                    // Only the number of children is used; child i is read from the node named
                    // "i". If such a node is absent, node() creates it and every read below falls
                    // back to its default.
                    for (int childIndex = 0; childIndex < children.length; childIndex++) {
                        String child = String.valueOf(childIndex);
                        // The new panel is created, with the previous one passed in, before the
                        // saved values are applied over it.
                        ImageTypePanel imageTypePanel = addImageType();
                        Preferences prefs = settingPref.node(child);
                        // Defaults when a key is missing: pattern mode, '_' separator, empty
                        // strings and recursive search on.
                        boolean userSuppliedRegex = prefs.getBoolean("userSuppliedRegex", false);
                        imageTypePanel.setUserSuppliedRegex(userSuppliedRegex);
                        if (!userSuppliedRegex) {
                            char metadataSeparatorChar = (char) prefs.getInt("metadataSeparatorChar", '_');
                            imageTypePanel.setMetadataSeparatorChar(metadataSeparatorChar);
                            List<String> patternGroupNames = IOUtil.loadList(prefs, "patternGroupName");
                            imageTypePanel.setPatternGroupNames(patternGroupNames);
                        } else {
                            String regex = prefs.get("regex", "");
                            imageTypePanel.setUserRegularExpression(regex);
                        }
                        String textImagesHaveInCommon = prefs.get("textImagesHaveInCommon", "");
                        imageTypePanel.setTextImagesHaveInCommon(textImagesHaveInCommon);
                        boolean searchRecursively = prefs.getBoolean("searchRecursively", true);
                        imageTypePanel.setSearchRecursively(searchRecursively);
                        String imageTypeName = prefs.get("imageTypeName", "");
                        imageTypePanel.setImageTypeName(imageTypeName);
                        String imageDirectory = prefs.get("imageDirectory", "");
                        imageTypePanel.setImageDirectory(imageDirectory);
                    }
                } catch (BackingStoreException e1) {
                    e1.printStackTrace();
                }
            }
        });
        loadSavedPanel.add(loadSettings, cc.xy(5, 1));
        JButton deleteButton = new JButton("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String savedSettingName = (String) savedSettingsComboBox.getSelectedItem();
                // Nothing happens when no saved setting is selected; otherwise the whole named
                // node, with all its panel children, is removed and the list refreshed.
                if (savedSettingName != null) {
                    Preferences rootPref = Preferences.userNodeForPackage(ImportImageWindow.class);
                    Preferences settingPref = rootPref.node(savedSettingName);
                    try {
                        settingPref.removeNode();
                    } catch (BackingStoreException e1) {
                        e1.printStackTrace();
                    }
                    updateSavedSettings();
                }
            }
        });
        loadSavedPanel.add(deleteButton, cc.xy(7, 1));
        JButton importButton = new JButton("Import");
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (imageTypePanels.isEmpty()) {
                    UIUtil.showErrorDialog(window.getContentPane(), "Please add an image type.");
                    return;
                }
                // Values are pulled from each panel while the dialog is still open, before the
                // background search reads them.
                for (ImageTypePanel p : imageTypePanels) {
                    p.updateValues();
                }
                // Only the dialog is disposed; the panels stay in imageTypePanels and are handed
                // to the layout tabs later.
                window.dispose();
                new BackgroundTask<Void>("Searching") {
                    protected Void doInBackground() throws Exception {
                        setPercentComplete(1f);
                        int npanels = imageTypePanels.size();
                        for (int i = 0; i < npanels; i++) {
                            ImageTypePanel imageTypePanel = imageTypePanels.get(i);
                            // Before panel i the progress becomes (i + 1) / (npanels + 1); with
                            // three panels that is 0.25, 0.5 and 0.75.
                            setPercentComplete((i + 1f) / (1 + npanels));
                            imageTypePanel.findFiles(this);
                        }
                        return null;
                    }

                    // Runs only after doInBackground has finished, so every panel's file list is
                    // filled.
                    protected void succeeded(Void v) {
                        ImageElementPainter imageElementPainter = new ImageElementPainter(new DefaultImageSupplier());
                        int[] nfiles = new int[imageTypePanels.size()];
                        for(int i = 0; i < nfiles.length; i++) {
                            ImageTypePanel imageTypePanel = imageTypePanels.get(i);
                            File[] files = imageTypePanel.getImageFiles();
                            nfiles[i] = files.length;
                        }
                        String label;
                        // With several panels each count carries its type name, e.g. "12 GFP
                        // images found. 8 DAPI images found. "; with one panel it reads "12 images
                        // found".
                        if(nfiles.length > 1) {
                            StringBuilder buf = new StringBuilder();
                            for(int i = 0; i < nfiles.length; i++) {
                                ImageTypePanel imageTypePanel = imageTypePanels.get(i);
                                buf.append(nfiles[i] + " " + imageTypePanel.getImageTypeName() + " images found. ");
                            }
                            label = buf.toString();
                        } else {
                            label = nfiles[0] + " images found";
                        }
                        // A one-row, one-column dataset; the same project object is given to the
                        // tree node and to all three layout tabs.
                        DefaultProject sharedProject = new DefaultProject(new RowMajorArray2DDataset("Image Import", 1, 1));
                        ViewableGENEETreeNode node = new ProjectGENEEResultTreeNode(sharedProject, new History("Import Images"));
                        // The folder node is registered with the node's last audit-trail entry.
                        Application.add(new GENEEFolderNode("Import Images", node.getAuditTrail().last(), node));
                        // The painter is attached to the node's display component, which is then
                        // cast to HeatMapPanel below; any other component type throws
                        // ClassCastException there.
                        new ImageImportCustomizer(imageElementPainter).customize(node.getDisplayInfo().getComponent());
                        GENEEWindow imagesRowsAndColumnsDialog = Application.createDialog("Select heat map rows and columns");
                        JTabbedPane tabbedPane = UIUtil.createTabbedPane();
                        HeatMapPanel heatMapPanel = (HeatMapPanel) node.getDisplayInfo().getComponent();
                        // Each heat map cell is 100 by 100.
                        heatMapPanel.setColumnSize(100);
                        heatMapPanel.setRowSize(100);
                        tabbedPane.addTab("Heat Map Layout", new ImageLayoutChooser(heatMapPanel, sharedProject, imageTypePanels));
                        tabbedPane.addTab("Plate View", new PlateLayoutPanel(heatMapPanel, sharedProject, imageTypePanels));
                        tabbedPane.addTab("Well View", new WellLayoutPanel(heatMapPanel, sharedProject, imageTypePanels));
                        imagesRowsAndColumnsDialog.getContentPane().add(tabbedPane);
                        // The found-images count sits at the bottom of the dialog, under the tabs.
                        imagesRowsAndColumnsDialog.getContentPane().add(new JLabel(label), BorderLayout.SOUTH);
                        imagesRowsAndColumnsDialog.pack();
                        imagesRowsAndColumnsDialog.setVisible(true);
                    }
                }.execute();
            }
        });
        // build the form
        JPanel southPanel = new JPanel(new BorderLayout());
        // Add button on top, then a 12px gap, separator, save button, saved-settings row and a
        // right-aligned Import button.
        southPanel.add(ButtonBarFactory.buildLeftAlignedBar(addImageTypeButton), BorderLayout.NORTH);
        JPanel buttonPanel = new JPanel(new FormLayout("p:g", "12px, p, 6px, p, 6px, p, 6px, p"));
        buttonPanel.add(new JSeparator(), cc.xy(1, 2));
        JPanel p1 = new JPanel(new FormLayout("p", "p"));
        p1.add(saveSettings, cc.xy(1, 1));
        buttonPanel.add(p1, cc.xy(1, 4));
        buttonPanel.add(loadSavedPanel, cc.xy(1, 6));
        JPanel p2 = ButtonBarFactory.buildRightAlignedBar(importButton);
        buttonPanel.add(p2, new CellConstraints(1, 8, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        southPanel.add(buttonPanel, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);
        // Adds the first panel before the dialog is packed and shown, so it opens with one image
        // type.
        addImageTypeButton.doClick();
        // Pressing Enter in the dialog triggers Import.
        window.getRootPane().setDefaultButton(importButton);
        window.getContentPane().add(this);
        window.pack();
        window.setVisible(true);
    }

    private void updateSavedSettings() {
        Preferences rootPref = Preferences.userNodeForPackage(ImportImageWindow.class);
        // Falls back to an empty array if listing fails, so the combo box is emptied rather than
        // left stale.
        String[] rootChildren = new String[0];
        try {
            rootChildren = rootPref.childrenNames();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        // Assumes the combo box created by UIUtil uses a DefaultComboBoxModel.
        DefaultComboBoxModel model = (DefaultComboBoxModel) savedSettingsComboBox.getModel();
        model.removeAllElements();
        for (String child : rootChildren) {
            model.addElement(child);
        }
    }

    private ImageTypePanel addImageType() {
        // One new row is appended and the panel goes into the last row, so the third panel lands
        // in row 3. Closing a panel removes only its component, not its row, so rows only grow
        // until Load replaces the layout.
        formLayout.appendRow(UIUtil.decodeRowSpec("p"));
        // The new panel gets the current last panel, or null when it is the first.
        final ImageTypePanel imageTypePanel = new ImageTypePanel(imageTypePanels.size() > 0 ? imageTypePanels.get(imageTypePanels.size() - 1) : null);
        imageTypePanels.add(imageTypePanel);
        CloseablePanel cp = new CloseablePanel(imageTypePanel, "");
        // Final copy so the anonymous listener can refer to the wrapper.
        final CloseablePanel f_cp = cp;
        ActionListener closeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typeListPanel.remove(f_cp.getComponent());
                // Removing it from the list as well means Save and Import no longer see a closed
                // panel.
                imageTypePanels.remove(imageTypePanel);
                typeListPanel.revalidate();
                typeListPanel.repaint();
            }
        };
        cp.addCloseActionListener(closeListener);
        typeListPanel.add(cp.getComponent(), cc.xy(1, formLayout.getRowCount()));
        typeListPanel.revalidate();
        typeListPanel.repaint();
        window.pack();
        // After packing, scrolls to the bottom so the new panel is in view.
        scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
        return imageTypePanel;
    }
}
