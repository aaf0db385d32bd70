/*
 * Paints each heat map cell either as a rectangle in the color scheme's color or as a shape chosen
 * by the first matching rule for a numeric dataset series. setProject has to run before draw can
 * use shapes. It rebuilds datasetToPredicate from allPredicates, keeping only enabled rules that
 * have a shape and whose named series exists and holds Number values, and it sets useShape if any
 * rule is kept. addShape and removeShape edit only allPredicates, so drawing does not change until
 * the next setProject call.
 */
package org.tornenex.genee.heatmap;

import com.google.common.base.Predicate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.chart.BetweenFilter;
import org.tornenex.genee.chart.ShapeUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

/**
 * Paints dataset elements as colored rectangles or as shapes chosen by predicates.
 */
public final class DefaultElementPainter implements ElementPainter {
    private HeatMapColorScheme colorScheme;
    private Project project;
    /**
     * One rectangle is reused by every draw call instead of being allocated per cell.
     */
    private Rectangle2D.Float rect = new Rectangle2D.Float();
    private List<PredicateAndShape> allPredicates = new ArrayList<PredicateAndShape>();
    /**
     * Maps a series index to its rules in the order they were added; LinkedHashMap keeps the
     * series in first-seen order, and that order decides which shape is painted last when several
     * series match.
     */
    private Map<Integer, Collection<PredicateAndShape>> datasetToPredicate = new LinkedHashMap<Integer, Collection<PredicateAndShape>>();
    private boolean useShape;

    /**
     * Removing first means a rule that is already present (by identity, since equals is not
     * overridden) is moved to the end, not duplicated, and so is tried after the others.
     */
    public void addShape(final PredicateAndShape predicateAndShape) {
        allPredicates.remove(predicateAndShape);
        allPredicates.add(predicateAndShape);
    }

    /**
     * The copy's datasetToPredicate stays empty and useShape false until setProject is called on
     * it, so until then it draws plain rectangles.
     */
    public ElementPainter copy() {
        final DefaultElementPainter painter = new DefaultElementPainter();
        painter.project = project;
        painter.colorScheme = DefaultHeatMapColorScheme.copy(colorScheme);
        // this will properly initialize the copy
        painter.colorScheme.setProject(project);
        for (final PredicateAndShape p : allPredicates) {
            painter.allPredicates.add(p.copy());
        }
        return painter;
    }

    public void draw(final Graphics2D g, final Dataset dataset, final int row, final int column, final float xpix, final float ypix, float columnSize, float rowSize) {
        // The scheme color is set first so both the plain-rectangle path and the no-match fallback
        // use it.
        g.setColor(colorScheme.getColor(row, column, dataset.getValue(row, column)));
        if (!useShape) {
            rect.setRect(xpix, ypix, columnSize, rowSize);
            g.fill(rect);
            return;
        }
        boolean found = false;
        // Within each series the first matching rule wins; matches from several series are all
        // painted, later ones over earlier ones.
        for (final Integer index : datasetToPredicate.keySet()) {
            PredicateAndShape predicate = null;
            final float val = dataset.getValue(row, column, index);
            for (final PredicateAndShape p : datasetToPredicate.get(index)) {
                if (p.predicate.apply(val)) {
                    predicate = p;
                    break;
                }
            }
            if (predicate != null) {
                found = true;
                final Shape shape = predicate.shape;
                AffineTransform transform = AffineTransform.getTranslateInstance(xpix, ypix);
                final Rectangle2D bounds = shape.getBounds2D();
                // The shape is scaled from its own bounds to the cell size, then placed at the
                // cell origin; for example, 12 by 12 bounds in a 24 by 6 cell give scale factors 2
                // and 0.5.
                transform.concatenate(AffineTransform.getScaleInstance(columnSize / bounds.getWidth(),
                        rowSize / bounds.getHeight()));
                final Shape fillShape = transform.createTransformedShape(shape);
                // A rule with no fill color falls back to the scheme color for the cell's value.
                Color c = predicate.getFillColor();
                if (c == null) {
                    c = colorScheme.getColor(row, column, dataset.getValue(row, column));
                }
                g.setColor(c);
                g.fill(fillShape);
                if (predicate.borderColor != null) {
                    // The current stroke is saved and put back after the border, so later drawing
                    // is not affected.
                    final Stroke stroke = g.getStroke();
                    float lineWidth = 0;
                    if (predicate.borderStroke != null) {
                        if (predicate.borderStroke instanceof BasicStroke) {
                            lineWidth = ((BasicStroke) predicate.borderStroke).getLineWidth();
                        }
                        g.setStroke(predicate.borderStroke);
                    }
                    g.setColor(predicate.borderColor);
                    // The border is shrunk by one pixel plus the line width and shifted by half
                    // the width so the stroke stays inside the cell; for example, a 20-pixel cell
                    // with a BasicStroke of width 2 draws the outline 17 wide, starting at xpix +
                    // 1. Other stroke types count as width 0.
                    final float drawColumnSize = columnSize - 1 - lineWidth;
                    final float drawRowSize = rowSize - 1 - lineWidth;
                    transform = AffineTransform.getTranslateInstance(xpix + lineWidth / 2,
                            ypix + lineWidth / 2);
                    transform.concatenate(AffineTransform.getScaleInstance(
                            drawColumnSize / bounds.getWidth(),
                            drawRowSize / bounds.getHeight()));
                    final Shape drawShape = transform.createTransformedShape(shape);
                    g.draw(drawShape);
                    g.setStroke(stroke);
                }
            }
        }
        // No rule matched in any series, so the cell gets the plain rectangle in the color already
        // set.
        if (!found) {
            rect.setRect(xpix, ypix, columnSize, rowSize);
            g.fill(rect);
        }
    }

