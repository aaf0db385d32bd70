package org.tornenex.genee.heatmap;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.tornenex.genee.gui.EditColorButton;
import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;
import org.jdesktop.swingx.JXMultiThumbSlider;
import org.jdesktop.swingx.color.GradientThumbRenderer;
import org.jdesktop.swingx.multislider.MultiThumbModel;
import org.jdesktop.swingx.multislider.Thumb;
import org.jdesktop.swingx.multislider.ThumbDataListener;
import org.jdesktop.swingx.multislider.ThumbListener;

/**
 * A panel for choosing a renderer's  gradient colors.
 */
public class LinearGradientChooserPanel extends JPanel {

    /**
     * Thumb positions are fractions in the model's 0..1 range. They are shown to the user in data
     * units through min and max.
     */
    private JXMultiThumbSlider<Color> thumbSlider;

    private JButton addThumbButton;
    private JButton deleteThumbButton;
    private EditColorButton editColorButton;
    private TimerTextField locationTextField;

    /**
     * Both are 0 until setMinMax is called, so typed values only map to positions once setMinMax
     * has given max a value different from min. With equal bounds the division in update yields
     * infinity or NaN.
     */
    private float min;
    private float max;


    /**
     * Create a new LinearGradientChooserPanel, which has simple GUI to choose colors for a gradient.
     */
    public LinearGradientChooserPanel() {
        CellConstraints cc = new CellConstraints();
        thumbSlider = new JXMultiThumbSlider<Color>() {
            @Override
            protected void paintComponent(Graphics g) {

                // Paint slight shadow on upper edge
                g.setColor(UIManager.getColor("Slider.shadow"));
                // Shift down 5 pixels so the shadow and highlight lines sit at y 5 to 8, below the
                // top edge. The shift is undone before super paints, so the slider draws in its
                // own coordinates.
                g.translate(0, 5);
                final int cw = getWidth();
                g.drawLine(0, 0, cw - 1, 0);
                g.drawLine(0, 1, 0, 2);
                g.setColor(UIManager.getColor("Slider.highlight"));
                g.drawLine(0, 3, cw, 3);
                g.drawLine(cw, 0, cw, 3);

                // Over the shadow, paint little highlight. Having this immediately over the shadow
                // is more asethetically pleasing.
                g.setColor(Color.BLACK);
                g.drawLine(1, 1, cw - 2, 1);

                g.translate(0, -5);

                super.paintComponent(g);



                // When disabled, wash the whole component with its background at 70% opacity so it
                // looks greyed out. The old composite is restored so later painting is not
                // translucent.
                if (!isEnabled()) {
                    Graphics2D g2 = (Graphics2D) g;
                    Composite old = g2.getComposite();
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g2.setComposite(old);
                }
            }
        };
        thumbSlider.setOpaque(false);
        thumbSlider.getModel().setMinimumValue(0);
        thumbSlider.getModel().setMaximumValue(1);
        thumbSlider.setPreferredSize(new Dimension(300, 35));
        thumbSlider.setThumbRenderer(new GradientThumbRenderer());
        thumbSlider.setTrackRenderer(new GradientOrDiscreteTrackRenderer());

        thumbSlider.addMultiThumbListener(new MyThumbListener());

        JPanel bottomPanel = new JPanel(new FormLayout("pref", "pref, 2px, pref"));

        JPanel addDeletePanel = new JPanel(new FormLayout("p, 2px, p, 2px, p", "p, 4px, p"));
        addThumbButton = new JButton(new AddThumbAction());
        deleteThumbButton = new JButton(new DeleteThumbAction());
        // Delete, edit colour and the location field stay disabled until thumbSelected reports a
        // selected thumb.
        deleteThumbButton.setEnabled(false);
        editColorButton = new EditColorButton(Color.BLACK);
        editColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This button is enabled only while a thumb is selected, so the index is expected
                // to be valid here.
                int index = thumbSlider.getSelectedIndex();
                thumbSlider.getModel().getThumbAt(index).setObject(editColorButton.getColor());
            }
        });
        editColorButton.setEnabled(false);

        locationTextField = new TimerTextField() {
            @Override
            public void update() {
                // Converts the typed value from data units to a slider fraction. For example, with
                // min -2 and max 2, typing 1 gives (1 + 2) / 4 = 0.75. Unparsable text leaves the
                // thumb where it is.
                int index = thumbSlider.getSelectedIndex();

                if (index >= 0) {
                    try {
                        float value = ParserHelper.parseFloat(getText().trim());
                        float span = max - min;
                        float pos = (value - min) / span;
                        thumbSlider.getModel().getThumbAt(index).setPosition(pos);
                    } catch (NumberFormatException x) {
                        // bad input, user will fix or not.
                    }
                }
            }
        };

        locationTextField.setEnabled(false);

        JPanel valuePanel = new JPanel(new FormLayout("p, 6px, p", "p"));
        valuePanel.add(new JLabel("Selected value: "), cc.xy(1, 1));
        valuePanel.add(locationTextField, cc.xy(3, 1));

        addDeletePanel.add(valuePanel, cc.xyw(1, 1, 5));
        addDeletePanel.add(addThumbButton, cc.xy(1, 3));
        addDeletePanel.add(deleteThumbButton, cc.xy(3, 3));
        addDeletePanel.add(editColorButton, cc.xy(5, 3));
        bottomPanel.add(addDeletePanel, cc.xy(1, 1));
        setLayout(new FormLayout("pref", "pref, 2px, pref"));
        add(thumbSlider, cc.xy(1, 1));
        add(bottomPanel, cc.xy(1, 3));
    }

    /**
     * Add a thumb data listener to this panel.
     *
     * @param l the thumb updata listener to add
     */
    public void addThumbDataListener(ThumbDataListener l) {
        thumbSlider.getModel().addThumbDataListener(l);
    }

    /**
     * Return the color-fraction pairs chosen in this panel.
     *
     * @return the color-fraction pairs chosen in this panel.
     */
    public FractionColorPair[] getFractionColorPairs() {
        // The result is ordered by fraction, so callers can treat entry i as the colour stop that
        // begins at its fraction.
        List<Thumb<Color>> stops = thumbSlider.getModel().getSortedThumbs();

        List<FractionColorPair> fractions = new ArrayList<FractionColorPair>();
        for (Thumb<Color> thumb : stops) {
            fractions.add(new FractionColorPair(thumb.getPosition(), thumb.getObject()));
        }
        Collections.sort(fractions);
        return fractions.toArray(new FractionColorPair[0]);
    }

    /**
     * Remove a thumb data listener from this panel.
     *
     * @param l the thumb updata listener to remove
     */
    public void removeThumbDataListener(ThumbDataListener l) {
        thumbSlider.getModel().removeThumbDataListener(l);
    }

    /**
     * Set the colors and fractions chosen by this panel.
     *
     * @param discrete  if this panel is in discrete mode where there are hard boundaries between
     *                  colors (or, conversely, in gradient mode where the colors merge together)
     * @param colors    the colors to fill the fractions with
     * @param fractions the fractions at which each of the of the associated colors begin
     */
    public void setColors(boolean discrete, Color[] colors, float[] fractions) {
        // The cast relies on the track renderer installed in the constructor. Installing any other
        // renderer on the slider would make this throw ClassCastException.
        GradientOrDiscreteTrackRenderer renderer = (GradientOrDiscreteTrackRenderer)thumbSlider.getTrackRenderer();
        renderer.setDiscrete(discrete);

        // A null argument falls back to a two-stop blue-to-red gradient over 0..1.
        colors = colors != null ? colors : new Color[]{Color.BLUE, Color.RED};
        fractions = fractions != null ? fractions : new float[]{0.0f, 1.0f};

        MultiThumbModel<Color> thumbModel = thumbSlider.getModel();
        // Clear all existing thumbs so the model holds only the stops passed in.
        while (thumbModel.getThumbCount() > 0) {
            thumbModel.removeThumb(0);
        }

        // Strip repeats
        final int startIndex = colors.length > 1 && colors[0].equals(colors[1]) ? 1 : 0;
        final int endIndex = colors.length > 1 && colors[colors.length - 2].equals(colors[colors.length - 1])
                ? colors.length - 1 : colors.length;

        for (int i = startIndex; i < endIndex; i++) {
            Color c = colors[i];
            float f = fractions[i];
            thumbModel.addThumb(f, c);
        }

        // If a thumb is selected after the rebuild, refresh its text. setTextNoUpdate keeps the
        // text field from pushing the value back into the thumb.
        int index = thumbSlider.getSelectedIndex();

        if (index >= 0) {
            float span = max - min;
            float pos = thumbSlider.getModel().getThumbAt(index).getPosition();
            float value = pos * span + min;
            locationTextField.setTextNoUpdate(Formatter.format(value));
        }

        thumbSlider.repaint();
    }

    /**
     * Set the minimum and maximum values for the data this panel represents, so it can provide
     * location information in the dataset's units rather than as it's location within the panel.
     *
     * @param min the minimum value for the data this panel represents
     * @param max the maximum value for the data this panel represents
     */
    public void setMinMax(float min, float max) {
        // Thumb fractions are unchanged, so only the displayed value of the selected thumb is
        // recomputed in the new units.
        this.min = min;
        this.max = max;

        float span = max - min;
        int index = thumbSlider.getSelectedIndex();

        if (index >= 0) {
            float pos = thumbSlider.getModel().getThumbAt(index).getPosition();
            float value = pos * span + min;
            locationTextField.setTextNoUpdate(Formatter.format(value));
        }

        repaint();
    }

    /**
     * A null result from the dialog means the user cancelled, and the thumb keeps its colour.
     */
    private void showColorChooser(int index) {
        Color initialColor = thumbSlider.getModel().getThumbAt(index).getObject();
        Color color = UIUtil.showColorDialog(this, "Choose Color", initialColor);
        if (color != null) {
            thumbSlider.getModel().getThumbAt(index).setObject(color);
        }
    }

    /**
     * A FractionColorPair encapsulates Colors and the fraction at which they begin.
     * This is useful for a TrackRenderer that may have more than two colors (discrete or gradient).
     *
     * @see org.jdesktop.swingx.JXMultiThumbSlider#setTrackRenderer(org.jdesktop.swingx.multislider.TrackRenderer)
     */
    public static class FractionColorPair implements Comparable<FractionColorPair> {

        /**
         * Ordering, equality and hash code use only the fraction, so two pairs at the same
         * fraction count as equal whatever their colours.
         */
        private float fraction;
        private Color color;

        /**
         * Create a new FractionColorPair with the given fraction and Color.
         *
         * @param fraction the fraction (between 0 and 1) where the color will start
         * @param color    the color to apply at the given fraction
         */
        public FractionColorPair(float fraction, Color color) {
            this.fraction = fraction;
            this.color = color;
        }

        /**
         * Return the relative ordering of this FractionColorPair as compared to the specified
         * FractionColorPair, determined by comparing the two FractionColorPair's encapsulated fraction value.
         *
         * @param o the FractionColorPair to which this FractionColorPair is to be compared
         * @return a negative integer, zero, or a positive integer as this FractionColorPair's fraction value
         *         is less than, equal to, or greater than the given FractionColorPair's fraction value.
         */
        public int compareTo(FractionColorPair o) {
            return Float.compare(fraction, o.fraction);
        }

        /**
         * Compare this FractionColorPair with the given object for equality. This method is consistent with
         * compareTo.
         *
         * @param obj the object to which this FractionColorPair is to be compared
         * @return <code>true</code> if <code>obj</code> is a FractionColorPair whose fraction value
         *         is equal to this FractionColorPair's fraction value; <code>false</code> otherwise
         * @see #compareTo(FractionColorPair)
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FractionColorPair) {
                FractionColorPair other = (FractionColorPair) obj;
                return fraction == other.fraction;
            } else {
                return false;
            }
        }

        /**
         * Return the color encapsulated by this FractionColorPair
         *
         * @return the color encapsulated by this FractionColorPair
         */
        public Color getColor() {
            return color;
        }

        /**
         * Return the fraction encapsulated by this FractionColorPair
         *
         * @return the fraction encapsulated by this FractionColorPair
         */
        public float getFraction() {
            return fraction;
        }

        /**
         * Return a hash code for this FractionColorPair
         *
         * @return a hash code value for this FractionColorPair
         */
        @Override
        public int hashCode() {
            return Float.floatToIntBits(fraction);
        }
    }

    /**
     * Every click adds a black thumb at fraction 0.3, whatever is already there.
     */
    private final class AddThumbAction extends AbstractAction {
        public AddThumbAction() {
            super("Add");
            putValue(SHORT_DESCRIPTION, "Add a color");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            thumbSlider.getModel().addThumb(0.3f, Color.BLACK);
        }
    }

    /**
     * The button disables itself after deleting. thumbSelected enables it again only while more
     * than two thumbs exist.
     */
    private final class DeleteThumbAction extends AbstractAction {
        public DeleteThumbAction() {
            super("Delete");
            putValue(SHORT_DESCRIPTION, "Delete the selected color");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            int index = thumbSlider.getSelectedIndex();
            if (index >= 0) {
                thumbSlider.getModel().removeThumb(index);
            }
            // Also disables when nothing was selected, so the button cannot stay active without a
            // selection.
            setEnabled(false);
        }
    }

    /**
     * Every handler returns early while the slider is disabled, so the buttons and text field keep
     * their current state.
     */
    private class MyThumbListener implements ThumbListener {
        public void mousePressed(MouseEvent e) {
            if (!thumbSlider.isEnabled()) { return; }
            // A double click opens the colour chooser for the currently selected thumb.
            int clicks = e.getClickCount();
            if (clicks > 1) {
                int index = thumbSlider.getSelectedIndex();
                if (index >= 0) {
                    showColorChooser(index);
                }
            }
        }

        public void thumbMoved(int thumb, float pos) {

            if (!thumbSlider.isEnabled()) { return; }

            // -1 means there is no thumb, so the location text is cleared.
            if (thumb == -1) {
                locationTextField.setTextNoUpdate("");
            } else {
                float span = max - min;
                float value = pos * span + min;
                locationTextField.setTextNoUpdate(Formatter.format(value));
            }
        }

        public void thumbSelected(int thumb) {

            if (!thumbSlider.isEnabled()) { return; }

            if (thumb == -1) {
                deleteThumbButton.setEnabled(false);
                editColorButton.setEnabled(false);
                locationTextField.setTextNoUpdate("");
                editColorButton.setEnabled(false);
                locationTextField.setEnabled(false);
            } else {

                editColorButton.setEnabled(true);

                float span = max - min;
                float pos = thumbSlider.getModel().getThumbAt(thumb).getPosition();
                float value = pos * span + min;

                // Deleting is allowed only while more than two thumbs exist, so deleting can never
                // leave fewer than two colour stops.
                deleteThumbButton.setEnabled(thumbSlider.getModel().getThumbCount() > 2);
                locationTextField.setTextNoUpdate(Formatter.format(value));
                editColorButton.setColor(thumbSlider.getModel().getThumbAt(thumb).getObject());
                locationTextField.setEnabled(true);
            }

        }
    }
}
