/*
 * Shows a legend for the highlight track's size-by metadata and lets clicks change which sizes are
 * highlighted. Each track change rebuilds the panel from scratch: a bold title, then one icon
 * label per value from the track's value-to-size map, or just three sample values when sizing is
 * continuous. Label clicks add or remove highlighted sizes on the track and a panel click clears
 * them; the legend itself only redraws when the track reports a change.
 */
package org.tornenex.genee.cmap.rankedlist;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.gui.JLabelFaded;
import org.tornenex.genee.gui.SizeByIcon;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.Formatter;

/**
 * A legend showing, for a ranked list, the sizes used for the current size-by metadata.
 */
public class SizeByLegend extends JPanel {
    
    private CellConstraints cc;
    private FormLayout formLayout;
    private HighlightTrack highlightTrack;
    
    /**
     * Creates a new instance.
     * @param highlightTrack The current highlight track.
     */
    public SizeByLegend(final HighlightTrack highlightTrack) {
        this.highlightTrack = highlightTrack;
        setFont(new Font(UIUtil.getFontName(), Font.PLAIN, UIUtil.DEFAULT_FONT_SIZE));
        setBackground(Color.WHITE);
        formLayout = new FormLayout("p", "");
        setLayout(formLayout);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        cc = new CellConstraints();
        highlightTrack.addHighlightTrackListener(new HighlightTrackListener() {

            @Override
            public void trackChanged(HighlightTrackEvent e) {
                // The code below only appends rows, so a new layout resets the row count that the
                // cc.xy positions rely on.
                formLayout = new FormLayout("p", "");
                setLayout(formLayout);
                removeAll();
                setVisible(highlightTrack.getSizeBy() != null && !highlightTrack.isEmpty());
                if (highlightTrack.getSizeBy() != null && !highlightTrack.isEmpty()) {
                    JLabel label = new JLabel(highlightTrack.getSizeBy().getName());
                    label.setFont(label.getFont().deriveFont(Font.BOLD));
                    formLayout.appendRow(UIUtil.decodeRowSpec("p"));
                    add(label,
                            cc.xy(1, formLayout.getRowCount()));
                    // Row layout is the title, a 6px gap, then value rows separated by 4px gaps,
                    // with each label placed in the row just appended via getRowCount.
                    formLayout.appendRow(UIUtil.decodeRowSpec("6px"));
                    createSizeByLegend(!highlightTrack.isSizeByContinuous(), highlightTrack.getValueToSizeMap());
                }
                revalidate();
                repaint();
            }
        });
        addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                highlightTrack.clearHighlightedSizes();
            }
        });
        setVisible(false);
        setMinimumSize(new Dimension());
    }

    /**
     * discrete is the negation of isSizeByContinuous, passed in by trackChanged;
     * highlightedSizesEmpty is read once, so every label in one rebuild is judged against the same
     * state.
     */
    private void createSizeByLegend(boolean discrete, Map<Object, Float> valueToSizeMap) {
        boolean highlightedSizesEmpty = highlightTrack.isHighlightedSizesEmpty();
        if (discrete) {
            boolean first = true;
            for (final Object value : valueToSizeMap.keySet()) {
                // With no sizes highlighted every label is plain; once any are, highlighted values
                // are bold and the rest faded. For example, highlighting size 2 of {1, 2, 3} bolds
                // 2 and fades 1 and 3.
                boolean faded = !highlightedSizesEmpty && !highlightTrack.isSizeHighlighted(value);
                boolean bolded = !highlightedSizesEmpty && highlightTrack.isSizeHighlighted(value);
                JLabel label = createLabel(faded, bolded, value);
                // A null size for a key would throw on unboxing, so the map must hold a size for
                // every key.
                float width = valueToSizeMap.get(value);
                label.setIcon(new SizeByIcon(width, highlightTrack.getMaxSize()));
                if (value != null) {
                    label.setText(Formatter.toString(value));
                }
                if (!first) {
                    formLayout.appendRow(UIUtil.decodeRowSpec("4px"));
                }
                formLayout.appendRow(UIUtil.decodeRowSpec("p"));
                add(label,cc.xy(1, formLayout.getRowCount()));
                first = false;
            }
        } else {
            // Continuous: show only the first, middle and last values.
            boolean first = true;
            // Keeps positions 0, size/2 and size-1 of the key iteration: with 5 keys that is 0, 2
            // and 4, with 2 keys it is 0 and 1, and with 1 key only 0, since the set drops
            // duplicates.
            int index = 0;
            Set<Integer> indices = new HashSet<Integer>();
            indices.add(0);
            indices.add(valueToSizeMap.size() / 2);
            indices.add(valueToSizeMap.size() - 1);
            for (Object value : valueToSizeMap.keySet()) {
                if (indices.contains(index)) {
                    // Continuous entries are plain labels with no click handling, so they cannot
                    // be highlighted from the legend.
                    JLabel label = new JLabel();
                    float width = valueToSizeMap.get(value);
                    label.setIcon(new SizeByIcon(width, highlightTrack.getMaxSize()));
                    if (value != null) {
                        label.setText(Formatter.toString(value));
                    }
                    if (!first) {
                        formLayout.appendRow(UIUtil.decodeRowSpec("4px"));
                    }
                    formLayout.appendRow(UIUtil.decodeRowSpec("p"));
                    add(label, cc.xy(1, formLayout.getRowCount()));
                    first = false;
                }
                index++;
            }
        }
    }

    /**
     * Creates a legend label.
     * @param faded True if the label is displaying de-emphasized text, meaning that it is not highlighted.
     * @param bolded True if the label is displaying emphasized text, meaning that it is highlighted.
     * @param value Size-by value the label stands for.
     * @return New legend label.
     */
    private JLabel createLabel(boolean faded, boolean bolded, final Object value) {
        JLabel label = null;
        if (faded) {
            label = new JLabelFaded(true);
        } else {
            label = new JLabel();
        }
        if (bolded) {
            label.setFont(label.getFont().deriveFont(Font.BOLD));
        }
        label.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // bolded was fixed when the label was built. A plain click on an unbolded value
                // passes true as addHighlightedSize's second argument and a shift click passes
                // false; on a bolded value a plain click clears all highlighted sizes, while a
                // shift click removes only that value.
                boolean additional = e.isShiftDown();
                if (!bolded) {
                    highlightTrack.addHighlightedSize(value, !additional);
                } else if (!additional) {
                    highlightTrack.clearHighlightedSizes();
                } else {
                    highlightTrack.removeHighlightedSize(value);
                }
            }
        }
        );
        return label;
    }
}
