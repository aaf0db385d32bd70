/*
 * Layout tab that places found image files on a plate grid whose size the user types, 16 rows by
 * 24 columns by default. buildUI supplies the two size fields that createDataset parses.
 * createDataset builds a dataset with one ImageElement per well and a plate-letter label per row.
 * Then, for each selected image type, it adds each file to the element at the well that the type's
 * panel reports for it. Wells can be written in plate notation or as a 1-based running number.
 */
package org.tornenex.genee.compound.painter;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.io.util.PlateUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

class PlateLayoutPanel extends AbstractLayoutPanel {
    private JTextField numberOfColumnsTextField;
    private JTextField numberOfRowsTextField;

    public PlateLayoutPanel(HeatMapPanel heatMapPanel, DefaultProject project, List<ImageTypePanel> imageTypePanels) {
        super(heatMapPanel, project, imageTypePanels, "Plate");
        super.init();
    }

    protected JComponent buildUI() {
        FormBuilder p = new FormBuilder();
        p.nextRow();
        p.addSeparator("Plate Format");
        p.addLabel("Number of columns:");
        numberOfColumnsTextField = new JTextField("24", 10);
        p.add(numberOfColumnsTextField);
        p.nextRow();
        p.addLabel("Number of rows:");
        numberOfRowsTextField = new JTextField("16", 10);
        p.add(numberOfRowsTextField);
        return p.getPanel();
    }

    /**
     * The size fields are parsed here; text that is not an integer throws NumberFormatException.
     */
    protected Dataset createDataset(String value, List<JCheckBox> selectedImageTypeCheckBoxes) {
        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset("",
                                                                    Integer.parseInt(numberOfRowsTextField.getText().trim()),
                                                                    Integer.parseInt(numberOfColumnsTextField.getText().trim()));
        int seriesIndex = dataset.addSeries("Image", ImageElement.class);
        int rows = dataset.getRowCount();
        for (int i = 0; i < rows; i++) {
            int cols = dataset.getColumnCount();
            for (int j = 0; j < cols; j++) {
                // Each well gets its own element, so files added to one well do not show up in
                // another.
                dataset.setObjectValue(i, j, new ImageElement(), seriesIndex);
            }
        }
        Vector plateRowVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "plate row", String.class);
        int rowCount = dataset.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            // Each row gets its plate letter from PlateUtil.
            plateRowVector.setValue(i, String.valueOf(PlateUtil.convertRowIndexToChar(i)));
        }
        for (JCheckBox cb : selectedImageTypeCheckBoxes) {
            ImageTypePanel imageTypePanel = imageTypeCheckBoxToImageTypePanel.get(cb);
            // Files matching this value of the inherited metadataField; if the field or the value
            // has no entry, all of the panel's files are used instead.
            Map<Comparable, List<File>> valueToFiles = (Map) imageTypePanel.getMetadataNameToValueToFiles().get(metadataField);
            List<File> imageFiles = valueToFiles != null ? valueToFiles.get(value) : null;
            if (imageFiles == null)
                imageFiles = Arrays.asList(imageTypePanel.getImageFiles());
            for (File file : imageFiles) {
                String well = imageTypePanel.getWell(file);
                // Files without a well are reported on standard output and skipped.
                if (well == null) {
                    System.out.println("well is null for " + file);
                    continue;
                }
                int row;
                int column;
                try {
                    // Plate notation: a row letter plus a 1-based column, so "B03" gives the row
                    // for "B" and column 3 - 1 = 2.
                    row = PlateUtil.convertWellRowToInt(String.valueOf(well.charAt(0)));
                    column = Integer.parseInt(well.substring(1)) - 1;
                } catch (Exception x) {
                    // well is not in plate notation, so treat it as a 1-based
                    // index in row-major order
                    int n = Integer.parseInt(well) - 1;
                    // For example, well "30" on a 24-column plate gives n = 29, so row 1 and
                    // column 5.
                    row = n / dataset.getColumnCount();
                    column = n % dataset.getColumnCount();
                }
                ImageElement imageElement = (ImageElement) dataset.getObjectValue(row, column, seriesIndex);
                // Each file is added as a one-element list.
                imageElement.add(Arrays.asList(file));
            }
        }
        return dataset;
    }
}
