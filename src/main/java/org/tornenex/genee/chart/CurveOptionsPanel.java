/*
 * Swing form that edits how a heat map draws its cells as curves. The constructor reads the heat
 * map's current element painter to seed every control. One shared listener on the check boxes and
 * scale radio buttons calls updatePainter, which either installs a DefaultElementPainter or copies
 * every control's state into a CurveElementPainter and installs it, then calls updateComponents to
 * set which controls are enabled. The background color button and the custom minimum and maximum
 * fields skip that listener and write straight to the installed painter before invalidating the
 * heat map image. The nested Scaling builds one set of scale radio buttons and custom range fields
 * for X and another for Y.
 */
package org.tornenex.genee.chart;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.tornenex.genee.gui.ButtonGroupHelper;
import org.tornenex.genee.gui.EditColorButton;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.CurveElementPainter;
import org.tornenex.genee.heatmap.DefaultElementPainter;
import org.tornenex.genee.heatmap.ElementPainter;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;

public class CurveOptionsPanel extends JPanel {

    /**
     * Every listener reaches the painter through this panel each time it runs, rather than keeping
     * a reference, so it always acts on whichever painter is installed at that moment.
     */
    private HeatMapPanel              heatMapPanel;
    private EditColorButton           backgroundColorButton;
    private JCheckBox                 drawCurvesCheckBox;
    private JCheckBox                 drawPoints;
    private JCheckBox                 drawIC50CheckBox;
    private JCheckBox                 drawFitCheckBox;
    /**
     * One per axis; their radio buttons report to the same listener as the check boxes.
     */
    private CurveOptionsPanel.Scaling yScaling;
    private CurveOptionsPanel.Scaling xScaling;
    private JCheckBox                 fillCurvesCheckBox;
    private JCheckBox                 drawErrorBars;

