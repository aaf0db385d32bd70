/*
 * Adds column and row size sliders and a checkbox that synchronizes them to a form, and wires them
 * to the heat map panel's cell sizes. Moving either slider sets that size on the panel. While the
 * checkbox is selected, it also sets the other size and moves the other slider to match. Ticking
 * the checkbox turns on square aspect and raises both sizes to the larger of the two, and
 * configureValues later copies the panel's sizes back into the sliders.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.SliderPanel;

public class HeatMapSizeOptions {
    private SliderPanel columnSizeSliderPanel;
    private HeatMapPanel heatMapPanel;
    private SliderPanel rowSizeSliderPanel;
    private JCheckBox synchSizesCheckBox;

    public HeatMapSizeOptions(HeatMapPanel heatMapPanel, FormBuilder formBuilder) {
        this.heatMapPanel = heatMapPanel;
        synchSizesCheckBox = new JCheckBox("Synchronize row and column sizes", heatMapPanel.isSquareAspect());

        formBuilder.addLabel("Column size:");
        columnSizeSliderPanel = new SliderPanel(heatMapPanel.getColumnSize(), 0.1f, 20, 10) {

            // Values above 1 are shown as whole numbers, e.g. 12.7 shows as 12, while 0.5 keeps
            // its fraction.
            public void setTextFromSlider(float value) {
                if(value > 1) {
                    value = (int)value;
                }
                super.setTextFromSlider(value);
            }
        };
        columnSizeSliderPanel.setLabels(new int[] { 10, 20 }, 2);

        columnSizeSliderPanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // rowSizeSliderPanel is assigned later in the constructor, but this listener reads
                // it only when an event fires after construction.
                heatMapPanel.setColumnSize(columnSizeSliderPanel.getValue());
                if(synchSizesCheckBox.isSelected()) {
                    heatMapPanel.setRowSize(columnSizeSliderPanel.getValue());
                    // The other slider is moved with the flag true, whereas configureValues passes
                    // false.
                    rowSizeSliderPanel.setValue(columnSizeSliderPanel.getValue(), true);
                }
            }
        });
        formBuilder.add(columnSizeSliderPanel);
        formBuilder.nextSmallRow();

        formBuilder.addLabel("Row size:");
        rowSizeSliderPanel = new SliderPanel(heatMapPanel.getRowSize(), 0.1f, 20, 10) {

            public void setTextFromSlider(float value) {
                if(value > 1) {
                    value = (int)value;
                }
                super.setTextFromSlider(value);
            }
        };
        rowSizeSliderPanel.setLabels(new int[] { 10, 20 }, 2);

        rowSizeSliderPanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                heatMapPanel.setRowSize(rowSizeSliderPanel.getValue());

                if(synchSizesCheckBox.isSelected()) {
                    heatMapPanel.setColumnSize(rowSizeSliderPanel.getValue());
                    columnSizeSliderPanel.setValue(rowSizeSliderPanel.getValue(), true);
                }
            }
        });
        formBuilder.add(rowSizeSliderPanel);

        synchSizesCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                heatMapPanel.setSquareAspect(synchSizesCheckBox.isSelected());
                if(synchSizesCheckBox.isSelected()) {
                    // Both sizes take the larger value, e.g. row 8 and column 12 both become 12.
                    float maxValue = Math.max(rowSizeSliderPanel.getValue(), columnSizeSliderPanel.getValue());
                    heatMapPanel.setColumnSize(maxValue);
                    heatMapPanel.setRowSize(maxValue);
                    columnSizeSliderPanel.setValue(maxValue, true);
                    rowSizeSliderPanel.setValue(maxValue, true);
                }
            }
        });
        formBuilder.nextRow();
        formBuilder.addSpanned(synchSizesCheckBox);
    }

    /**
     * Copies the panel's current row and column sizes into the sliders, passing false instead of
     * the true used by the listeners.
     */
    void configureValues() {
        if(rowSizeSliderPanel != null) {
            rowSizeSliderPanel.setValue(heatMapPanel.getRowSize(), false);
            columnSizeSliderPanel.setValue(heatMapPanel.getColumnSize(), false);
        }
    }
}
