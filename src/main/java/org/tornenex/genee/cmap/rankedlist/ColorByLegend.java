/*
 * Shows a legend for the highlight track's color-by key and rebuilds it on every track change. It
 * is hidden when there is no key or the track is empty. A key with the "Discrete Key" flag gets
 * one clickable label per distinct value, and other keys get the continuous color scheme's legend.
 * Clicking the panel's background clears the highlighted colors, while clicking a label adds or
 * removes highlights by its own rules.
 */
package org.tornenex.genee.cmap.rankedlist;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.gui.ColorByIcon;
import org.tornenex.genee.gui.JLabelFaded;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.heatmap.HeatMapColorSchemeLegend;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.MetadataUtil;

public class ColorByLegend extends JPanel {

    private CellConstraints cc;
    private FormLayout formLayout;
    private HighlightTrack highlightTrack;

    public ColorByLegend(final HighlightTrack highlightTrack) {
        this.highlightTrack = highlightTrack;
        setFont(new Font(UIUtil.getFontName(), Font.PLAIN, UIUtil.DEFAULT_FONT_SIZE));
        setBackground(Color.WHITE);
        formLayout = new FormLayout("p", "");
        setLayout(formLayout);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        cc = new CellConstraints();

        highlightTrack.addHighlightTrackListener(new HighlightTrackListener() {
            public void trackChanged(HighlightTrackEvent e) {
                // FormLayout rows can only be appended, so a new layout stops rows from piling up
                // over repeated changes.
                formLayout = new FormLayout("p", "");
                setLayout(formLayout);
                removeAll();
                setVisible(highlightTrack.getColorBy() != null && !highlightTrack.isEmpty());
                if (highlightTrack.getColorBy() != null && !highlightTrack.isEmpty()) {
                    JLabel label = new JLabel(highlightTrack.getColorBy().getName());
                    label.setFont(label.getFont().deriveFont(Font.BOLD));
                    formLayout.appendRow(UIUtil.decodeRowSpec("p"));
                    add(label, cc.xy(1, formLayout.getRowCount()));
                    // Leaves a 6-pixel gap between the title and the entries that
                    // createColorLegend appends.
                    formLayout.appendRow(UIUtil.decodeRowSpec("6px"));
                    createColorLegend();
                }
                revalidate();
                repaint();
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                highlightTrack.clearHighlightedColors();
            }
        });

        setVisible(false);
        setMinimumSize(new Dimension());
    }

    private void createColorLegend() {
        final boolean highlightedColorsEmpty = highlightTrack.isHighlightedColorsEmpty();
        IdSupplier colorByVector = highlightTrack.getColorBy();
        if (MetadataUtil.getBoolean(colorByVector, "Discrete Key")) {
            boolean first = true;
            Collection<Object> ids = highlightTrack.getAllInstanceIds();
            Set<Object> values = new HashSet<Object>();
            // One label per distinct value, in the order the values first appear among the
            // instance ids; a null value gets one label with no text.
            for (Object id : ids) {
                final Object value = colorByVector.get(id);
                if (!values.contains(value)) {
                    values.add(value);

                    // With no colors highlighted, both flags are false and every label is plain;
                    // otherwise highlighted values are bold and all others are faded.
                    final boolean faded = !highlightedColorsEmpty && !highlightTrack.isColorHighlighted(value);
                    final boolean highlighted = !highlightedColorsEmpty && highlightTrack.isColorHighlighted(value);
                    JLabel label = createLabel(faded, highlighted, value);
                    label.setIcon(new ColorByIcon(highlightTrack.getColorModel().getMappedValue(colorByVector, value)));

                    // A 4-pixel spacer goes between entries but not before the first one.
                    if (!first) formLayout.appendRow(UIUtil.decodeRowSpec("4px"));
                    formLayout.appendRow(UIUtil.decodeRowSpec("p"));
                    add(label, cc.xy(1, formLayout.getRowCount()));
                    first = false;
                }
            }

        } else {

            HeatMapColorScheme colorScheme = highlightTrack.getColorModel().getContinuousColorScheme(colorByVector);
            // The cast requires the scheme's legend to be a HeatMapColorSchemeLegend, or it throws
            // ClassCastException.
            HeatMapColorSchemeLegend legend = (HeatMapColorSchemeLegend) colorScheme.getLegend();
            legend.setPreferredSize(new Dimension(200, 100));
            legend.setMinimumSize(new Dimension());
            legend.setScalingStringVisible(false);
            formLayout.appendRow(UIUtil.decodeRowSpec("p"));
            add(legend, cc.xy(1, formLayout.getRowCount()));
        }
    }

    /**
     * Clicking a label that is not bold adds its value and passes whether shift was up. Clicking a
     * bold label without shift clears all highlights, and with shift removes only that value.
     */
    private JLabel createLabel(final boolean faded, final boolean bolded, final Object value) {
        JLabel label = null;
        if (faded) label = new JLabelFaded(true);
        else label = new JLabel();
        if (value != null) label.setText(Formatter.toString(value));
        if (bolded) label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                boolean additional = e.isShiftDown();
                if (!bolded) {
                    highlightTrack.addHighlightedColor(value, !additional);
                } else if (!additional) {
                    highlightTrack.clearHighlightedColors();
                } else {
                    highlightTrack.removeHighlightedColor(value);
                }
            }
        });
        return label;
    }
}