    /**
     * Returns the live list, so changes to it go straight into this painter's rules.
     */
    public List<PredicateAndShape> getAllPredicates() {
        return allPredicates;
    }

    public boolean isUseShape() {
        return useShape;
    }

    public void removeShape(final PredicateAndShape predicateAndShape) {
        allPredicates.remove(predicateAndShape);
    }

    /**
     * Always returns true; the scheme is given the current project.
     */
    public boolean setColorScheme(final HeatMapColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        colorScheme.setProject(project);
        return true;
    }

    /**
     * Rebuilds the rule lookup from scratch for the new project, so disabled rules, rules without
     * a shape and rules with an unknown or non-numeric series are dropped here.
     */
    public void setProject(final Project project) {
        this.project = project;
        useShape = false;
        datasetToPredicate.clear();
        for (final PredicateAndShape p : allPredicates) {
            if (p.enabled && (p.shape != null)) {
                // A rule with no dataset name gets -1 and is skipped.
                int datasetSeriesIndex = p.datasetName != null ? DatasetUtil.getSeriesIndex(project.getOriginalDataset(), p.datasetName) : -1;
                if (datasetSeriesIndex != -1) {
                    // make sure the series class is a subclass of Number
                    datasetSeriesIndex = Number.class.isAssignableFrom(project.getOriginalDataset().getSeriesClass(datasetSeriesIndex)) ? datasetSeriesIndex : -1;
                }
                if (datasetSeriesIndex != -1) {
                    Collection<PredicateAndShape> datasetPredicates = datasetToPredicate.get(datasetSeriesIndex);
                    if (datasetPredicates == null) {
                        datasetPredicates = new ArrayList<PredicateAndShape>();
                        datasetToPredicate.put(datasetSeriesIndex, datasetPredicates);
                    }
                    datasetPredicates.add(p);
                    useShape = true;
                }
            }
        }
    }

    /**
     * One rule: a numeric predicate tested against one named series, the shape to draw when it
     * matches, and optional fill and border styling.
     */
    public static class PredicateAndShape {
        private Predicate<Number> predicate;
        private Shape shape;
        private Color borderColor;
        private Stroke borderStroke;
        private String datasetName;
        /**
         * New rules start disabled, so setProject ignores them until they are enabled.
         */
        private boolean enabled = false;
        /**
         * Kept so copy can rebuild the shape from this index.
         */
        private int shapeIndex;
        private Color fillColor;

        public PredicateAndShape(final Predicate<Number> predicate, final Shape shape, final int shapeIndex, String datasetName) {
            this.predicate = predicate;
            this.shape = shape;
            this.shapeIndex = shapeIndex;
            this.datasetName = datasetName;
        }

        /**
         * The copy copies the predicate if it is a BetweenFilter and otherwise gets a new
         * BetweenFilter; its shape is rebuilt from shapeIndex at size 12, and the colors and
         * stroke are shared by reference.
         */
        public PredicateAndShape copy() {
            final PredicateAndShape copy = new PredicateAndShape(predicate instanceof BetweenFilter ?
                    ((BetweenFilter) predicate).copy() : new BetweenFilter(),
                    ShapeUtil.getShape(shapeIndex, 12), shapeIndex, datasetName);
            copy.datasetName = datasetName;
            copy.borderColor = borderColor;
            copy.borderStroke = borderStroke;
            copy.enabled = enabled;
            copy.fillColor = fillColor;
            return copy;
        }

        public Color getBorderColor() {
            return borderColor;
        }

        public Stroke getBorderStroke() {
            return borderStroke;
        }

        public String getDatasetName() {
            return datasetName;
        }

        public Color getFillColor() {
            return fillColor;
        }

        public Predicate<Number> getPredicate() {
            return predicate;
        }

        public Shape getShape() {
            return shape;
        }

        public int getShapeIndex() {
            return shapeIndex;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setBorderColor(final Color borderColor) {
            this.borderColor = borderColor;
        }

        public void setBorderStroke(final Stroke borderStroke) {
            this.borderStroke = borderStroke;
        }

        public void setDatasetName(final String datasetName) {
            this.datasetName = datasetName;
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        public void setFillColor(final Color fillColor) {
            this.fillColor = fillColor;
        }

        public void setPredicate(final Predicate<Number> predicate) {
            this.predicate = predicate;
        }

        /**
         * Shape and index are set together so a later copy rebuilds a matching shape.
         */
        public void setShape(final Shape shape, final int shapeIndex) {
            this.shape = shape;
            this.shapeIndex = shapeIndex;
        }
    }
}
