/*
 * Lays out the images of one selected well in a grid of rows by columns, with one ImageElement per
 * cell. Each image is placed by the rank of its value for a chosen metadata name. createDataset
 * collects the distinct order-by values across the checked image types into a sorted set. It
 * switches to numeric sorting when the values parse as floats. A second pass puts each file into
 * the cell its value's rank points to. The constructor gathers pattern group names from every
 * image type panel after super() returns and before super.init() runs.
 */
package org.tornenex.genee.compound.painter;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

/**
 * Panel that lays out the images of a well in a grid, ordered by a chosen value.
 */
class WellLayoutPanel extends AbstractLayoutPanel {

    private JTextField numberOfColumnsTextField;

    private JComboBox orderByComboBox;

    /**
     * Union of the pattern group names of all image type panels; as a HashSet it gives the
     * order-by combo box an unspecified item order.
     */
    private java.util.HashSet<String> patternGroupNames = new java.util.HashSet<String>();

    private JTextField numberOfRowsTextField;


    public WellLayoutPanel(final HeatMapPanel heatMapPanel, final DefaultProject project,
            final List<ImageTypePanel> imageTypePanels) {
        super(heatMapPanel, project, imageTypePanels, "Well");
        for (final ImageTypePanel imageTypePanel : imageTypePanels) {
            patternGroupNames.addAll(imageTypePanel.getPatternGroupNames());
        }
        super.init();
    }

    protected JComponent buildUI() {
        final FormBuilder form = new FormBuilder();
        form.nextRow();

        form.addLabel("Number of rows:");
        // The defaults of 30 rows and 22 columns give 660 cells, so at most 660 distinct values
        // get a cell.
        numberOfRowsTextField = new JTextField("30", 10);
        form.add(numberOfRowsTextField);
        form.nextRow();

        form.addLabel("Number of columns:");
        numberOfColumnsTextField = new JTextField("22", 10);
        form.add(numberOfColumnsTextField);
        form.nextRow();

        form.addLabel("Order by:");
        orderByComboBox = UIUtil.createComboBox();
        for (String groupName : patternGroupNames) {
            orderByComboBox.addItem(groupName);
        }
        form.add(orderByComboBox);
        // Preselects "WellNumber"; on a non-editable combo box this leaves the selection unchanged
        // when no such item exists.
        orderByComboBox.setSelectedItem("WellNumber");

        return form.getPanel();
    }

    protected Dataset createDataset(final String selectedWell, final List<JCheckBox> selectedImageTypeCheckBoxes) {
        // Rows and columns are parsed here without a catch, so non-integer text throws
        // NumberFormatException.
        final RowMajorArray2DDataset dataset =
                new RowMajorArray2DDataset("", Integer.parseInt(numberOfRowsTextField.getText().trim()),
                        Integer.parseInt(numberOfColumnsTextField.getText().trim()));

        final String orderBy = (String)orderByComboBox.getSelectedItem();
        // Every cell is filled with an empty ImageElement first, so the placement loop can add
        // files to any cell without a null check.
        final int seriesIndex = dataset.addSeries("Image", ImageElement.class);
        for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
            for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++) {
                dataset.setObjectValue(i, j, new ImageElement(), seriesIndex);
            }
        }
        Set<Comparable> values = new TreeSet<Comparable>();
        for (JCheckBox cb : selectedImageTypeCheckBoxes) {
            ImageTypePanel imageTypePanel = imageTypeCheckBoxToImageTypePanel.get(cb);
            // Uses the files listed for the selected well under metadataField. When there is no
            // such map or no entry for the well, every image file of that type is used.
            Map<Comparable, List<File>> wellToFiles = (Map)imageTypePanel.getMetadataNameToValueToFiles().get(metadataField);
            List<File> imageFiles = wellToFiles != null ? wellToFiles.get(selectedWell) : null;
            if (imageFiles == null) {
                imageFiles = Arrays.asList(imageTypePanel.getImageFiles());
            }
            for (File f : imageFiles) {
                Comparable value = imageTypePanel.getValue(f, orderBy);
                if (value != null) {
                    values.add(value);
                }
            }
        }
        // use numeric ordering when the values parse as numbers
        Set<Comparable> newValues = new TreeSet<Comparable>();
        // nonNaN becomes true if at least one value parses to a number. Any exception, such as a
        // value that is not a String, resets it so the original values are kept. Example: "10",
        // "2", "9" sort as strings to 10, 2, 9 but numerically to 2, 9, 10. Float ordering puts
        // NaN after every number, so all unparsable values share one last rank.
        boolean nonNaN = false;
        try {
            for (Comparable comparable : values) {
                if (comparable != null) {
                    final float parsed = ParserHelper.parseFloat((String)comparable);
                    if (!Float.isNaN(parsed))
                        nonNaN = true;
                    newValues.add(parsed);
                }
            }
        }
        catch (Throwable t) {
            nonNaN = false;
        }
        if (nonNaN) {
            values = newValues;
        }
        Map<Comparable, Integer> valueToIndex = IOUtil.buildIndexMap(values);

        for (JCheckBox cb : selectedImageTypeCheckBoxes) {
            ImageTypePanel imageTypePanel = imageTypeCheckBoxToImageTypePanel.get(cb);
            Map<Comparable, List<File>> valueToFiles = (Map)imageTypePanel.getMetadataNameToValueToFiles().get(metadataField);
            List<File> imageFiles = valueToFiles != null ? valueToFiles.get(selectedWell) : null;
            if (imageFiles == null) {
                imageFiles = Arrays.asList(imageTypePanel.getImageFiles());
            }
            for (File f : imageFiles) {
                Comparable orderByValue = imageTypePanel.getValue(f, orderBy);
                if (nonNaN) {
                    // Values are reparsed to floats in numeric mode so the lookup key matches the
                    // entries of the index map; a file whose value has no index is not placed.
                    orderByValue = ParserHelper.parseFloatNaN((String)orderByValue);
                }
                Integer index = valueToIndex.get(orderByValue);
                // Rank r goes to row r / columns and column r % columns; with 22 columns, rank 47
                // lands in row 2, column 3. Ranks at or past rows times columns are dropped.
                if (index != null && index < dataset.getRowCount() * dataset.getColumnCount()) {
                    int i = index / dataset.getColumnCount();
                    int j = index % dataset.getColumnCount();
                    ImageElement element = (ImageElement)dataset.getObjectValue(i, j, seriesIndex);
                    // Files sharing an order-by value, for example images of different types, are
                    // added to the same cell.
                    element.add(Arrays.asList(f));
                }
            }
        }
        return dataset;
    }
}
