/*
 * Draws one chart axis, horizontal or vertical, as a Swing panel: tick marks plus a text label for
 * each tick. refresh reads the visible range and pixel scale from the CoordinateMapper. When ticks
 * are automatic, it picks a tick size from a sorted table and fills the parallel labels and values
 * arrays. The current LabelDrawer then paints those arrays and reports the panel's preferred size.
 * One shared JideLabel is used both to measure text and to print every label, so each step sets
 * the label's text just before using it. Until refresh runs, or setTickLabels supplies fixed
 * ticks, the arrays are empty and nothing but the background is drawn.
 */
package org.tornenex.genee.chart;

import com.jidesoft.swing.JideLabel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.DrawableWrapper;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.io.util.Formatter;

/**
 * Represents a horizontal or vertical axis of a chart and renders its tick marks and labels.
 */
@SuppressWarnings("serial")
public class Axis extends JPanel implements Drawable {

    /** Default NumberTickUnit. */
    public static final NumberTickUnit DEFAULT_TICK_UNIT = new NumberTickUnit(1.0, new DecimalFormat("0"));


    /**
     * A list of tick units that are permitted for the axis and that are expressable as ints.
     */
    private static final List<NumberTickUnit> INTEGER_TICK_UNITS = new ArrayList<NumberTickUnit>();

    /**
     * A list of tick units that are standard for the axis.
     */
    private static final List<NumberTickUnit> STANDARD_TICK_UNITS = new ArrayList<NumberTickUnit>();


    /**
     * Length in pixels of each tick mark; the layouts also use it to offset labels from the axis
     * line and to size the panel.
     */
    private static final int TICK_MARK_SIZE = 4;


