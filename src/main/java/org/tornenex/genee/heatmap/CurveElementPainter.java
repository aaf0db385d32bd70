/*
 * Paints each heatmap cell as a small plot of the curve series stored in that cell, or as a flat
 * color when the cell is too small. The per-cell draw reads the cell's CurveElementList from the
 * dataset series found in setProject. It picks x and y ranges according to the current scaling
 * modes and hands them to the list-level draw, which maps data to pixels through a shared
 * coordinate mapper. setProject must run before any drawing, because it creates that mapper, finds
 * the series index and precomputes global ranges. Shapes and row/column range caches are fields,
 * so successive calls on one instance share that state.
 */
package org.tornenex.genee.heatmap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class CurveElementPainter implements ElementPainter {

    /**
     * Scaling mode codes for xScalingMode and yScalingMode. COLUMN and ROW use the range over all
     * curves in the cell's column or row, and ELEMENT uses only the cell's own curves. CUSTOM uses
     * the customX/Y bounds, and GLOBAL uses ranges computed over the whole dataset in setProject.
     */
    public static final int SCALE_COLUMN_MIN_MAX = 0;
    public static final int SCALE_ELEMENT_MIN_MAX = 1;
    public static final int SCALE_ROW_MIN_MAX = 2;
    public static final int SCALE_CUSTOM = 3;
    public static final int SCALE_GLOBAL = 4;
    /**
     * Minimum element pixel side to draw curves instead of color
     */
    private static final int MIN_SIZE_TO_DRAW_CURVES = 8;

    private boolean autoconfigureColorScheme = true;
    private Color backgroundColor;
    /**
     * Used only for cells at or below the minimum size; set through setColorScheme.
     */
    private HeatMapColorScheme colorScheme;
    /**
     * Created in setProject; the list-level draw resets its ranges and pixel scales for every cell
     * before mapping, so its state reflects only the last cell drawn.
     */
    private CoordinateMapper coordinateMapper;
    /**
     * Custom bounds default to y 0..100 and x 0..10 and apply only in SCALE_CUSTOM mode.
     */
    private float customYMax = 100;
    private float customYMin = 0;
    private float customXMax = 10;
    private float customXMin = 0;
    private String[] groupCurvesBy;
    /**
     * Index of the dataset series holding CurveElementList objects, found in setProject.
     */
    private int curveElementDatasetSeriesIndex;
    // shapes reused across draw calls
    private Path2D.Float path = new Path2D.Float();
    private Project project;
    /**
     * Reused as the clip region, the background and small-cell fill, and the highlight square, so
     * its value at any moment is whatever the last of those set.
     */
    private Rectangle2D.Float rect = new Rectangle2D.Float();
    /**
     * Point marker whose size is set per list-level draw and whose position is set per point.
     */
    private Ellipse2D.Float circle = new Ellipse2D.Float();
    private int yScalingMode = SCALE_GLOBAL;
    private int xScalingMode = SCALE_GLOBAL;
    /**
     * Global ranges stay NaN until setProject computes them while the corresponding mode is
     * SCALE_GLOBAL.
     */
    private float globalYMin = Float.NaN;
    private float globalYMax = Float.NaN;
    private float globalXMin = Float.NaN;
    private float globalXMax = Float.NaN;

    /**
     * Optimize performance if current scaling mode is row min-max
     * and the value of row scanned does not change
     */
    private int cachedRowIndexForYScale = -1;
    /**
     * A value of -1 means no row or column range is cached; setProject and the scaling-mode
     * setters reset these so the next cell recomputes.
     */
    private int cachedColumnIndexForYScale = -1;
    private int cachedRowIndexForXScale = -1;
    private int cachedColumnIndexForXScale = -1;
    /**
     * Last range computed by setRowOrColumnXMinMax or setRowOrColumnYMinMax, valid for the row or
     * column recorded in the matching cached index.
     */
    private float rowOrColumnYMin;
    private float rowOrColumnYMax;
    private float rowOrColumnXMin;
    private float rowOrColumnXMax;

    private boolean filled = true;
    /**
     * Default colors for the curve outline, for the data points and error bars, and for the area
     * under the curve.
     */
    private Color lineColor = Color.GRAY;
    private Color pointColor = new Color(110, 110, 110);
    private Color fillColor = new Color(190, 190, 190);
    private boolean drawPoints = true;
    private Dataset originalDataset;
    private boolean drawFit = true;
    private boolean drawIC50 = true;
    private boolean drawErrorBars = true;

    /**
     * Sets both global min and max modes of the scheme to 0; called whenever a scheme is assigned
     * through setColorScheme.
     */
    public void configureColorScheme(HeatMapColorScheme cs) {
        cs.setGlobalMaxMode(0);
        cs.setGlobalMinMode(0);
    }


    @Override
    public ElementPainter copy() {

        // The copy carries over only the flags, y scaling mode, custom y bounds and background
        // listed below. Other settings keep their defaults, and coordinateMapper stays null until
        // setProject is called on the copy.
        CurveElementPainter c = new CurveElementPainter();
        c.autoconfigureColorScheme = this.autoconfigureColorScheme;
        c.filled = this.filled;
        c.drawPoints = this.drawPoints;
        c.yScalingMode = this.yScalingMode;
        c.customYMin = this.customYMin;
        c.customYMax = this.customYMax;
        c.backgroundColor = this.backgroundColor;
        return c;
    }

    /**
     * Draws every series of one cell's list inside the pixel rectangle at (xpix, ypix) with the
     * given data ranges. Each series becomes a polyline, either sampled from its fitted function
     * or joined through its raw points. It is optionally filled down to the cell's bottom edge,
     * then overlaid with error bars, point circles and a highlight square at the element's special
     * x.
     */
    public void draw(Graphics2D g2,
                     CurveElementList elementList,
                     float xpix,
                     float ypix,
                     float columnSize,
                     float rowSize,
                     float xmin,
                     float xmax,
                     float ymin,
                     float ymax,
                     float pointSize) {

        // Configures the shared mapper so xToPix and yToPix return offsets within this cell;
        // callers add xpix and ypix.
        coordinateMapper.setXMin(xmin);
        coordinateMapper.setXMax(xmax);
        coordinateMapper.setYMin(ymin);
        coordinateMapper.setYMax(ymax);
        coordinateMapper.setXPixelScale(columnSize);
        coordinateMapper.setYPixelScale(rowSize);


        // Clips to the cell so curves and fills running past the data range stay inside it; the
        // old clip is restored at the end.
        Shape oldClip = g2.getClip();
        rect.x = xpix;
        rect.y = ypix;
        rect.width = columnSize;
        rect.height = rowSize;
        circle.width = pointSize;
        circle.height = circle.width;
        g2.setClip(rect);


        int nseries = elementList.getSeriesCount();
        for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
            // Clears the reused path so each series starts a fresh outline.
            path.reset();
            CurveElement element = elementList.get(seriesIndex);
            boolean fit = element.containsFit();
            // Holds the index of the first point actually placed, or -1 while none has been. It
            // chooses moveTo versus lineTo and later decides whether there is anything to fill.
            int curveXStartIndex = -1;
            if (fit && drawFit) {
                // Samples the fit at 100 evenly spaced x values starting at xmin. For xmin 0 and
                // xmax 10 the step is 0.1, so samples run 0, 0.1, and so on up to about 9.9; the
                // last sample never lands exactly on xmax.
                int nsteps = 100;
                float inc = (xmax - xmin) / nsteps;
                float x = xmin;
                float y = 0;
                float pathY;
                float pathX;
                for (int i = 0; i < nsteps; i++) {
                    y = element.evaluate(x);
                    // NaN samples are skipped, so the next valid sample is joined by a straight
                    // segment across the gap.
                    if (!Float.isNaN(y)) {
                        pathY = coordinateMapper.yToPix(y) + ypix;
                        pathX = xpix + coordinateMapper.xToPix(x);

                        if (curveXStartIndex == -1) {
                            path.moveTo(pathX, pathY);
                            curveXStartIndex = i;
                        } else {
                            path.lineTo(pathX, pathY);
                        }
                    }
                    x += inc;
                }
            } else {
                // Without a fit, xmax is overwritten with the largest non-NaN x of this series, so
                // the fill below closes at that x rather than at the range edge. The new value
                // also stays in effect for any later series in this call.
                float val;
                xmax = -Float.MAX_VALUE;
                int size = element.size();
                for (int i = 0; i < size; i++) {
                    val = element.getX(i);
                    if (!Float.isNaN(val)) {
                        xmax = Math.max(xmax, val);
                    }
                }
                float y;

                float x;
                size = element.size();
                // Points are joined in stored order, not sorted by x. Only points with NaN y are
                // skipped, so a NaN x with a valid y still reaches the mapper.
                for (int i = 0; i < size; i++) {
                    x = element.getX(i);
                    y = element.getY(i);
                    if (!Float.isNaN(y)) {
                        float pathY = coordinateMapper.yToPix(y) + ypix;
                        float pathX = xpix + coordinateMapper.xToPix(x);

                        if (curveXStartIndex == -1) {
                            path.moveTo(pathX, pathY);
                            curveXStartIndex = i;
                        } else {
                            path.lineTo(pathX, pathY);
                        }
                    }
                }
            }

            // Fills only when at least one point was placed. With filling on, the outline uses a
            // 2-pixel stroke; otherwise it uses whatever stroke g2 already has.
            boolean filled = this.filled && curveXStartIndex != -1;
            if (filled) {
                g2.setStroke(new BasicStroke(2));
            }
            g2.setColor(lineColor);
            g2.draw(path);
            if (filled) {
                g2.setColor(fillColor);
                g2.setStroke(new BasicStroke(1));
                // Closes the outline into a polygon by dropping to the cell's bottom edge at xmax,
                // running back along it to xmin and closing, so the area under the curve is
                // filled. This extends the same path already stroked above.
                path.lineTo(xpix + coordinateMapper.xToPix(xmax), ypix + rowSize);
                float xPixStart = xpix + coordinateMapper.xToPix(xmin);
                path.lineTo(xPixStart, ypix + rowSize);
                path.closePath();
                g2.fill(path);
            }
            // Each point with a non-NaN y gets a vertical bar at its x from y minus its y error to
            // y plus it; for example, y 5 with error 1 spans 4 to 6.
            if (drawErrorBars) {
                g2.setColor(pointColor);
                int size;
                float y;
                float lineYLow;
                float lineYHigh;
                float lineX;
                float error;
                float ylow;
                float yhigh;
                Line2D.Float line = new Line2D.Float();
                size = element.size();
                for (int i = 0; i < size; i++) {
                    y = element.getY(i);
                    if (!Float.isNaN(y)) {
                        error = element.getYError(i);
                        ylow = y - error;
                        yhigh = y + error;
                        lineYLow = coordinateMapper.yToPix(ylow) + ypix;
                        lineYHigh = coordinateMapper.yToPix(yhigh) + ypix;
                        lineX = xpix + coordinateMapper.xToPix(element.getX(i));
                        line.x1 = lineX;
                        line.x2 = line.x1;
                        line.y1 = lineYLow;
                        line.y2 = lineYHigh;
                        g2.draw(line);
                    }
                }
            }
            // Circles are centered on each point by shifting the bounding box back by half its
            // size.
            if (drawPoints) {
                g2.setColor(pointColor);
                int size = element.size();
                for (int i = 0; i < size; i++) {
                    float y = element.getY(i);
                    if (!Float.isNaN(y)) {
                        float pathY = coordinateMapper.yToPix(y) + ypix;
                        float pathX = xpix + coordinateMapper.xToPix(element.getX(i));
                        circle.x = pathX - circle.width / 2;
                        circle.y = pathY - circle.height / 2;
                        g2.fill(circle);
                    }
                }
            }
            // The highlight square sits at the element's special x and at the value the element
            // evaluates there, whether or not a fit was drawn. Its y offset uses circle.height,
            // which equals pointSize here.
            if (drawIC50) {

                float ic50x = xpix + coordinateMapper.xToPix(element.getSpecialX()) - pointSize / 2;
                float ic50y = ypix + coordinateMapper.yToPix(element.evaluate(element.getSpecialX())) - circle.height / 2;

                rect.x = ic50x;
                rect.y = ic50y;
                rect.width = pointSize;
                rect.height = pointSize;
                g2.setColor(UIUtil.HIGHLIGHT_COLOR);
                g2.fill(rect);
            }
        }
        // Leaves g2 with the line color and the caller's clip.
        g2.setColor(lineColor);
        g2.setClip(oldClip);
    }

    /**
     * Per-cell entry point: fills the optional background and fetches the cell's list. It then
     * resolves x and y ranges from the scaling modes and either paints a flat scheme color or
     * delegates to the list-level draw.
     */
    @Override
    public void draw(Graphics2D g, Dataset dataset, int row, int column, float xpix, float ypix, float columnSize, float rowSize) {

        Graphics2D g2 = g;
        CurveElementList elementList = (CurveElementList) dataset.getObjectValue(row, column, curveElementDatasetSeriesIndex);

        // The background is painted before the null check, so cells without curves still get it.
        if (backgroundColor != null) {
            g2.setColor(backgroundColor);
            rect.setRect(xpix, ypix, columnSize, rowSize);
            g2.fill(rect);
        }
        if (elementList == null) {
            return;
        }
        float xmin = 0;
        float xmax = 0;
        // Row and column modes fill rowOrColumnXMin/Max through the cache, so consecutive cells in
        // the same row or column reuse one scan.
        if (xScalingMode == SCALE_ROW_MIN_MAX || xScalingMode == SCALE_COLUMN_MIN_MAX) {
            setRowOrColumnXMinMax(dataset, row, column);
            xmin = rowOrColumnXMin;
            xmax = rowOrColumnXMax;
        } else if (xScalingMode == SCALE_CUSTOM) {
            xmin = customXMin;
            xmax = customXMax;
        } else if (xScalingMode == SCALE_GLOBAL) {
            xmin = globalXMin;
            xmax = globalXMax;
        } else if (xScalingMode == SCALE_ELEMENT_MIN_MAX) {
            // Element mode spans the x values of all series in this cell only. If none is a
            // number, the bounds stay at Float.MAX_VALUE and -Float.MAX_VALUE.
            xmin = Float.MAX_VALUE;
            xmax = -Float.MAX_VALUE;
            int nseries = elementList.getSeriesCount();
            for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
                CurveElement element = elementList.get(seriesIndex);
                int size = element.size();
                for (int i = 0; i < size; i++) {
                    float val = element.getX(i);
                    if (!Float.isNaN(val)) {
                        xmin = Math.min(xmin, val);
                        xmax = Math.max(xmax, val);
                    }
                }
            }

        } else {
            // An unknown x mode is reported and leaves the range at 0 to 0; an unknown y mode
            // below leaves it at 0 to 0 without a message.
            System.err.println("Unknown x scaling mode: " + xScalingMode);
        }
        float ymin = 0;
        float ymax = 0;
        if (yScalingMode == SCALE_ROW_MIN_MAX || yScalingMode == SCALE_COLUMN_MIN_MAX) {
            setRowOrColumnYMinMax(dataset, row, column);
            ymin = rowOrColumnYMin;
            ymax = rowOrColumnYMax;
        } else if (yScalingMode == SCALE_ELEMENT_MIN_MAX) {
            // The y range includes each point's error bar, so y 5 with error 2 widens the range to
            // at least 3 to 7.
            ymin = Float.MAX_VALUE;
            ymax = -Float.MAX_VALUE;
            int nseries = elementList.getSeriesCount();
            for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
                CurveElement element = elementList.get(seriesIndex);
                int size = element.size();

                for (int i = 0; i < size; i++) {
                    float val = element.getY(i);
                    if (!Float.isNaN(val)) {
                        float error = element.getYError(i);
                        float minVal = val - error;
                        float maxVal = val + error;
                        ymin = Math.min(ymin, minVal);
                        ymax = Math.max(ymax, maxVal);
                    }
                }
            }
        } else if (yScalingMode == SCALE_CUSTOM) {
            ymin = customYMin;
            ymax = customYMax;
        } else if (yScalingMode == SCALE_GLOBAL) {
            ymin = globalYMin;
            ymax = globalYMax;
        }
        // A cell whose width or height is 8 pixels or less is painted with the color scheme's
        // color for the cell's value instead of curves. An 8 by 40 cell is painted flat, while a 9
        // by 9 cell gets curves.
        if (columnSize <= MIN_SIZE_TO_DRAW_CURVES || rowSize <= MIN_SIZE_TO_DRAW_CURVES) {
            g2.setColor(colorScheme.getColor(row, column, dataset.getValue(row, column)));
            rect.setRect(xpix, ypix, columnSize, rowSize);
            g2.fill(rect);
            return;
        }

        // Point size is a tenth of the shorter side, capped at 6: a 30 by 50 cell gives 3, and a
        // 100 by 80 cell gives 8, capped to 6.
        float pointSize = Math.min(rowSize, columnSize) * 0.1f;
        pointSize = Math.min(pointSize, 6);

        draw(g2, elementList, xpix, ypix, columnSize, rowSize, xmin, xmax, ymin, ymax, pointSize);

    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public float getCustomXMax() {
        return customXMax;
    }

    public float getCustomXMin() {
        return customXMin;
    }

    public float getCustomYMax() {
        return customYMax;
    }

    public float getCustomYMin() {
        return customYMin;
    }

    public String[] getGroupCurvesBy() {
        return groupCurvesBy;
    }

    public Dataset getOriginalDataset() {
        return originalDataset;
    }

    public int getXScalingMode() {
        return xScalingMode;
    }

    public int getYScalingMode() {
        return yScalingMode;
    }

    public boolean isAutoconfigureColorScheme() {
        return autoconfigureColorScheme;
    }

    public boolean isDrawErrorBars() {
        return drawErrorBars;
    }

    public boolean isDrawFit() {
        return drawFit;
    }

    public boolean isDrawIC50() {
        return drawIC50;
    }

    public boolean isDrawPoints() {
        return drawPoints;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setAutoconfigureColorScheme(boolean autoconfigureColorScheme) {
        this.autoconfigureColorScheme = autoconfigureColorScheme;
    }

    /**
     * White is stored as null, which makes the per-cell draw skip the background fill.
     */
    public void setBackgroundColor(Color backgroundColor) {
        if (backgroundColor != null && backgroundColor.equals(Color.WHITE)) {
            backgroundColor = null;
        }
        this.backgroundColor = backgroundColor;
    }

    @Override
    public boolean setColorScheme(HeatMapColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        configureColorScheme(colorScheme);
        return !filled;
    }

    public void setCustomXMax(float max) {
        customXMax = max;
    }

    public void setCustomXMin(float min) {
        customXMin = min;
    }

    public void setCustomYMax(float customMax) {
        customYMax = customMax;
    }

    public void setCustomYMin(float customMin) {
        customYMin = customMin;
    }

    public void setDrawErrorBars(boolean drawErrorBars) {
        this.drawErrorBars = drawErrorBars;
    }

    public void setDrawFit(boolean drawFit) {
        this.drawFit = drawFit;
    }

    public void setDrawIC50(boolean drawIC50) {
        this.drawIC50 = drawIC50;
    }

    public void setDrawPoints(boolean drawPoints) {
        this.drawPoints = drawPoints;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setGroupCurvesBy(String[] groupCurvesBy) {
        this.groupCurvesBy = groupCurvesBy;
    }

    public void setOriginalDataset(Dataset originalDataset) {
        this.originalDataset = originalDataset;
    }

    @Override
    public void setProject(Project p) {
        project = p;
        Dataset dataset = project.getOriginalDataset();
        curveElementDatasetSeriesIndex = DatasetUtil.getSeriesIndex(dataset, CurveElementList.class);
        coordinateMapper = new WorldCoordinateMapper();
        coordinateMapper.setTopGutter(2);
        coordinateMapper.setBottomGutter(2);
        coordinateMapper.setLeftGutter(2);
        coordinateMapper.setRightGutter(2);
        cachedColumnIndexForXScale = -1;
        cachedColumnIndexForYScale = -1;
        cachedRowIndexForXScale = -1;
        cachedRowIndexForYScale = -1;
        float min;
        float max;
        int rows;
        int cols;
        // Global ranges are rebuilt only for an axis whose mode is SCALE_GLOBAL at this moment.
        // Switching to global later through a setter does not recompute them, leaving the previous
        // values (NaN if never computed).
        if (yScalingMode == SCALE_GLOBAL) {
            // The y scan covers every cell of the project's original dataset, not the dataset
            // later passed to draw, and includes error bars. If no cell holds a numeric y, the
            // bounds end at Float.MAX_VALUE and -Float.MAX_VALUE.
            min = Float.MAX_VALUE;
            max = -Float.MAX_VALUE;
            rows = dataset.getRowCount();
            for (int i = 0; i < rows; i++) {
                cols = dataset.getColumnCount();
                for (int j = 0; j < cols; j++) {
                    CurveElementList elementList = (CurveElementList) dataset.getObjectValue(i, j, curveElementDatasetSeriesIndex);
                    if (elementList == null) {
                        continue;
                    }
                    int nseries = elementList.getSeriesCount();
                    for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
                        CurveElement element = elementList.get(seriesIndex);
                        int size = element.size();

                        for (int k = 0; k < size; k++) {
                            float val = element.getY(k);
                            if (!Float.isNaN(val)) {
                                float error = element.getYError(k);
                                float minVal = val - error;
                                float maxVal = val + error;
                                max = Math.max(max, maxVal);
                                min = Math.min(min, minVal);
                            }
                        }
                    }
                }
            }
            globalYMin = min;
            globalYMax = max;
        }
        if (xScalingMode == SCALE_GLOBAL) {
            // The x scan mirrors the y scan but uses raw x values without errors.
            min = Float.MAX_VALUE;
            max = -Float.MAX_VALUE;
            rows = dataset.getRowCount();
            for (int i = 0; i < rows; i++) {
                cols = dataset.getColumnCount();
                for (int j = 0; j < cols; j++) {
                    CurveElementList elementList = (CurveElementList) dataset.getObjectValue(i, j, curveElementDatasetSeriesIndex);
                    if (elementList == null) {
                        continue;
                    }
                    int nseries = elementList.getSeriesCount();
                    for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
                        CurveElement element = elementList.get(seriesIndex);
                        int size = element.size();

                        for (int k = 0; k < size; k++) {
                            float val = element.getX(k);
                            if (!Float.isNaN(val)) {
                                max = Math.max(max, val);
                                min = Math.min(min, val);
                            }
                        }
                    }
                }
            }
            globalXMin = min;
            globalXMax = max;
        }
    }

    public void setXScalingMode(int xScalingMode) {
        // Changing a mode clears the cached row and column ranges so the next cell recomputes
        // under the new mode.
        this.xScalingMode = xScalingMode;
        cachedRowIndexForXScale = -1;
        cachedColumnIndexForXScale = -1;
    }

    public void setYScalingMode(int scaling) {
        yScalingMode = scaling;
        cachedRowIndexForYScale = -1;
        cachedColumnIndexForYScale = -1;
    }

    /**
     * Computes the x range over one whole row or column for the row and column min-max modes,
     * skipping the scan when the requested row or column is already cached. The cache is keyed
     * only by index, so another dataset with the same index reuses the old range until a reset.
     */
    private void setRowOrColumnXMinMax(Dataset dataset, int rowIndex, int columnIndex) {

        int scalingMode = xScalingMode;
        if (scalingMode == SCALE_ROW_MIN_MAX && cachedRowIndexForXScale == rowIndex) {
            return;
        }
        if (scalingMode == SCALE_COLUMN_MIN_MAX && cachedColumnIndexForXScale == columnIndex) {
            return;
        }
        int index = rowIndex;
        // Column mode scans a transposed view, so the row loop below reads the column, with the
        // column index used as the row index.
        if (scalingMode == SCALE_COLUMN_MIN_MAX) {
            dataset = DatasetUtil.transposeView(dataset);
            index = columnIndex;
            cachedColumnIndexForXScale = columnIndex;
        } else { // row
            cachedRowIndexForXScale = rowIndex;
        }
        // If no cell in the row or column has a numeric x, the range stays at Float.MAX_VALUE and
        // -Float.MAX_VALUE.
        rowOrColumnXMin = Float.MAX_VALUE;
        rowOrColumnXMax = -Float.MAX_VALUE;

        int cols = dataset.getColumnCount();
        for (int j = 0; j < cols; j++) {
            CurveElementList elementList = (CurveElementList) dataset.getObjectValue(index, j, curveElementDatasetSeriesIndex);
            if (elementList == null) {
                continue;
            }
            int nseries = elementList.getSeriesCount();
            for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
                CurveElement element = elementList.get(seriesIndex);
                int size = element.size();

                for (int k = 0; k < size; k++) {
                    float val = element.getX(k);
                    if (!Float.isNaN(val)) {
                        rowOrColumnXMax = Math.max(rowOrColumnXMax, val);
                        rowOrColumnXMin = Math.min(rowOrColumnXMin, val);
                    }
                }
            }
        }
    }


    /**
     * Works like the x version but on y values, widening each point by its y error as in element
     * mode.
     */
    private void setRowOrColumnYMinMax(Dataset dataset, int rowIndex, int columnIndex) {
        int scalingMode = yScalingMode;
        if (scalingMode == SCALE_ROW_MIN_MAX && cachedRowIndexForYScale == rowIndex) {
            return;
        }
        if (scalingMode == SCALE_COLUMN_MIN_MAX && cachedColumnIndexForYScale == columnIndex) {
            return;
        }
        int index = rowIndex;
        if (scalingMode == SCALE_COLUMN_MIN_MAX) {
            dataset = DatasetUtil.transposeView(dataset);
            index = columnIndex;
            cachedColumnIndexForYScale = columnIndex;
        } else { // row
            cachedRowIndexForYScale = rowIndex;
        }
        rowOrColumnYMin = Float.MAX_VALUE;
        rowOrColumnYMax = -Float.MAX_VALUE;

        int cols = dataset.getColumnCount();
        for (int j = 0; j < cols; j++) {
            CurveElementList elementList = (CurveElementList) dataset.getObjectValue(index, j, curveElementDatasetSeriesIndex);
            if (elementList == null) {
                continue;
            }
            int nseries = elementList.getSeriesCount();
            for (int seriesIndex = 0; seriesIndex < nseries; seriesIndex++) {
                CurveElement element = elementList.get(seriesIndex);
                int size = element.size();

                for (int k = 0; k < size; k++) {
                    float val = element.getY(k);
                    if (!Float.isNaN(val)) {
                        float error = element.getYError(k);
                        float minVal = val - error;
                        float maxVal = val + error;
                        rowOrColumnYMax = Math.max(rowOrColumnYMax, maxVal);
                        rowOrColumnYMin = Math.min(rowOrColumnYMin, minVal);
                    }
                }
            }
        }
    }
}
