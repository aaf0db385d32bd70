/*
 * Legend that shows a shape icon for each value and lets the user pick a different shape. Icons
 * and the dialog read the shape index from the visual mapper for the stored vector. A confirmed
 * dialog writes the chosen combo index back through setMappedValue.
 */
package org.tornenex.genee.chart;

import javax.swing.Icon;
import javax.swing.JComboBox;

import org.tornenex.genee.gui.AbstractLegend;
import org.tornenex.genee.gui.Highlighter;
import org.tornenex.genee.gui.ShapeIcon;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.Formatter;

public class ShapeByChartLegend extends AbstractLegend {

    public ShapeByChartLegend(Highlighter chartHighlighter) {
        super(chartHighlighter);
    }

    protected Icon createIcon(Object value) {
        Integer index = (Integer)visualMapper.getMappedValue(vector, value);
        return new ShapeIcon(ShapeUtil.getShape(index, 8));
    }

    protected void showEditDialog(Object value) {
        JComboBox comboBox = UIUtil.createComboBox();
        // Seven entries match getShape's index modulo 7, so a combo position is also the shape
        // index that gets stored.
        for (int i = 0; i < 7; i++) {
            ShapeIcon icon = new ShapeIcon(ShapeUtil.getShape(i, 8));
            comboBox.addItem(icon);
        }

        int index = (Integer)visualMapper.getMappedValue(vector, value);
        comboBox.setSelectedIndex(index);
        if (UIUtil.showOkCancelDialog(comboBox, comboBox, Formatter.toString(value) + " Shape")) {
            visualMapper.setMappedValue(vector, value, comboBox.getSelectedIndex());
        }

    }

}
