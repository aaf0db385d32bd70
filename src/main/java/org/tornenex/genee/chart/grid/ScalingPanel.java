/*
 * Lets the user choose how an axis is scaled (custom, global or by row) and type a custom value
 * when custom is chosen. Each choice and edit is passed to the subclass through setScalingMode and
 * setCustomValue.
 */
package org.tornenex.genee.chart.grid;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;

/**
 * A panel which displays a combo box of the scaling modes
 * (CUSTOM, GLOBAL, ROW) and a TimerTextField for entry
 * of a custom value.
 */
public abstract class ScalingPanel extends JPanel {

    private JComboBox scalingComboBox;

    private TimerTextField valueTextField;

    /**
     * This order must match the combo box labels, because a selected index is looked up here;
     * index 0 is CUSTOM.
     */
    private static final List<ChartGrid.ScalingMode> Y_AXIS_SCALING_MODES = Arrays.asList(ChartGrid.ScalingMode.CUSTOM,
            ChartGrid.ScalingMode.GLOBAL, ChartGrid.ScalingMode.ROW);

    public ScalingPanel(final boolean isMin, final ChartGrid.ScalingMode mode, final float initialCustomValue) {

        final List<ChartGrid.ScalingMode> modes = Y_AXIS_SCALING_MODES;

        FormLayout fl = new FormLayout("p, 2px, p", "p");
        setLayout(fl);

        String[] options = {"Custom", "Global", "Row"};
        scalingComboBox = UIUtil.createComboBox(options);
        fl.setHonorsVisibility(false);

        // A mode missing from the list gives index -1, which leaves nothing selected; the listener
        // is added afterwards, so this first selection does not call setScalingMode.
        scalingComboBox.setSelectedIndex(modes.indexOf(mode));
        scalingComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                int selectedIndex = scalingComboBox.getSelectedIndex();
                // The text field shows only for Custom, and on switching to Custom the current
                // text is parsed again so the subclass receives its value once more.
                valueTextField.setVisible(selectedIndex == 0);

                setScalingMode(modes.get(selectedIndex));
                if (selectedIndex == 0) {
                    parseText();
                }

            }
        });

        // NaN stands for no custom value and shows as an empty field.
        valueTextField = new TimerTextField(Float.isNaN(initialCustomValue) ? "" : Formatter.format(initialCustomValue)) {
            public void update() {
                parseText();
            }
        };
        valueTextField.setVisible(mode == ChartGrid.ScalingMode.CUSTOM);

        CellConstraints cc = new CellConstraints();
        add(scalingComboBox, cc.xy(1, 1));
        add(valueTextField, cc.xy(3, 1));

    }

    protected abstract void setCustomValue(final float customValue);
    protected abstract void setScalingMode(final ChartGrid.ScalingMode mode);

    /**
     * Blank text sends NaN; text that fails to parse is dropped, so the last value sent stays in
     * effect.
     */
    private void parseText() {
        try {
            String text = valueTextField.getText().trim();
            float val;
            if (text.equals("")) {
                val = Float.NaN;
            } else {
                val = ParserHelper.parseFloat(text);
            }
            setCustomValue(val);
        } catch (NumberFormatException nfe) {
            // ignore
        }
    }

}
