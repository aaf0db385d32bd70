/*
 * Builds a Swing form of heat map display settings and wires each control to change the given
 * HeatMapPanel, or its row and column dendrogram panels, as soon as the user acts on it. The
 * constructor lays out rows top to bottom with one FormBuilder, and hands the same builder to
 * HeatMapSizeOptions and ColorBarDisplayOptions so their rows sit in sequence between the
 * separators. Checkbox and color changes arrive through action listeners, while numeric fields
 * apply their text in TimerTextField update() overrides. configureValues works the other way,
 * copying the panel's current state back into the controls and enabling only those whose target
 * dendrogram panel exists.
 */
package org.tornenex.genee.heatmap;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.compound.painter.ImageElement;
import org.tornenex.genee.compound.painter.ImageElementPainter;
import org.tornenex.genee.gui.EditColorButton;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.table.HeatMapRowTableModel;

public class DisplayOptionsPanel extends JPanel {

    /**
     * Color bar controls built on the shared builder; configureValues delegates to them first.
     */
    private ColorBarDisplayOptions categoryDisplayOptions;
    private TimerTextField columnDendrogramLineThicknessTextField;
    private JLabel columnDendrogramThicknessLabel;
    private JCheckBox drawColumnLeafNodes;
    private JCheckBox drawRowLeafNodes;
    private JButton gridColorButton;
    /**
     * Sole target of every listener and the source that configureValues reads from; assigned once
     * in the constructor.
     */
    private HeatMapPanel heatMapPanel;
    /**
     * Size controls built on the shared builder; configureValues refreshes them right after the
     * color bar options.
     */
    private HeatMapSizeOptions heatMapSizeOptions;
    private TimerTextField rowDendrogramLineThicknessTextField;
    private JLabel rowDendrogramThicknessLabel;
    private JCheckBox rowSparklineCheckBox;
    private JCheckBox showRowNumberCheckbox;
    private JCheckBox showGridCheckBox;
    private JCheckBox showImagesCheckBox;
    private JCheckBox showValuesCheckBox;
    private JCheckBox rowProfileCheckBoxFilled;
    private EditColorButton columnDendrogramColor;
    private EditColorButton rowDendrogramColor;
    private TimerTextField columnDendrogramMin;
    private TimerTextField columnDendrogramMax;
    private TimerTextField rowDendrogramMin;
    private TimerTextField rowDendrogramMax;

