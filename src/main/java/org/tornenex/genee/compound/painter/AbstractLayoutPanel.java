/*
 * Base for panels that let the user pick one value of a metadata field and a set of image types,
 * then build a heat-map dataset from that choice. The constructor only stores its inputs, and init
 * must be called afterwards to build the controls, because the button handler relies on state set
 * there. When Show Heat Map is pressed, the selection is read and handed to a BackgroundTask,
 * which calls the subclass's createDataset and, in succeeded, clears the project's column sort
 * order and installs the new dataset.
 */
package org.tornenex.genee.compound.painter;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;

/**
 * Abstract Panel class with template of attributes and methods for layout panels
 */
abstract class AbstractLayoutPanel extends JPanel {
    /**
     * Maps each image-type check box to its panel; it is filled by init and read when the button
     * is pressed.
     */
    protected Map<JCheckBox, ImageTypePanel> imageTypeCheckBoxToImageTypePanel;
    /**
     * Stays null when there is at most one well value, and then the button handler passes a null
     * well name.
     */
    private List<AbstractButton> buttons;
    protected String metadataField;
    private List<ImageTypePanel> imageTypePanels;
    private DefaultProject project;

    /**
     * Constructor requiring HeatMapPanel and DefaultProject and imageTypePanels and String metadataField.
     *
     * @param heatMapPanel       heatMapPanel
     * @param project            project.
     * @param imageTypePanels    list of imageTypePanels
     * @param metadataField      metadataField
     */
    public AbstractLayoutPanel (HeatMapPanel heatMapPanel, DefaultProject project, List<ImageTypePanel> imageTypePanels, String metadataField) {
        this.metadataField = metadataField;
        this.imageTypePanels = imageTypePanels;
        this.project = project;
    }

    public void init () {

        /*
         * Wells
         */
        Set<String> wellNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (ImageTypePanel imageTypePanel : imageTypePanels) {
            // Raw cast: each panel's map is keyed by field name, then by value, giving the files
            // for that value. Panels without the field add nothing.
            Map<Comparable<?>, List<File>> valueToFiles = (Map) imageTypePanel.getMetadataNameToValueToFiles().get(metadataField);
            if (valueToFiles != null) {
                for (Comparable<?> value : valueToFiles.keySet()) {
                    wellNames.add(Formatter.toString(value));
                }
            }
        }

        // Two columns, and rows for the longer of the well and image-type lists plus two.
        JPanel checkBoxPanel = new JPanel(new FormLayout(UIUtil.createColumnStringForFormLayout(2), UIUtil.createRowStringForFormLayout(Math.max(wellNames.size(), imageTypePanels.size()) + 2)));
        if (wellNames.size() > 1) {
            buttons = ImageLayoutChooser.createButtons(checkBoxPanel, 1, metadataField, wellNames, false);
        }

        /*
         * Image types
         */
        if (imageTypePanels.size() > 1) {
            imageTypeCheckBoxToImageTypePanel = ImageLayoutChooser.createImageTypeCheckBoxes(checkBoxPanel, 3, imageTypePanels);
        }
        else {
            // With one image type there is no visible chooser, so a pre-selected check box that is
            // never added to the panel maps to it and the handler still counts it as selected. An
            // empty imageTypePanels list makes get(0) throw IndexOutOfBoundsException.
            imageTypeCheckBoxToImageTypePanel = new HashMap<JCheckBox, ImageTypePanel>();
            JCheckBox cb = new JCheckBox("", true);
            imageTypeCheckBoxToImageTypePanel.put(cb, imageTypePanels.get(0));
        }

        setLayout(new BorderLayout());

        /*
         * Show Heat Map button
         */
        JButton showHeatMapButton = new JButton("Show Heat Map");
        showHeatMapButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed (ActionEvent e) {

                /*
                 * selected well
                 */
                String wellName = null;
                if (buttons != null) {
                    for (AbstractButton cb : buttons) {
                        if (cb.isSelected()) {
                            // The text of the first selected button is the well name; it stays
                            // null if none is selected.
                            wellName = cb.getText();
                            break;
                        }
                    }
                }

                /*
                 * selected image types
                 */
                final List<JCheckBox> selectedImageTypeCheckBoxes = new ArrayList<JCheckBox>();
                for (JCheckBox cb : imageTypeCheckBoxToImageTypePanel.keySet()) {
                    if (cb.isSelected()) {
                        selectedImageTypeCheckBoxes.add(cb);
                    }
                }

                /*
                 * Create dataset
                 */
                final String selectedWellName = wellName;
                new BackgroundTask<Dataset>("Creating heat map") {
                    @Override
                    protected void succeeded (Dataset dataset) {
                        project.setColumnSortOrder(null);
                        project.setDataset(dataset);
                    }

                    @Override
                    protected Dataset doInBackground () throws Exception {
                        return createDataset(selectedWellName, selectedImageTypeCheckBoxes);
                    }
                }.execute();
            }
        });

        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(buildUI());
        southPanel.add(ButtonBarFactory.buildRightAlignedBar(showHeatMapButton), BorderLayout.SOUTH);
        add(UIUtil.createNoBorderScrollPane(checkBoxPanel));
        add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Supplies the component shown above the Show Heat Map button in the south area.
     */
    protected abstract JComponent buildUI ();

    /**
     * Builds the dataset from the selected well name, which is null when there is no well chooser
     * or nothing is chosen, and the selected check boxes, which are keys of
     * imageTypeCheckBoxToImageTypePanel.
     */
    protected abstract Dataset createDataset (String wellName, List<JCheckBox> imageTypeCheckBoxes);
}