    public CurveOptionsPanel(HeatMapPanel heatMapPanel) {
        this.heatMapPanel = heatMapPanel;

        // Read once, only to seed the controls; listeners fetch the painter again from
        // heatMapPanel because updatePainter may replace it.
        final ElementPainter painter = heatMapPanel.getElementPainter();

        FormBuilder formBuilder = new FormBuilder(this);
        formBuilder.nextRow();
        // Checked when the heat map already draws curves. Each option below is checked only if the
        // painter is a CurveElementPainter with the matching flag set; the instanceof test
        // short-circuits before the cast, so a default painter gives false with no cast error.
        drawCurvesCheckBox = new JCheckBox("Draw curves in heat map", painter instanceof CurveElementPainter);
        formBuilder.addFirstColumn(drawCurvesCheckBox);

        formBuilder.nextRow();

        drawPoints = new JCheckBox("Draw points", painter instanceof CurveElementPainter && ((CurveElementPainter) painter).isDrawPoints());
        formBuilder.addFirstColumn(drawPoints);

        formBuilder.nextRow();
        drawErrorBars = new JCheckBox("Draw error bars", painter instanceof CurveElementPainter && ((CurveElementPainter) painter).isDrawErrorBars());
        formBuilder.addFirstColumn(drawErrorBars);

        formBuilder.nextRow();
        drawIC50CheckBox = new JCheckBox("Draw IC₅₀", painter instanceof CurveElementPainter && ((CurveElementPainter) painter).isDrawIC50());
        formBuilder.addFirstColumn(drawIC50CheckBox);

        formBuilder.nextRow();
        drawFitCheckBox = new JCheckBox("Draw Fit", painter instanceof CurveElementPainter && ((CurveElementPainter) painter).isDrawFit());
        formBuilder.addFirstColumn(drawFitCheckBox);

        formBuilder.nextRow();
        fillCurvesCheckBox = new JCheckBox("Fill Curves", painter instanceof CurveElementPainter && ((CurveElementPainter) painter).isFilled());
        formBuilder.addFirstColumn(fillCurvesCheckBox);

        formBuilder.nextRow();
        formBuilder.nextRow();
        formBuilder.addLabel("Background color:");
        // White is used both when the painter is not a curve painter and when it returns a null
        // background color.
        Color backgroundColor = Color.WHITE;
        if (painter instanceof CurveElementPainter) {
            backgroundColor = ((CurveElementPainter) painter).getBackgroundColor();
        }
        backgroundColorButton = new EditColorButton(backgroundColor != null ? backgroundColor : Color.WHITE);
        formBuilder.add(backgroundColorButton);
        backgroundColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The cast relies on the button being enabled only while a CurveElementPainter is
                // installed, which the constructor and updateComponents arrange.
                CurveElementPainter painter = (CurveElementPainter) heatMapPanel.getElementPainter();
                painter.setBackgroundColor(backgroundColorButton.getColor());
                // The color is changed on the existing painter in place, so only a redraw is
                // requested and setElementPainter is not called.
                heatMapPanel.invalidateImage();
            }
        });

        this.backgroundColorButton.setEnabled(painter instanceof CurveElementPainter);

        // X is built first, so its rows appear above the Y rows in the form.
        xScaling = new Scaling(formBuilder, painter, heatMapPanel, true);
        yScaling = new Scaling(formBuilder, painter, heatMapPanel, false);

        // Add listeners
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updatePainter();
            }
        };

        // Any check box or scale button rebuilds the whole painter state through updatePainter;
        // the custom range fields are not wired here because they write to the painter themselves.
        drawCurvesCheckBox.addActionListener(listener);
        drawIC50CheckBox.addActionListener(listener);
        drawFitCheckBox.addActionListener(listener);
        fillCurvesCheckBox.addActionListener(listener);
        drawPoints.addActionListener(listener);
        drawErrorBars.addActionListener(listener);
        xScaling.addActionListener(listener);
        yScaling.addActionListener(listener);
    }

    /**
     * Enables or disables every child to match the draw-curves box, then restores the exceptions:
     * the draw-curves box must stay usable so curves can be switched back on, the range fields
     * follow their Custom button, and the color button follows the painter type. These come after
     * the recursive call, which would otherwise overwrite them.
     */
    private void updateComponents() {
        boolean drawCurves = drawCurvesCheckBox.isSelected();

        UIUtil.setChildrenEnabledRecursively(this, drawCurves);

        drawCurvesCheckBox.setEnabled(true);
        xScaling.setEnabled();
        yScaling.setEnabled();
        backgroundColorButton.setEnabled(heatMapPanel.getElementPainter() instanceof CurveElementPainter);
    }

    /**
     * Unchecked: both global min and max modes of the color scheme are set to 0 and a new
     * DefaultElementPainter replaces the current one; the controls keep their values, so checking
     * the box again copies them into a new CurveElementPainter. Checked: the installed curve
     * painter is reused or a new one is made, and every control value is copied into it, so the
     * painter matches the whole form and not just the control that fired.
     */
    private void updatePainter() {

        if (!drawCurvesCheckBox.isSelected()) {
            heatMapPanel.getColorScheme().setGlobalMinMode(0);
            heatMapPanel.getColorScheme().setGlobalMaxMode(0);
            heatMapPanel.setElementPainter(new DefaultElementPainter());
        } else {
            CurveElementPainter painter;
            if (heatMapPanel.getElementPainter() instanceof CurveElementPainter) {
                painter = (CurveElementPainter) heatMapPanel.getElementPainter();
            } else {
                painter = new CurveElementPainter();
            }
            painter.setDrawErrorBars(drawErrorBars.isSelected());
            painter.setDrawPoints(drawPoints.isSelected());
            painter.setXScalingMode(xScaling.getScalingMode());
            painter.setYScalingMode(yScaling.getScalingMode());
            painter.setBackgroundColor(backgroundColorButton.getColor());
            painter.setDrawFit(drawFitCheckBox.isSelected());
            painter.setDrawIC50(drawIC50CheckBox.isSelected());
            painter.setFilled(fillCurvesCheckBox.isSelected());

            heatMapPanel.setElementPainter(painter);
        }
        // Runs last so the color button's enabled state reflects the painter just installed.
        updateComponents();
    }

    /**
     * Builds and reads one axis's scale controls: five grouped radio buttons for the mode and,
     * below Custom, an indented pair of minimum and maximum fields.
     */
    private static class Scaling {

        private JRadioButton scaleColumnMinMax;
        private JRadioButton scaleGlobalMinMax;
        private AbstractButton scaleRowMinMax;
        private AbstractButton scaleElementMinMax;
        private JRadioButton customScaleButton;

        private TimerTextField customMinTextField;
        private TimerTextField customMaxTextField;

        private Scaling(FormBuilder formBuilder, ElementPainter painter,
                        final HeatMapPanel heatMapPanel, final boolean xAxis) {
            // scaling modes: 0 column, 1 element, 2 row, 3 custom, 4 dataset
            int initialScaling = CurveElementPainter.SCALE_ELEMENT_MIN_MAX;
            // Without a curve painter the element mode is preselected and every radio button
            // starts disabled.
            if (painter instanceof CurveElementPainter) {
                final CurveElementPainter p = (CurveElementPainter) painter;
                initialScaling = xAxis ? p.getXScalingMode() : p.getYScalingMode();
            }

            formBuilder.nextRow();
            formBuilder.addLabel((xAxis ? "X" : "Y") + " Scale:");

            // The buttons share one group; a button starts selected only when initialScaling
            // equals the constant it is created with.
            ButtonGroupHelper scaleButtonGroup = new ButtonGroupHelper();
            scaleColumnMinMax = scaleButtonGroup.createRadioButton("Scale to column minimum and maximum", (initialScaling == CurveElementPainter.SCALE_COLUMN_MIN_MAX));
            // This is only the starting state; updateComponents later overrides it through the
            // recursive enabling.
            scaleColumnMinMax.setEnabled(painter instanceof CurveElementPainter);

            scaleRowMinMax = scaleButtonGroup.createRadioButton("Scale to row minimum and maximum", initialScaling == CurveElementPainter.SCALE_ROW_MIN_MAX);
            scaleRowMinMax.setEnabled(painter instanceof CurveElementPainter);

            scaleGlobalMinMax = scaleButtonGroup.createRadioButton("Scale to dataset minimum and maximum", initialScaling == CurveElementPainter.SCALE_GLOBAL);
            scaleGlobalMinMax.setEnabled(painter instanceof CurveElementPainter);

            scaleElementMinMax = scaleButtonGroup.createRadioButton("Scale each element individually", initialScaling == CurveElementPainter.SCALE_ELEMENT_MIN_MAX);
            scaleElementMinMax.setEnabled(painter instanceof CurveElementPainter);

            customScaleButton = scaleButtonGroup.createRadioButton("Custom", initialScaling == CurveElementPainter.SCALE_CUSTOM);
            customScaleButton.setEnabled(painter instanceof CurveElementPainter);

            // Custom is added after the range fields are built, so it sits directly above its
            // indented range panel.
            formBuilder.add(scaleColumnMinMax);
            formBuilder.nextSmallRow();
            formBuilder.add(scaleRowMinMax);
            formBuilder.nextSmallRow();
            formBuilder.add(scaleGlobalMinMax);
            formBuilder.nextSmallRow();
            formBuilder.add(scaleElementMinMax);
            formBuilder.nextSmallRow();

            // update parses the trimmed text and, on success, writes it as this axis's custom
            // minimum on the installed painter and requests a redraw. Text that fails to parse,
            // such as "abc", is ignored and the painter keeps its previous minimum.
            customMinTextField = new TimerTextField("0") {
                @Override
                public void update() {
                    final String value = getText().trim();
                    final float customMinValue;
                    try {
                        customMinValue = ParserHelper.parseFloat(value);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    CurveElementPainter painter = (CurveElementPainter) heatMapPanel.getElementPainter();
                    if (xAxis) {
                        painter.setCustomXMin(customMinValue);
                    } else {
                        painter.setCustomYMin(customMinValue);
                    }
                    heatMapPanel.invalidateImage();
                }
            };
            // Both fields start enabled only in the custom mode. They follow the Custom button
            // once setEnabled() is called through updateComponents.
            customMinTextField.setEnabled(initialScaling == CurveElementPainter.SCALE_CUSTOM);

            // Starts at "100" and works like the minimum field, except that the text is trimmed
            // only after the null check and the value is written as the custom maximum.
            customMaxTextField = new TimerTextField("100") {
                @Override
                public void update() {
                    final String value = getText();
                    if (value == null) {
                        return;
                    }
                    else {
                        final float customMaxValue;
                        try {
                            customMaxValue = ParserHelper.parseFloat(value.trim());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        CurveElementPainter painter = (CurveElementPainter) heatMapPanel.getElementPainter();
                        if (xAxis) {
                            painter.setCustomXMax(customMaxValue);
                        } else {
                            painter.setCustomYMax(customMaxValue);
                        }
                        heatMapPanel.invalidateImage();
                    }
                }
            };
            customMaxTextField.setEnabled(initialScaling == CurveElementPainter.SCALE_CUSTOM);

            formBuilder.add(customScaleButton);

            // The range fields sit in their own indented sub-form, added as one component under
            // the Custom button.
            FormBuilder customForm = new FormBuilder();
            customForm.setIndentedBorder();
            customForm.nextRow();
            customForm.addLabel("Minimum:");
            customForm.add(customMinTextField);
            customForm.nextSmallRow();
            customForm.addLabel("Maximum:");
            customForm.add(customMaxTextField);
            formBuilder.nextSmallRow();
            formBuilder.add(customForm.getPanel());
        }

        /**
         * Only the radio buttons are wired; the range fields report through their own update
         * method.
         */
        public void addActionListener(ActionListener listener) {
            scaleColumnMinMax.addActionListener(listener);
            scaleRowMinMax.addActionListener(listener);
            scaleGlobalMinMax.addActionListener(listener);
            scaleElementMinMax.addActionListener(listener);
            customScaleButton.addActionListener(listener);
        }

        /**
         * Takes the raw integer codes listed in the constructor comment rather than the named
         * constants. A NaN min or max leaves that field's text as it is: configure(3, NaN, 50)
         * selects Custom and replaces only the maximum text.
         */
        public void configure(int scalingMode, float min, float max) {
            scaleColumnMinMax.setSelected(scalingMode == 0);
            scaleRowMinMax.setSelected(scalingMode == 2);
            scaleGlobalMinMax.setSelected(scalingMode == 4);
            scaleElementMinMax.setSelected(scalingMode == 1);
            customScaleButton.setSelected(scalingMode == 3);

            if (!Float.isNaN(min)) {
                customMinTextField.setText(Formatter.format(min));
            }
            if (!Float.isNaN(max)) {
                customMaxTextField.setText(Formatter.format(max));
            }
        }

        /**
         * Checks the buttons in a fixed order and returns the constant of the first selected one.
         * If no button reports selected, it throws a RuntimeException, which propagates out of
         * updatePainter.
         */
        public int getScalingMode() {
            int scaling;
            if (scaleColumnMinMax.isSelected()) {
                scaling = CurveElementPainter.SCALE_COLUMN_MIN_MAX;
            } else if (scaleRowMinMax.isSelected()) {
                scaling = CurveElementPainter.SCALE_ROW_MIN_MAX;
            } else if (scaleGlobalMinMax.isSelected()) {
                scaling = CurveElementPainter.SCALE_GLOBAL;
            } else if (customScaleButton.isSelected()) {
                scaling = CurveElementPainter.SCALE_CUSTOM;
            } else if (scaleElementMinMax.isSelected()) {
                scaling = CurveElementPainter.SCALE_ELEMENT_MIN_MAX;
            } else {
                throw new RuntimeException();
            }
            return scaling;
        }

        /**
         * Enables the custom min/max fields only while Custom is selected and enabled. It is called after the
         * recursive enabling in updateComponents, so this call decides their final state.
         */
        public void setEnabled() {
            customMinTextField.setEnabled(customScaleButton.isEnabled() && customScaleButton.isSelected());
            customMaxTextField.setEnabled(customScaleButton.isEnabled() && customScaleButton.isSelected());
        }
    }
}