    public DisplayOptionsPanel(final HeatMapPanel heatMapPanel) {

        this.heatMapPanel = heatMapPanel;
        // Every nextRow and add call on this builder appends to this panel, so the call order
        // below is the on-screen order of the rows.
        FormBuilder b = new FormBuilder(this);
        b.addSeparator("Heat Map Settings");

        heatMapSizeOptions = new HeatMapSizeOptions(heatMapPanel, b);

        showGridCheckBox = new JCheckBox("Show grid");
        b.nextRow();
        b.addFirstColumn(showGridCheckBox);

        b.nextRow();
        gridColorButton = new JButton("Grid color…");
        // A separate builder with an indented border holds the grid color button, and its panel
        // goes into the main form's first column so the button sits indented under Show grid.
        FormBuilder indented1 = new FormBuilder();

        indented1.setIndentedBorder();
        indented1.nextRow();
        indented1.add(gridColorButton);

        b.addFirstColumn(indented1.getPanel());

        showRowNumberCheckbox = new JCheckBox("Show row number");
        b.nextRow();
        b.addFirstColumn(showRowNumberCheckbox);

        rowSparklineCheckBox = new JCheckBox("Show row profile sparkline");
        b.nextRow();
        b.addFirstColumn(rowSparklineCheckBox);

        // Starts unselected, and is enabled only while the sparkline box is selected, which both
        // the shared listener and configureValues enforce.
        rowProfileCheckBoxFilled = new JCheckBox("Filled", false);
        b.nextSmallRow();

        b.addFirstColumn(new FormBuilder().setIndentedBorder().nextRow().
                addFirstColumn(rowProfileCheckBoxFilled).getPanel());

        showValuesCheckBox = new JCheckBox("Show values in heat map");
        // Unlike most checkboxes here this one has its own listener, which sets draw-values
        // directly and does not revalidate the heat map panel.
        showValuesCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                heatMapPanel.setDrawValues(showValuesCheckBox.isSelected());
            }
        });
        b.nextRow();
        b.addFirstColumn(showValuesCheckBox);

        showImagesCheckBox = new JCheckBox("Show images in heat map");
         // The image checkbox is added to the form and given a listener only in the dev version;
         // otherwise it is never shown, yet configureValues still sets its enabled and selected
         // state.
         if (Application.isDevVersion()) {
            showImagesCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (showImagesCheckBox.isSelected()){
                        // Each toggle installs a new painter instance, so selecting replaces
                        // whatever painter was set with a fresh ImageElementPainter, and clearing
                        // installs a fresh DefaultElementPainter.
                        heatMapPanel.setElementPainter(new ImageElementPainter());
                    }else {
                        heatMapPanel.setElementPainter(new DefaultElementPainter());
                    }
                }
            });
            b.nextRow();
            b.addFirstColumn(showImagesCheckBox);
            // Stays disabled until configureValues finds an ImageElement series in the project's
            // original dataset.
            showImagesCheckBox.setEnabled(false);
        }

        b.addSeparator("Color Bar Settings");
        categoryDisplayOptions = new ColorBarDisplayOptions(heatMapPanel, b);

        b.addSeparator("Dendrogram Settings");

        // Created here but placed in the form later beside its label. update() applies the typed
        // thickness only when it parses, is zero or more and differs from the current value: "2.5"
        // over 1.0 sets 2.5, repaints and revalidates, while "-1" or an unchanged "1.0" does
        // nothing. Text that throws NumberFormatException leaves the thickness as it was.
        columnDendrogramLineThicknessTextField = new TimerTextField() {
            @Override
            public void update() {
                try {
                    float thickness = ParserHelper.parseFloat(this.getText().trim());
                    if (thickness >= 0 &&
                            heatMapPanel.getColumnDendrogramPanel().getDendrogramLineThickness() != thickness) {
                        heatMapPanel.getColumnDendrogramPanel().setDendrogramLineThickness(thickness);
                        heatMapPanel.getColumnDendrogramPanel().repaintImage();
                        heatMapPanel.revalidate();
                    }
                } catch (NumberFormatException e) {
                    // ignore: nothing to do
                }
            }
        };
        // Same rules as the column thickness field, applied to the row dendrogram panel.
        rowDendrogramLineThicknessTextField = new TimerTextField() {
            @Override
            public void update() {
                try {
                    float thickness = ParserHelper.parseFloat(this.getText().trim());
                    if (thickness >= 0 &&
                            heatMapPanel.getRowDendrogramPanel().getDendrogramLineThickness() != thickness) {
                        heatMapPanel.getRowDendrogramPanel().setDendrogramLineThickness(thickness);
                        heatMapPanel.getRowDendrogramPanel().repaintImage();
                        heatMapPanel.revalidate();
                    }
                } catch (NumberFormatException e) {
                    // ignore: nothing to do
                }
            }
        };

        b.addLabel("Column dendrogram minimum:");
        // There is no comparison with the current value, so each parsable update() sets the
        // minimum and repaints even when nothing changed; the heat map panel is not revalidated
        // here.
        columnDendrogramMin = new TimerTextField() {
            public void update() {
                String text = this.getText().trim();
                // Blank text sets NaN. Any other text goes through Float.parseFloat, and text it
                // cannot parse, such as a lone minus sign, is ignored.
                try {
                    heatMapPanel.getColumnDendrogramPanel().setMin(text.equals("") ? Float.NaN : Float.parseFloat(text));
                    heatMapPanel.getColumnDendrogramPanel().repaintImage();
                } catch (NumberFormatException e) {
                    // ignore: nothing to do
                }
            }
        };
        b.add(columnDendrogramMin);

        b.nextRow();
        b.addLabel("Column dendrogram maximum:");
        // Same parsing as the minimum field: blank text sets NaN and unparsable text is ignored.
        columnDendrogramMax = new TimerTextField() {
            public void update() {
                String text = this.getText().trim();
                try {
                    heatMapPanel.getColumnDendrogramPanel().setMax(text.equals("") ? Float.NaN : Float.parseFloat(text));
                    heatMapPanel.getColumnDendrogramPanel().repaintImage();
                } catch (NumberFormatException e) {
                    // ignore: nothing to do
                }
            }
        };
        b.add(columnDendrogramMax);

        b.nextRow();
        // The label is kept in a field so configureValues can disable it together with the
        // thickness field when no column dendrogram panel exists.
        columnDendrogramThicknessLabel = b.addLabel("Column dendrogram thickness:");
        b.add(columnDendrogramLineThicknessTextField);
        // Starts selected; configureValues only enables or disables it and never reads the
        // leaf-node setting back from the dendrogram panel.
        drawColumnLeafNodes = new JCheckBox("Show column dendrogram leaf nodes", true);
        drawColumnLeafNodes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                heatMapPanel.getColumnDendrogramPanel().setDrawLeafNodes(drawColumnLeafNodes.isSelected());
                heatMapPanel.getColumnDendrogramPanel().repaintImage();
            }
        });
        b.nextRow();
        b.addSpanned(drawColumnLeafNodes);
        b.nextRow();
        b.addLabel("Column dendrogram color:");
        // Starts black; configureValues replaces this with the dendrogram panel's own color when
        // that panel exists, and user changes go through the shared listener.
        columnDendrogramColor = new EditColorButton(Color.black);
        b.add(columnDendrogramColor);


        b.nextRow();
        b.addLabel("Row dendrogram minimum:");
        // The row minimum and maximum fields mirror the column ones, but act on the row dendrogram
        // panel.
        rowDendrogramMin = new TimerTextField() {
            public void update() {
                String text = this.getText().trim();
                try {
                    heatMapPanel.getRowDendrogramPanel().setMin(text.equals("") ? Float.NaN : Float.parseFloat(text));
                    heatMapPanel.getRowDendrogramPanel().repaintImage();
                } catch (NumberFormatException e) {
                    // ignore: nothing to do
                }
            }
        };
        b.add(rowDendrogramMin);

        b.nextRow();
        b.addLabel("Row dendrogram maximum:");
        rowDendrogramMax = new TimerTextField() {
            public void update() {
                String text = this.getText().trim();
                try {
                    heatMapPanel.getRowDendrogramPanel().setMax(text.equals("") ? Float.NaN : Float.parseFloat(text));
                    heatMapPanel.getRowDendrogramPanel().repaintImage();
                } catch (NumberFormatException e) {
                    // ignore: nothing to do
                }
            }
        };
        b.add(rowDendrogramMax);

        b.nextRow();

        rowDendrogramThicknessLabel = b.addLabel("Row dendrogram thickness:");
        b.add(rowDendrogramLineThicknessTextField);

        drawRowLeafNodes = new JCheckBox("Show row dendrogram leaf nodes", true);
        drawRowLeafNodes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                heatMapPanel.getRowDendrogramPanel().setDrawLeafNodes(drawRowLeafNodes.isSelected());
                heatMapPanel.getRowDendrogramPanel().repaintImage();
            }
        });
        b.nextRow();
        b.addSpanned(drawRowLeafNodes);
        b.nextRow();
        b.addLabel("Row dendrogram color:");
        rowDendrogramColor = new EditColorButton(Color.black);
        b.add(rowDendrogramColor);

        // Must run last, because the shared listener is attached to fields assigned above and
        // calling it earlier would reach null fields.
        addActionListeners();
    }

    private void addActionListeners() {

        // One listener serves seven controls and dispatches on the event source; whichever branch
        // runs, the heat map panel is revalidated afterwards.
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == rowDendrogramColor) {
                    heatMapPanel.getRowDendrogramPanel().setColor(rowDendrogramColor.getColor());
                    heatMapPanel.getRowDendrogramPanel().repaintImage();
                } else if (e.getSource() == columnDendrogramColor) {
                    heatMapPanel.getColumnDendrogramPanel().setColor(columnDendrogramColor.getColor());
                    heatMapPanel.getColumnDendrogramPanel().repaintImage();
                } else if (e.getSource() == rowSparklineCheckBox || e.getSource() == rowProfileCheckBoxFilled) {
                    boolean showProfile = rowSparklineCheckBox.isSelected();
                    rowProfileCheckBoxFilled.setEnabled(showProfile);
                    boolean filled = rowProfileCheckBoxFilled.isSelected();
                    heatMapPanel.setShowRowProfileSparkLines(showProfile, filled);
                } else if (e.getSource() == showRowNumberCheckbox) {
                    // The row table's model is cast to HeatMapRowTableModel on the next line; any
                    // other model type would throw ClassCastException.
                    boolean showRowNumber = showRowNumberCheckbox.isSelected();
                    ((HeatMapRowTableModel) heatMapPanel.getRowTable().getModel()).setRowNumberVisible(showRowNumber);
                } else if (e.getSource() == showGridCheckBox) {
                    boolean showGrid = showGridCheckBox.isSelected();
                    heatMapPanel.setDrawGrid(showGrid);
                    // The grid color button is usable only while the grid is shown, matching what
                    // configureValues sets.
                    gridColorButton.setEnabled(showGrid);
                } else if (e.getSource() == gridColorButton) {
                    Color existingColor = heatMapPanel.getGridColor();
                    Color color = UIUtil.showColorDialog(UIUtil.getWindowForComponent(DisplayOptionsPanel.this),
                            "Grid color", existingColor);
                    // A null result from the dialog leaves the grid color unchanged.
                    if (color != null) {
                        heatMapPanel.setGridColor(color);
                    }
                }
                heatMapPanel.revalidate();
            }
        };

        rowSparklineCheckBox.addActionListener(listener);
        showRowNumberCheckbox.addActionListener(listener);
        rowProfileCheckBoxFilled.addActionListener(listener);
        showGridCheckBox.addActionListener(listener);
        gridColorButton.addActionListener(listener);
        rowDendrogramColor.addActionListener(listener);
        columnDendrogramColor.addActionListener(listener);
    }

    /**
     * Copies the heat map panel's current state into the controls. JCheckBox.setSelected fires no
     * ActionEvent, so refreshing the checkboxes does not push values back through the listeners.
     */
    void configureValues() {

        categoryDisplayOptions.configureValues();
        heatMapSizeOptions.configureValues();

        showValuesCheckBox.setSelected(heatMapPanel.isDrawValues());

        showGridCheckBox.setSelected(heatMapPanel.isDrawGrid());
        gridColorButton.setEnabled(heatMapPanel.isDrawGrid());
        rowSparklineCheckBox.setSelected(heatMapPanel.isProfileSparkLinesVisible());
        showRowNumberCheckbox.setSelected(((HeatMapRowTableModel) heatMapPanel.getRowTable().getModel()).isRowNumberVisible());
        rowProfileCheckBoxFilled.setSelected(heatMapPanel.isProfileSparkLinesFilled());
        rowProfileCheckBoxFilled.setEnabled(rowSparklineCheckBox.isSelected());

        // When a dendrogram panel is missing, its minimum and maximum fields are made read-only
        // rather than disabled.
        columnDendrogramMin.setEditable(heatMapPanel.getColumnDendrogramPanel() != null);
        columnDendrogramMax.setEditable(heatMapPanel.getColumnDendrogramPanel() != null);
        rowDendrogramMin.setEditable(heatMapPanel.getRowDendrogramPanel() != null);
        rowDendrogramMax.setEditable(heatMapPanel.getRowDendrogramPanel() != null);

        rowDendrogramLineThicknessTextField.setEnabled(heatMapPanel.getRowDendrogramPanel() != null);
        rowDendrogramThicknessLabel.setEnabled(heatMapPanel.getRowDendrogramPanel() != null);
        // Thickness text and color are refreshed only when the row dendrogram panel exists;
        // otherwise those controls keep their earlier values.
        if (heatMapPanel.getRowDendrogramPanel() != null) {
            rowDendrogramLineThicknessTextField.setText(
                    Formatter.toString(heatMapPanel.getRowDendrogramPanel().getDendrogramLineThickness()));
            rowDendrogramColor.setColor(heatMapPanel.getRowDendrogramPanel().getColor());
        }
        drawRowLeafNodes.setEnabled(heatMapPanel.getRowDendrogramPanel() != null);
        drawColumnLeafNodes.setEnabled(heatMapPanel.getColumnDendrogramPanel() != null);

        columnDendrogramLineThicknessTextField.setEnabled(heatMapPanel.getColumnDendrogramPanel() != null);
        columnDendrogramThicknessLabel.setEnabled(heatMapPanel.getColumnDendrogramPanel() != null);
        if (heatMapPanel.getColumnDendrogramPanel() != null) {
            columnDendrogramLineThicknessTextField.setText(
                    Formatter.toString(heatMapPanel.getColumnDendrogramPanel().getDendrogramLineThickness()));
            columnDendrogramColor.setColor(heatMapPanel.getColumnDendrogramPanel().getColor());
        }

        // Enabled only when getSeriesIndex returns 0 or more for ImageElement in the original
        // dataset; selected whenever the current painter is an ImageElementPainter, whether or not
        // the box is enabled.
        showImagesCheckBox.setEnabled(DatasetUtil.getSeriesIndex(heatMapPanel.getProject().getOriginalDataset(), ImageElement.class) >= 0);
        showImagesCheckBox.setSelected(heatMapPanel.getElementPainter() instanceof ImageElementPainter);

    }

}