    static {
        // Formats with more decimals go with smaller units, so each label shows exactly the digits
        // its unit needs.
        final DecimalFormat df000 = new DecimalFormat("0.0000000000");
        final DecimalFormat df00 = new DecimalFormat("0.000000000");
        final DecimalFormat df0 = new DecimalFormat("0.00000000");
        final DecimalFormat df1 = new DecimalFormat("0.0000000");
        final DecimalFormat df2 = new DecimalFormat("0.000000");
        final DecimalFormat df3 = new DecimalFormat("0.00000");
        final DecimalFormat df4 = new DecimalFormat("0.0000");
        final DecimalFormat df5 = new DecimalFormat("0.000");
        final DecimalFormat df6 = new DecimalFormat("0.00");
        final DecimalFormat df7 = new DecimalFormat("0.0");
        final DecimalFormat df8 = new DecimalFormat("#,##0");
        final DecimalFormat df9 = new DecimalFormat("#,###,##0");
        final DecimalFormat df10 = new DecimalFormat("#,###,###,##0");

        // Tick sizes of 1 times a power of ten, from 1e-9 to 1e11; the third constructor argument
        // is not stored.
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.000000001, df00, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.00000001, df0, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.0000001, df1, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.000001, df2, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.00001, df3, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.0001, df4, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.001, df5, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.01, df6, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.1, df7, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(1, df8, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(10D, df8, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(100D, df8, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(1000D, df8, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(10000D, df8, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(100000D, df8, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(1000000D, df9, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(10000000D, df9, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(100000000D, df9, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(1000000000D, df10, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(10000000000D, df10, 2.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(100000000000D, df10, 2.0));

        // Tick sizes of 2.5 times a power of ten; 0.25 uses two decimals and 2.5 uses one, so the
        // fractional digits survive formatting.
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.0000000025, df000, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.000000025, df00, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.00000025, df0, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.0000025, df1, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.000025, df2, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.00025, df3, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.0025, df4, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.025, df5, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.25, df6, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(2.5, df7, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(25D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(250D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(2500D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(25000D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(250000D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(2500000D, df9, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(25000000D, df9, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(250000000D, df9, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(2500000000D, df10, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(25000000000D, df10, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(250000000000D, df10, 5.0));

        // Tick sizes of 5 times a power of ten; together the three groups give a 1, 2.5, 5
        // progression per decade once sorted.
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.000000005, df00, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.00000005, df0, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.0000005, df1, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.000005, df2, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.00005, df3, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.0005, df4, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.005, df5, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.05, df6, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(0.5, df7, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(5D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(50D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(500D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(5000D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(50000D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(500000D, df8, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(5000000D, df9, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(50000000D, df9, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(500000000D, df9, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(5000000000D, df10, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(50000000000D, df10, 5.0));
        STANDARD_TICK_UNITS.add(new NumberTickUnit(500000000000D, df10, 5.0));

        // The tick lookups use binary search, which needs this list in ascending size order;
        // without the sort, lookups return wrong units.
        Collections.sort(STANDARD_TICK_UNITS);



        // Integer tick sizes follow a 1, 2, 5 progression from 1 to 1e10, so no label ever has a
        // fractional part.
        final DecimalFormat df01 = new DecimalFormat("0");
        final DecimalFormat df11 = new DecimalFormat("#,##0");

        INTEGER_TICK_UNITS.add(new NumberTickUnit(1, df01, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(2, df01, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(5, df01, 5.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(10, df01, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(20, df01, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(50, df01, 5.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(100, df01, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(200, df01, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(500, df01, 5.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(1000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(2000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(5000, df11, 5.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(10000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(20000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(50000, df11, 5.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(100000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(200000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(500000, df11, 5.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(1000000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(2000000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(5000000, df11, 5.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(10000000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(20000000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(50000000, df11, 5.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(100000000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(200000000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(500000000, df11, 5.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(1000000000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(2000000000, df11, 2.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(5000000000L, df11, 5.0));
        INTEGER_TICK_UNITS.add(new NumberTickUnit(10000000000L, df11, 2.0));

        // Sorted for binary search too; the entries are already ascending, so this only guards
        // later additions.
        Collections.sort(INTEGER_TICK_UNITS);


    }

    /**
     * True while ticks are chosen from the range; false after setTickLabels gives fixed labels.
     */
    private boolean autoSelectTicks = true;

    /**
     * Source of the visible range, the pixel scale and the data-to-pixel conversion used in both
     * tick selection and drawing.
     */
    private CoordinateMapper coordinateMapper;

    private boolean horizontal;

    /**
     * Single label reused for every measurement and print; its text and font change on each use.
     */
    private JideLabel label = new JideLabel();

    /**
     * Strategy that lays out and paints the labels; replaced by setHorizontalLabelsRotated.
     */
    private LabelDrawer labelDrawer;

    /**
     * Parallel to values: labels[i] is drawn at values[i]. Both are null after setTickLabels(null)
     * until the next automatic refresh.
     */
    private String[] labels = new String[0];

    /**
     * Visible range cached by computeTickLabels for the tick count and label-width estimates.
     */
    private float max;

    private float min;

    private boolean showDropIndicator;

    /**
     * Starts as a unit of 1 until the first automatic selection replaces it.
     */
    private NumberTickUnit tickUnit = DEFAULT_TICK_UNIT;

    /**
     * Shared static table, not copied; setIntegerTicks switches between the two tables.
     */
    private List<NumberTickUnit> tickUnits = STANDARD_TICK_UNITS;

    private float[] values = new float[0];

    public Axis(final boolean horizontal, final CoordinateMapper chartCoordinateMapper) {
        // Labels are not refreshed automatically; the caller must call refresh.
        this(horizontal, chartCoordinateMapper, false);
    }

    public Axis(final boolean horizontal, final CoordinateMapper chartCoordinateMapper, final boolean autoupdateLabels) {
        this.horizontal = horizontal;
        // A zero minimum size lets layouts shrink the axis without limit.
        setMinimumSize(new Dimension());
        setFont(new Font(UIUtil.getFontName(), Font.PLAIN, UIUtil.DEFAULT_FONT_SIZE));

        // The mapper is held by reference, so later changes to its range appear on the next
        // refresh.
        coordinateMapper = chartCoordinateMapper;
        label.setVisible(true);
        label.setDoubleBuffered(false);
        // Sizes the shared label for printing before any text is set.
        DrawableWrapper.setPropsToPrint(label, label.getPreferredSize());

        // The layout follows the orientation; a horizontal axis starts with unrotated labels.
        if (!horizontal) {
            labelDrawer = new YAxisLayout();
        } else {
            labelDrawer = new XAxisLayout();
        }
        labelDrawer.configure(label);

        // With auto-update on, tick labels are recomputed whenever this panel or an ancestor is
        // resized, or the panel is shown, so the ticks follow the available space.
        if (autoupdateLabels) {

            addComponentListener(new ComponentListener() {

                public void componentHidden(ComponentEvent e) { }

                public void componentMoved(ComponentEvent e) { }

                public void componentResized(ComponentEvent e) {
                    refresh();
                }

                public void componentShown(ComponentEvent e) {
                    refresh();
                }
            });

            addHierarchyBoundsListener(new HierarchyBoundsListener() {

                public void ancestorMoved(HierarchyEvent e) { }

				public void ancestorResized(HierarchyEvent e) {
                    refresh();
                }
            });
        }
    }

    /**
     * Drawable entry point used for export: it paints only the labels and ticks, without rendering
     * hints or the drop indicator, and ignores the clip argument.
     */
    public void draw(final Graphics g, final Rectangle clip) {
        labelDrawer.draw((Graphics2D) g);
    }


    /**
     * Given a unit size and a sorted list of possible tick units, returns the smallest tick unit that is equal to
     * or larger than the given size. If the size exceeds every unit, the largest unit in the list is returned.
     *
     * @param unit the unit size (in axis units) for which we want a tick that is equal or larger.
     *
     * @return The numberTickUnit.
     */
    public NumberTickUnit getCeilingTickUnit(double unit, final List<NumberTickUnit> tickUnits) {
        // The search key only carries a size, because NumberTickUnit compares by size alone.
        int index = Collections.binarySearch(tickUnits, new NumberTickUnit(unit));

        //found it.
        if (index >= 0) {
            return tickUnits.get(index);
        } else { // hasn't found
            // Converts the negative result into the insertion point, the index of the first larger
            // unit. Example: searching 0.3 in the standard table lands on 0.5.
            index = -(index + 1);

            // An insertion point past the end means the value exceeds every unit, so the largest
            // unit is used.
            if (index < 0) {
                index = 0;
            } else if (index >= tickUnits.size()) {
                index = tickUnits.size() - 1;
            }
            return tickUnits.get(index);
        }
    }

    /**
     * Export size equals the on-screen preferred size, which the layout computes.
     */
    public Dimension getDrawableSize() {
        return getPreferredSize();
    }

    /**
     * Given a unit, get the next tickUnit that is larger.
     *
     * @param unit the unit.
     *
     * @return Return the bigger NumberTickUnit
     */
    public NumberTickUnit getLargerTickUnit(final float unit, final List<NumberTickUnit> tickUnits) {
        // Unlike getCeilingTickUnit, an exact match moves one step up. Example: 5 in the integer
        // table gives 10, while 7 also gives 10 through the insertion point.
        int index = Collections.binarySearch(tickUnits, new NumberTickUnit(unit));

        if (index >= 0) {
            index += 1;
        } else {

            index = -index - 1;
        }

        // Clamping makes the largest unit return itself, so repeated calls stop growing at the end
        // of the table.
        if (index < 0) {
            index = 0;
        } else if (index >= tickUnits.size()) {
            index = tickUnits.size() - 1;
        }
        return tickUnits.get(index);
    }

    @Override
    public Dimension getPreferredSize() {
        // Delegates so that the size tracks the current labels and the current layout.
        return labelDrawer.getPreferredSize();
    }


    public void refresh() {
        // Recomputes the tick labels but does not repaint or revalidate; callers that need a new
        // size or image must request it.
        computeTickLabels();
    }

    public void setHorizontalLabelsRotated(final boolean horizontalLabelsRotated) {
        // The layout is replaced whatever the orientation, so calling this on a vertical axis
        // swaps the Y layout for an X one. The ticks are not recomputed; the next refresh uses the
        // new layout's selection path.
        labelDrawer = horizontalLabelsRotated ? new RotatedXAxisLayout() : new XAxisLayout();
        labelDrawer.configure(label);
    }


    /**
     * Sets the property that indicates whether integer ticks should be used.
     * <p/>
     *
     * @param flag the new value of this property.
     */
    public void setIntegerTicks(final boolean flag) {
        // Takes effect only at the next refresh.
        tickUnits = flag ? INTEGER_TICK_UNITS : STANDARD_TICK_UNITS;
    }


    public void setShowDropIndicator(final boolean showDropIndicator) {
        // Repaints only on a real change, which avoids needless paint requests during drag events.
        if (this.showDropIndicator != showDropIndicator) {
            this.showDropIndicator = showDropIndicator;
            repaint();
        }
    }

    /**
     * Modifies ticks to fixed sets of labels and values. Passing null labels re-enables automatic tick selection.
     *
     * @param labels the labels to display
     * @param values the positions to display each label
     */
    public void setTickLabels(final String[] labels, final float[] values) {
        // The arrays are stored by reference, so later changes by the caller show up on the next
        // paint. values must have at least as many entries as labels, because each layout indexes
        // values by label position.
        if (labels != null) {
            this.labels = labels;
            this.values = values;
        } else {
            this.labels = null;
            this.values = null;
        }
        // Fixed labels switch off automatic selection; null turns it back on, and the next refresh
        // refills the arrays.
        autoSelectTicks = labels == null;
    }

    protected float calculateLowestVisibleTickValue(final NumberTickUnit unit, final float min) {
        // Rounds the range start up to a multiple of the unit. Example: min -3.2 with unit 2.5
        // gives ceil(-1.28) = -1, so the first tick is at -2.5.
        final float index = (float) Math.ceil(min / unit.size);

        return index * unit.size;
    }

    protected int calculateVisibleTickCount(final NumberTickUnit unit, final float min, final float max) {
        // Counts the multiples of the unit inside [min, max]. Example: min -3.2, max 7, unit 2.5
        // gives floor(2.8) - ceil(-1.28) + 1 = 2 + 1 + 1 = 4 ticks (-2.5, 0, 2.5, 5). An inverted
        // range can give zero or a negative count.
        return (int) (Math.floor(max / unit.size) - Math.ceil(min / unit.size) + 1);
    }

    protected float estimateMaximumTickLabelHeight(final FontMetrics fm) {
        // Adds the descent to the line height to leave a gap between stacked labels.
        return fm.getHeight() + fm.getDescent();
    }

    protected double estimateMaximumTickLabelWidth(final FontMetrics fm, final float min, final float max) {

        // Samples four strings from Formatter, not from the tick unit's format, so the result only
        // estimates the final label width. The quarter and three-quarter strings use a quarter and
        // three quarters of the span, not positions inside the range.
        final String lowerStr = Formatter.format(min);
        final String upperStr = Formatter.format(max);
        final String first = Formatter.format((max - min) / 4);
        final String last = Formatter.format(3 * (max - min) / 4);

        final double w1 = fm.stringWidth(lowerStr);
        final double w2 = fm.stringWidth(upperStr);
        final double w3 = fm.stringWidth(first);
        final double w4 = fm.stringWidth(last);

        // The widest sample plus one pixel of padding.
        return Math.max(w4, Math.max(w3, Math.max(w1, w2))) + 1;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        // Hints are set on the copy passed to this call before the labels are drawn.
        g2.setRenderingHints(UIUtil.RENDERING_HINTS);

        labelDrawer.draw(g2);

        // When shown, the drop indicator tints the whole axis with the drag color at 50% opacity,
        // above the labels.
        if (showDropIndicator) {
            final Composite oldComposite = g2.getComposite();
            g2.setColor(UIUtil.DRAG_OVER_COLOR);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

            if (horizontal) {
                g2.fillRect(0, 0, getWidth(), getHeight());
            } else {
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            // Restores the composite so that later painting with this graphics is not half
            // transparent.
            g2.setComposite(oldComposite);
        }
    }


    /**
     * Reads the current range and pixel scale from the coordinate mapper, picks a label font size for the available
     * space and, when ticks are selected automatically, chooses a tick unit and recreates the tick labels.
     */
    private void computeTickLabels() {

        // These locals take the extent and scale along this axis's own direction.
        float availablePixels;
        float pixPerUnit;

        if (!horizontal) {
            min = coordinateMapper.getYMin();
            max = coordinateMapper.getYMax();
            availablePixels = coordinateMapper.getHeight();
            pixPerUnit = coordinateMapper.getYPixPerUnit();
        } else {
            min = coordinateMapper.getXMin();
            max = coordinateMapper.getXMax();
            availablePixels = coordinateMapper.getWidth();
            pixPerUnit = coordinateMapper.getXPixPerUnit();
        }

        // Adjust font size to accommodate the available space.  This should really depend on the number of characters.
        if (availablePixels < 50) {
            // The font steps down to 7pt under 50 pixels and to 9pt under 100 pixels; otherwise
            // the look-and-feel label font is used. Example: an 80-pixel-wide axis gets 9pt
            // labels.
            label.setFont(UIManager.getFont("Label.font").deriveFont(7f));
        } else if (availablePixels < 100) {
            label.setFont(UIManager.getFont("Label.font").deriveFont(9f));
        } else {
            label.setFont(UIManager.getFont("Label.font"));
        }
        // The metrics must come from the font just set, because tick selection measures label text
        // with them.
        FontMetrics fm = label.getFontMetrics(label.getFont());

        if (autoSelectTicks) {

            // Rotated labels read vertically, so along the x axis each label takes up its text
            // height; the height-based vertical selection is used for them.
            if (horizontal && !(labelDrawer instanceof RotatedXAxisLayout)) {
                selectHorizontalAutoTickUnit(fm, availablePixels, pixPerUnit);
            } else {
                selectVerticalAutoTickUnit(fm, pixPerUnit);
            }

        } else if (labelDrawer instanceof RotatedXAxisLayout) {

            // Use a smaller font when the rotated labels are wider than one unit
            final int stringWidth = label.getPreferredSize().width - 1;

            // Reads the shared label's current preferred width, which reflects whatever text was
            // set on it last, and compares it to one unit in pixels.
            if (stringWidth >= pixPerUnit) {
                final Font rotatedFont = UIManager.getFont("Label.font").deriveFont(9f);
                label.setFont(rotatedFont);
            }
        }

    }


    private int getHeight(final String text) {
        // Overwrites the shared label's text; any caller that draws afterwards must set its own
        // text again.
        this.label.setText(text);
        return this.label.getPreferredSize().height;
    }

    private int getWidth(final String text) {
        this.label.setText(text);
        return this.label.getPreferredSize().width;
    }

    private void refreshTicksHorizontal() {

        // Each tick value is computed as lowest + i * size instead of by repeated addition, so
        // rounding error does not build up over the ticks.
        NumberTickUnit tu = tickUnit;

        int count = calculateVisibleTickCount(tickUnit, min, max);
        float lowestTickValue = calculateLowestVisibleTickValue(tickUnit, min);

        // The count is clamped to 0..100, so an inverted range gives no ticks and a tiny unit
        // cannot create huge arrays.
        count = Math.max(count, 0);
        count = Math.min(count, 100);

        labels = new String[count];
        values = new float[count];

        for (int i = 0; i < count; i++) {
            float currentTickValue = lowestTickValue + (i * tu.size);
            values[i] = currentTickValue;
            // Each label uses the format of the chosen unit, so the number of decimals matches the
            // tick size.
            labels[i] = tu.nf.format(currentTickValue);
        }
    }

    private void refreshTicksVertical() {

        // Same tick generation as the horizontal case, using the unit chosen by the vertical
        // selection.
        NumberTickUnit tu = tickUnit;

        int count = calculateVisibleTickCount(tickUnit, min, max);
        float lowestTickValue = calculateLowestVisibleTickValue(tickUnit, min);

        // Same 0..100 bounds as the horizontal case.
        count = Math.max(count, 0);
        count = Math.min(count, 100);

        labels = new String[count];
        values = new float[count];

        for (int i = 0; i < count; i++) {
            float currentTickValue = lowestTickValue + (i * tu.size);
            values[i] = currentTickValue;
            labels[i] = tu.nf.format(currentTickValue);
        }
    }

    private void selectHorizontalAutoTickUnit(final FontMetrics fm, final float availablePixels, final float pixPerUnit) {
        // Both lookups search the table chosen by setIntegerTicks.
        List<NumberTickUnit> tickUnits = this.tickUnits;
        // The pixel scale itself serves as a first guess at a unit size; it is only a reference
        // for converting a pixel width into axis units.
        NumberTickUnit unit1 = getCeilingTickUnit(pixPerUnit, tickUnits);
        // Pixel width of one step of unit1; dividing the label width by it and multiplying back by
        // unit1.size simplifies to tickLabelWidth / pixPerUnit.
        float unit1Width = pixPerUnit * unit1.size;
        double tickLabelWidth = estimateMaximumTickLabelWidth(fm, min, max);
        // Axis units covered by one label. Example: a 41-pixel label at 20 pixels per unit gives
        // 2.05, and the standard table's ceiling is 2.5.
        double guess = tickLabelWidth / unit1Width * unit1.size;
        NumberTickUnit unit2 = getCeilingTickUnit(guess, tickUnits);

        int count = calculateVisibleTickCount(unit2, min, max);
        float labelWidth = fm.stringWidth(unit2.nf.format(unit2.size));

        // Require enough space for the labels + 15%
        float fractionFilled = (count * labelWidth) / availablePixels;
        // If the labels would fill 85% or more of the axis, one step larger is tried. Example: 11
        // ticks of 32 pixels on 400 pixels fill 0.88, so a unit of 10 becomes 25 and gives 5
        // ticks.
        if (fractionFilled >= 0.85) {
            unit2 = getLargerTickUnit(unit2.size, tickUnits);
            count = calculateVisibleTickCount(unit2, min, max);
            labelWidth = fm.stringWidth(unit2.nf.format(unit2.size));
            fractionFilled = (count * labelWidth) / availablePixels;

            // At most two steps up are taken; a second crowded result is accepted without another
            // check.
            if (fractionFilled >= 0.85) {
                unit2 = getLargerTickUnit(unit2.size, tickUnits);
            }
        }

        // The chosen unit must be stored before refreshTicksHorizontal runs, because it reads the
        // field.
        tickUnit = unit2;
        refreshTicksHorizontal();
    }

    private void selectVerticalAutoTickUnit(final FontMetrics fm, final float pixPerUnit) {

        // Vertical ticks are spaced by label height, so widths play no part in this selection.
        final float tickLabelHeight = estimateMaximumTickLabelHeight(fm);

        List<NumberTickUnit> tickUnits = this.tickUnits;

        // As in the horizontal case, the pixel scale is only a reference unit for the conversion
        // below.
        NumberTickUnit unit1 = getCeilingTickUnit(pixPerUnit, tickUnits);

        // The absolute value keeps the pixel extent positive whatever the sign of the y scale.
        float unitHeight = Math.abs(pixPerUnit * unit1.size);

        // Axis units covered by one label height. Example: a 15-pixel line plus 3 of descent at 3
        // pixels per unit gives 6, so the standard table returns 10, which spans 30 pixels.
        float guess = (tickLabelHeight / unitHeight) * unit1.size;
        NumberTickUnit unit2 = getCeilingTickUnit(guess, tickUnits);

        float unit2Height = Math.abs(pixPerUnit * unit2.size);

        // The ceiling normally spans at least the label height; this single step up covers cases
        // where it does not, such as when the lookup was clamped to the largest unit.
        if (tickLabelHeight > unit2Height) {
            unit2 = getLargerTickUnit(unit2.size, tickUnits);
        }


        // Stored before refreshTicksVertical reads it.
        tickUnit = unit2;
        refreshTicksVertical();
    }

    /**
     * Uses the same 50 and 100 pixel thresholds as computeTickLabels but only returns a point
     * size. Example: a width of 120 returns defaultFontSize.
     */
    public static float getFont(final int width, final int defaultFontSize) {

        float size;


        if (width < 50) {
            size = 7f;
        } else if (width < 100) {
            size = 9f;
        } else {
            size = defaultFontSize;
        }

        return size;
    }


    /**
     * A number tick unit.
     */
    private static class NumberTickUnit implements Comparable<NumberTickUnit> {

        /**
         * Null for search keys, which are only used for comparison.
         */
        private NumberFormat nf;

        /**
         * Stored as float, so very small or very large sizes are rounded to float precision, and
         * comparisons use that value.
         */
        private float size;

        /**
         * Builds a search key for binary search; it has no format.
         */
        public NumberTickUnit(final double size) {
            this.size = (float) size;
        }

        private NumberTickUnit(final double size, final NumberFormat nf) {
            this.size = (float) size;
            this.nf = nf;
        }

        /**
         * The multiplier argument is accepted but not stored.
         */
        private NumberTickUnit(final double size, final NumberFormat nf, final double multiplier) {
            this.size = (float) size;
            this.nf = nf;
        }

        /**
         * Orders by size alone, matching the sort and the binary searches above.
         */
        public int compareTo(final NumberTickUnit o) {
            return Float.compare(size, o.size);
        }

        /**
         * Equality and hashing also use size only, so two units with the same size but different
         * formats are equal.
         */
        @Override
        public boolean equals(final Object obj) {
            return Float.valueOf(size).equals(((NumberTickUnit) obj).size);
        }

        @Override
        public int hashCode() {
            return Float.valueOf(size).hashCode();
        }

        /**
         * Formats the unit's own size with its format; a search key has no format.
         */
        @Override
        public String toString() {
            return nf.format(size);
        }
    }

    /**
     * Each layout puts the shared label into its orientation (configure), paints labels and ticks
     * from the labels and values arrays (draw), and reports the panel size needed
     * (getPreferredSize).
     */
    private interface LabelDrawer {

        void configure(JideLabel label);

        void draw(Graphics2D g2);

        Dimension getPreferredSize();
    }


    /**
     * X-axis layout with labels rotated to read vertically.
     */
    private class RotatedXAxisLayout implements LabelDrawer {

        /**
         * Vertical, counter-clockwise orientation makes the text read from bottom to top.
         */
        public void configure(final JideLabel label) {
            label.setOrientation(JLabel.VERTICAL);
            label.setClockwise(false);
            label.setHorizontalTextPosition(JLabel.RIGHT);
            label.setVerticalTextPosition(JLabel.CENTER);
        }

        /**
         * Without a clip there is no height limit, so -1 marks that no limit applies.
         */
        public void draw(final Graphics2D g2) {
            Rectangle clip = g2.getClipBounds();
            int clipHeight = clip == null ? -1 : clip.height;

            if (labels != null) {

                int step = 1;


                // Fixed labels are thinned by comparing the label's extent with the pixel gap
                // between the first two values. Example: a width of 24 + 1 = 25 against a 10-pixel
                // gap gives step ceil(2.5) = 3, so every third label is drawn. Automatic ticks are
                // always drawn in full.
                if (!autoSelectTicks && values.length >= 2) {


                    // Measures the shared label with whatever text it currently holds, before this
                    // loop sets any text.
                    float preferredWidth = label.getPreferredSize().width + 1;
                    float xpix0 = coordinateMapper.xToPix(values[0]);
                    float xpix1 = coordinateMapper.xToPix(values[1]);
                    float diff = Math.abs(xpix1 - xpix0);
                    if (preferredWidth >= diff) {
                        step = (int) Math.abs(Math.ceil(preferredWidth / diff));
                        if (step < 1)
                            step = 1;
                    }
                }


                // The starting transform is kept so that each label can be positioned from the
                // same origin.
                AffineTransform transform = g2.getTransform();

                int start = 0;

                Line2D.Float line = new Line2D.Float();

                // Each pass resets the transform, centres the label on its tick and places it
                // TICK_MARK_SIZE + 2 pixels below the top edge, prints it, then draws the tick
                // mark in untranslated coordinates.
                for (int i = start, length = labels.length; i < length; i += step) {
                    String text = labels[i];
                    label.setText(text);
                    Dimension labelSize = label.getPreferredSize();
                    int xpix = (int) (coordinateMapper.xToPix(values[i]));
                    int labelHeight = labelSize.height;
                    // The label height is cut down to the clip height so that printing does not
                    // run past the visible area.
                    if (clipHeight != -1)
                        labelHeight = Math.min(labelHeight, clipHeight);
                    g2.setTransform(transform);
                    g2.translate(xpix - labelSize.width / 2, TICK_MARK_SIZE + 2);
                    DrawableWrapper.setPropsToPrint(label, new Dimension(labelSize.width, labelHeight));
                    label.print(g2);

                    g2.setTransform(transform);
                    line.setLine(xpix, 0, xpix, TICK_MARK_SIZE);
                    g2.draw(line);
                }
                // Leaves the caller's transform as it was found.
                g2.setTransform(transform);
            }
        }

        /**
         * Measuring each label through getHeight overwrites the shared label's text.
         */
        public Dimension getPreferredSize() {

            int h = 0;

            if (labels != null) {
                for (int i = 0, length = labels.length; i < length; i++) {
                    h = Math.max(h, getHeight(labels[i]));
                }
            }

            // The width follows the mapper's plot width; the height is the tick, a 1-pixel gap,
            // the tallest label and 4 pixels of padding.
            return new Dimension((int) Math.ceil(coordinateMapper.getWidth()), TICK_MARK_SIZE + 1 + h + 4);

        }
    }


    /**
     * Reports a size of 1 by TICK_MARK_SIZE but paints a black line from the graphics origin,
     * ignoring the x and y it is given.
     */
    private static class TickMarkIcon implements Icon {

        public int getIconHeight() {
            return TICK_MARK_SIZE;
        }

        public int getIconWidth() {
            return 1;
        }

        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            g.setColor(Color.BLACK);
            g.drawLine(0, 0, TICK_MARK_SIZE, 0);
        }
    }


    /**
     * Unrotated x labels are centred under their ticks and drawn at every tick, without thinning.
     */
    private class XAxisLayout implements LabelDrawer {

        public void configure(final JideLabel label) {
            label.setOrientation(JLabel.HORIZONTAL);
            label.setHorizontalTextPosition(JLabel.CENTER);
            label.setVerticalTextPosition(JLabel.BOTTOM);
        }

        public void draw(final Graphics2D g2) {
            if (labels != null) {
                AffineTransform t = g2.getTransform();

                int step = 1;

                for (int i = 0, length = labels.length; i < length; i += step) {
                    String text = labels[i];
                    label.setText(text);
                    Dimension preferredSize = label.getPreferredSize();
                    int xpix = (int) coordinateMapper.xToPix(values[i]);

                    g2.setTransform(t);
                    // Moves the origin to the label's top-left so that its centre falls on xpix,
                    // below the tick mark.
                    g2.translate(xpix - preferredSize.width / 2, TICK_MARK_SIZE + 2);
                    DrawableWrapper.setPropsToPrint(label, preferredSize);
                    label.print(g2);
                    // Moves back up to the axis edge while keeping the x shift, so the tick drawn
                    // at half the label width lands on xpix. Example: xpix 100 and width 21 give
                    // an origin of 90 and a tick at 90 + 10 = 100.
                    g2.translate(0, -(TICK_MARK_SIZE + 2));
                    g2.drawLine(preferredSize.width / 2, 0, preferredSize.width / 2, TICK_MARK_SIZE);
                }

                g2.setTransform(t);
            }
        }

        /**
         * The height is measured from a fresh label holding a single space in its default font,
         * not from the shared label's current font.
         */
        public Dimension getPreferredSize() {
            return new Dimension((int) Math.ceil(coordinateMapper.getWidth()),
                    (new JideLabel(" ")).getPreferredSize().height + TICK_MARK_SIZE + 4);
        }
    }

    /**
     * Labels sit to the left of tick marks that meet the axis's right edge.
     */
    private class YAxisLayout implements LabelDrawer {



        /**
         * Only the text position is set; the label keeps the orientation it already has.
         */
        public void configure(final JideLabel label) {
            label.setHorizontalTextPosition(JLabel.LEFT);
        }

        /**
         * Draws the labels right-aligned next to tick marks at the right edge of the axis.
         */

        public void draw(final Graphics2D g2) {
            // When painting on screen, the real panel width is used; without a clip or a laid-out
            // width, as in export, the preferred width takes its place.
            int width = 0;
            
            Rectangle clip = g2.getClipBounds();

            if (clip != null && Axis.this.getWidth() > 0) {
                width = Axis.this.getWidth();
            } else {
                Dimension size = getPreferredSize();
                width = size.width;
            }

            g2.setColor(Color.BLACK);

            AffineTransform t = g2.getTransform();


            if (labels != null) {
                for (int i = 0, length = labels.length; i < length; i++) {

                    // The y pixel comes from the mapper at paint time, so labels follow the
                    // current scale even between refreshes.
                    int ypix = (int) coordinateMapper.yToPix(values[i]);

                    String text = labels[i];
                    label.setText(text);

                    Dimension labelSize = label.getPreferredSize();

                    // Clip the label to the axis width (always horizontal positive cliping)
                    int labelWidth = Math.min(labelSize.width, width);

                    // Translate g2 so label is vertically centered w.r.t. the tick
                    int labelX = width - labelWidth - TICK_MARK_SIZE - 2;
                    // Example: with width 40 and a 20-pixel label, labelX = 40 - 20 - 4 - 2 = 14.
                    // The label spans 14 to 34, leaves a 2-pixel gap and the tick runs from 36 to
                    // 40. labelY places the label's centre on ypix.
                    int labelY = ypix - labelSize.height / 2;

                    g2.translate(labelX, labelY);
                    DrawableWrapper.setPropsToPrint(label, new Dimension(labelWidth, labelSize.height));
                    label.print(g2);

                    g2.setTransform(t);


                    // The tick is drawn after the transform reset, so it uses panel coordinates at
                    // the right edge.
                    g2.drawLine(width - TICK_MARK_SIZE, ypix, width, ypix);

                }
            }
            g2.setTransform(t);

        }

        public Dimension getPreferredSize() {


            int maxLabelWidth = 0;

            if (labels != null) {
                // Clearing any fixed preferred size lets the shared label report the natural size
                // of each text measured below.
                label.setPreferredSize(null);
                for (int i = 0, length = labels.length; i < length; i++) {
                    label.setText(labels[i]);
                    int labelWidth = label.getPreferredSize().width;
                    if (labelWidth > maxLabelWidth) {
                        maxLabelWidth = labelWidth;
                    }
                }
            }

            // The width is the widest label plus the tick and 2 pixels of padding; the height
            // follows the mapper's plot height, rounded up.
            int width = 2 + maxLabelWidth + TICK_MARK_SIZE;
            return new Dimension(width, (int)Math.ceil(coordinateMapper.getHeight()));
        }


    }


}
