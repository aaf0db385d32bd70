/*
 * Legend for colour-by attributes. It falls back to the superclass layout for a null vector or one
 * flagged with a Discrete Key, and otherwise shows a continuous heat-map colour-scheme legend.
 * createIcon and showEditDialog turn single values into colour swatches and colour edits through
 * the visual mapper.
 */
package org.tornenex.genee.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Icon;

import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.gui.AbstractLegend;
import org.tornenex.genee.gui.ColorByIcon;
import org.tornenex.genee.gui.Highlighter;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.heatmap.HeatMapColorSchemeLegend;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.MetadataUtil;

public class ColorByChartLegend extends AbstractLegend {

    public ColorByChartLegend(Highlighter chartHighlighter) {
        super(chartHighlighter);
    }

    @Override
    public void createLegend() {

        if (vector == null || MetadataUtil.getBoolean(vector, "Discrete Key")) {
            super.createLegend();
        }
        else {
            // removeAll drops the previous content, and add puts the scheme legend in the
            // BorderLayout centre, the default region when no constraint is given.
            removeAll();
            setLayout(new BorderLayout());
            // The visual mapper must be a VectorColorModel here, or this cast fails.
            HeatMapColorScheme colorScheme = ((VectorColorModel)visualMapper).getContinuousColorScheme(vector);

            HeatMapColorSchemeLegend legend = (HeatMapColorSchemeLegend) colorScheme.getLegend();
            legend.setPreferredSize(new Dimension(200, 100));
            // A zero minimum size lets the layout shrink the legend below its 200 by 100 preferred
            // size.
            legend.setMinimumSize(new Dimension());
            legend.setScalingStringVisible(false);
            add(legend);
        }
    }

    @Override
    protected Icon createIcon(Object value) {
        Color c = (Color) visualMapper.getMappedValue(vector, value);
        return new ColorByIcon(c);
    }

    @Override
    protected void showEditDialog(Object value) {
        // The dialog opens on the colour currently mapped to the value and is titled with the
        // value followed by " Color".
        Color color = UIUtil.showColorDialog(getComponentPopupMenu(),
                Formatter.toString(value) + " Color", (Color) visualMapper.getMappedValue(vector, value));
        // A null result from the dialog leaves the mapping unchanged.
        if (color != null) {
            visualMapper.setMappedValue(vector, value, color);
        }
    }
}
