package org.tornenex.genee.chart;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;

/**
 * Chart component.  A GENEEChart maintains a list of chart datasets, a default ChartRenderer with optional
 * per-dataset renderers, and a single CoordinateMapper, so all datasets are plotted in the same coordinate frame.
 */
@SuppressWarnings("serial")
public class GENEEChart extends JPanel {

    public static final int SELECTION_MODE_LINES_CLICK = 0;

    public static final int SELECTION_MODE_NONE = 3;

    public static final int SELECTION_MODE_POINTS_CLICK = 2;

    public static final int SELECTION_MODE_POINTS_DRAG = 1;

    private String backgroundText;

    private Color chartBackground;

    private CoordinateMapper chartCoordinateMapper;

    private ArrayList<XYChartDataset> chartDatasets = new ArrayList<XYChartDataset>();

    private ChartRenderer chartRenderer;

    private ChartSelectionModel chartSelectionModel = new ChartSelectionModel();

    private float customXMax = Float.NaN;

    private float customXMin = Float.NaN;

    private float customYMax = Float.NaN;

    private float customYMin = Float.NaN;

    private Map<Integer, ChartRenderer> datasetIndexToChartRenderer = new HashMap<Integer, ChartRenderer>();

    private boolean drawTopAndRightGridLines = true;

    private MouseHandler mouseHandler;

    private String noDataMessage = "No data";

    private BufferedImage offscreenImage;

    private List<ChartOverlay> overlays = new ArrayList<ChartOverlay>();

    private int selectionMode = SELECTION_MODE_NONE;

    private boolean validImage = false;

    /**
     * Construct an empty chart.
     */
    public GENEEChart() {
        // A null dataset skips setChartDataset, leaving the chart with no datasets.
        this(null);
    }

    public GENEEChart(XYChartDataset chartDataset) {

        // double buffering is handled through the offscreen image.
        setDoubleBuffered(false);

        setBackground(Color.WHITE);
        setFont(new Font(UIUtil.getFontName(), Font.PLAIN, 12));

        mouseHandler = new MouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);

        chartCoordinateMapper = new WorldCoordinateMapper();
        if (chartDataset != null) {
            // The mapper must exist before this call, because the chart is given a coordinate
            // frame first.
            setChartDataset(chartDataset);
        }

        setMinimumSize(new Dimension());
    }

    /**
     * Add a chart change listener.
     */
    public void addChartChangeListener(ChartChangeListener l) {

        // listenerList is the EventListenerList inherited from JComponent, shared by both listener
        // types.
        listenerList.add(ChartChangeListener.class, l);
    }

    /**
     * Add a chart dataset.
     */
    public void addChartDataset(XYChartDataset chartDataset) {
        // Nulls are rejected here because draw, setScale and the hit tests dereference every
        // element of the list.
        if (chartDataset == null) {
            throw new NullPointerException();
        }
        chartDatasets.add(chartDataset);
    }

    /**
     * Add a chart overlay.
     */
    public void addChartOverlay(ChartOverlay overlay) {

        overlays.add(overlay);
    }

    /**
     * Add a chart selection listener.
     */
    public void addChartSelectionListener(ChartSelectionListener l) {

        listenerList.add(ChartSelectionListener.class, l);
    }

    @Override
    public void addNotify() {

        super.addNotify();
        // Registration is paired with unregisterToolTip in removeNotify, so it lasts only while
        // the component is displayable.
        UIUtil.registerToolTip(this);
    }

    /**
     * Clear chart datasets.
     */
    public void clearChartDatasets() {

        chartDatasets.clear();
    }

    /**
     * Clear all chart overlays.
     */
    public void clearChartOverlays() {

        overlays.clear();
    }

    /**
     * Paint the chart using the specified graphics, coordinate mapper, and pixel area dimensions.
     * <p/>
     * Note: This method calls setScale to set the chart scale, so the coordinateMapper need not already have
     * a scale set.
     */
    public void draw(Graphics2D g2, CoordinateMapper chartCoordinateMapper, int width, int height) {

        // set the scale
        setScale(chartCoordinateMapper, width, height);

        // enable antialiasing
        g2.addRenderingHints(UIUtil.RENDERING_HINTS);

        // This local shadows the field. A null field means no message is drawn, whether or not the
        // chart has data.
        String noDataMessage = null;
        if (chartDatasets.size() == 0) {
            if (this.noDataMessage != null) {
                noDataMessage = this.noDataMessage;
            }
        } else {
            // The chart is empty unless some dataset has a first series containing items.
            boolean empty = true;
            for (XYChartDataset d : chartDatasets) {
                if (d.getSeriesCount() > 0 && d.getItemCount(0) > 0) {
                    empty = false;
                    break;
                }
            }
            if (empty) {
                noDataMessage = this.noDataMessage;
            }
        }

        Stroke oldStroke = g2.getStroke();

        if (chartBackground != null) {
            g2.setColor(chartBackground);
            // The float mapper size is truncated to whole pixels for the fill.
            g2.fillRect(0, 0, (int) chartCoordinateMapper.getWidth(), (int) chartCoordinateMapper.getHeight());
        }

        if (drawTopAndRightGridLines) {
            g2.setColor(Color.LIGHT_GRAY);
            Line2D.Float line = new Line2D.Float();
            line.setLine(0, 0, chartCoordinateMapper.getWidth(), 0);
            g2.draw(line);
            // The right line is drawn at width - 1 so it falls inside the last pixel column.
            line.setLine(chartCoordinateMapper.getWidth() - 1, 0, chartCoordinateMapper.getWidth() - 1, chartCoordinateMapper
                    .getHeight());
            g2.draw(line);
        }

        // Paint each dataset
        if (chartDatasets.size() > 0) {

            // The clip is restored after renderers and overlays so any clip they set does not
            // affect the no-data message.
            Shape oldClip = g2.getClip();

            // The background text is drawn before the datasets so the data appears on top of it.
            drawBackgroundText(g2, chartCoordinateMapper);

            int size = chartDatasets.size();
            for (int datasetIndex = 0; datasetIndex < size; datasetIndex++) {
                // This falls back to the default renderer. If neither a per-index nor a default
                // renderer is set, painting this dataset fails.
                ChartRenderer r = getChartRenderer(datasetIndex);
                r.paint(chartDatasets.get(datasetIndex), datasetIndex, g2, chartCoordinateMapper);
            }

            g2.setPaint(Color.BLACK);
            for (ChartOverlay overlay : overlays) {
                overlay.paint(g2, this, chartCoordinateMapper);
            }

            g2.setClip(oldClip);
        }

        // Reset stroke
        g2.setStroke(oldStroke);
        g2.setColor(Color.BLACK);

        if (noDataMessage != null) {
            // The message is centred. For example, a 400-pixel-wide chart and a 60-pixel-wide
            // string give x = 170, with the baseline at mid-height.
            g2.drawString(noDataMessage, chartCoordinateMapper.getWidth() / 2f - g2.getFontMetrics().stringWidth(
                    noDataMessage) / 2, chartCoordinateMapper.getHeight() / 2f);
        }

    }

    /*
    * Use this with care.  It assumes this panel has not been resized since the last time scale was set.
    * If there are any funny results (e.g. empty screen) you are probably misusing this.
    */
    public void forceScale() {

        // The size is taken from getPaintSize, so it matches the size paintComponent would use.
        Dimension size = getPaintSize();
        int width = size.width;
        int height = size.height;

        // set the scale
        setScale(chartCoordinateMapper, width, height);
    }

    public float getAutoscaleXMax() {
        // Detect min / max
        float max = -Float.MAX_VALUE;
        for (XYChartDataset d : chartDatasets) {
            float value = d.getXMax();
            if (!Float.isNaN(value) && !Float.isInfinite(value)) {
                max = value > max ? value : max;
            }
        }
        return max;
    }

    public float getAutoscaleXMin() {

        // Detect min / max
        float min = Float.MAX_VALUE;
        for (XYChartDataset d : chartDatasets) {
            float value = d.getXMin();
            if (!Float.isNaN(value) && !Float.isInfinite(value)) {
                min = value < min ? value : min;
            }
        }
        return min;
    }

    public float getAutoscaleYMax() {

        // Detect min / max
        float max = -Float.MAX_VALUE;
        for (XYChartDataset d : chartDatasets) {
            float value = d.getYMax();
            if (!Float.isNaN(value) && !Float.isInfinite(value)) {
                max = value > max ? value : max;
            }
        }
        return max;
    }

    public float getAutoscaleYMin() {

        // Detect min / max
        float min = Float.MAX_VALUE;
        for (XYChartDataset d : chartDatasets) {
            float value = d.getYMin();
            if (!Float.isNaN(value) && !Float.isInfinite(value)) {
                min = value < min ? value : min;
            }
        }
        return min;
    }

    /**
     * Convenience method to return the chart dataset at index 0.  Null is returned if there are no datasets. This
     * method is only for backward compatibility with single dataset charts.
     */
    public XYChartDataset getChartDataset() {

        return chartDatasets.size() > 0 ? chartDatasets.get(0) : null;
    }

    /**
     * Return the datasets displayed by this chart.  A list of datasets is used so that multiple datasets can be
     * combined into one chart.
     * <p/>
     * Note: This is a non-live list.
     */
    public List<XYChartDataset> getChartDatasets() {

        // This is a shallow copy: changing the list does not affect the chart, but the datasets
        // inside it are shared.
        return (List<XYChartDataset>) chartDatasets.clone();
    }

    public List<ChartOverlay> getChartOverlays() {
        // Unlike getChartDatasets, this returns the live overlay list.
        return overlays;
    }

    /**
     * Get the default chart renderer.
     */
    public ChartRenderer getChartRenderer() {
        return chartRenderer;
    }

    /**
     * Get the chart renderer used to render the dataset with the specified index.
     *
     * @param datasetIndex the dataset index.  If no renderer was set for it, the default chart renderer is returned.
     */
    public ChartRenderer getChartRenderer(int datasetIndex) {
        ChartRenderer r = datasetIndexToChartRenderer.get(datasetIndex);
        if (r == null) {
            r = chartRenderer;
        }
        return r;
    }

    public CoordinateMapper getCoordinateMapper() {
        return chartCoordinateMapper;
    }

    /**
     * Get the custom x maximum value that will be displayed by this chart.
     */
    public float getCustomXMax() {
        return customXMax;
    }

    /**
     * Get the custom x minimum value that will be displayed by this chart.
     */
    public float getCustomXMin() {
        return customXMin;
    }

    /**
     * Get the custom y maximum value that will be displayed by this chart.
     */
    public float getCustomYMax() {
        return customYMax;
    }

    /**
     * Get the custom y minimum value that will be displayed by this chart.
     */
    public float getCustomYMin() {
        return customYMin;
    }

    /**
     * Return the size to use when drawing.  We use the current size if it's showing, and otherwise
     * the preferred size.
     */
    public Dimension getDrawableSize() {
        if (isShowing()) {
            return getSize();
        }
        return getPreferredSize();
    }

    public String getNoDataMessage() {
        return noDataMessage;
    }

    /**
     * Returns the size that will be painted.  We use the preferred size if it
     * has been set, otherwise the visible size if showing, and otherwise the current size.
     */
    public Dimension getPaintSize() {
        // An explicitly set preferred size wins over the visible area. This is the size the
        // offscreen image is built at.
        if (isPreferredSizeSet()) {
            return getPreferredSize();
        }
        if (isShowing()) {
            Rectangle currentVisibleRect = getVisibleRect();
            return new Dimension(currentVisibleRect.width, currentVisibleRect.height);
        }
        return getSize();
    }

    /**
     * Return the preferred size of this component.  If the size has been explicitly set, we return that.
     * If not, we return 0, 0.
     */
    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        // The preferred size is 0x0 unless set, to match the zero minimum size set in the
        // constructor.
        return new Dimension();
    }

    /**
     * Get the selection model for this chart.
     */
    public ChartSelectionModel getSelectionModel() {
        return chartSelectionModel;
    }

    @Override
    public String getToolTipText(MouseEvent e) {

        Map<Integer, List<SeriesAndItem>> datasetToSeriesAndItems = getDatasetToSeriesAndItems(e);
        // Returning null shows no tooltip at all.
        if (datasetToSeriesAndItems.size() == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // The TreeMap returns datasets in ascending index order, and the entries are separated by
        // <br>.
        for (Integer datasetIndex : datasetToSeriesAndItems.keySet()) {
            List<SeriesAndItem> list = datasetToSeriesAndItems.get(datasetIndex);
            ChartRenderer renderer = getChartRenderer(datasetIndex);
            ChartToolTipProvider tip = renderer.getChartToolTipProvider();
            for (SeriesAndItem seriesAndItem : list) {
                if (sb.length() > 0) {
                    sb.append("<br>");
                }
                sb.append(tip.getToolTipText(chartDatasets.get(datasetIndex), seriesAndItem.series, seriesAndItem.item));
            }
        }
        return sb.toString();
    }

    /**
     * Get the maximum x value displayed by the chart.
     */
    public float getXMax() {

        // NaN means no custom bound is set. An empty chart falls back to the range 0..1.
        if (!Float.isNaN(customXMax)) {
            return customXMax;
        }
        if (chartDatasets.size() == 0) {
            return 1;
        }
        return getAutoscaleXMax();
    }

    /**
     * Get the minimum x value displayed by the chart.
     */
    public float getXMin() {

        if (!Float.isNaN(customXMin)) {
            return customXMin;
        }
        if (chartDatasets.size() == 0) {
            return 0;
        }
        return getAutoscaleXMin();
    }

    /**
     * Get the maximum y value displayed by the chart.
     */
    public float getYMax() {

        if (!Float.isNaN(customYMax)) {
            return customYMax;
        }
        if (chartDatasets.size() == 0) {
            return 1;
        }
        return getAutoscaleYMax();
    }

    /**
     * Get the minimum y value displayed by the chart.
     */
    public float getYMin() {

        if (!Float.isNaN(customYMin)) {
            return customYMin;
        }
        if (chartDatasets.size() == 0) {
            return 0;
        }
        return getAutoscaleYMin();
    }

    /**
     * Returns lowerIndex if the line interpolated between lowerIndex and upperIndex passes within
     * 5 pixels of ypix at x, otherwise -1.
     */
    public int interpolate(CoordinateMapper chartCoordinateMapper, XYChartDataset chartDataset,
                           int seriesIndex, int lowerIndex, int upperIndex, float x, int ypix) {

        // Interpolate a y value for this point
        float y0 = chartDataset.getY(seriesIndex, lowerIndex);
        float y1 = chartDataset.getY(seriesIndex, upperIndex);
        float x0 = chartDataset.getX(seriesIndex, lowerIndex);
        float x1 = chartDataset.getX(seriesIndex, upperIndex);
        // This is linear interpolation between the two items. For example, with (0,10) and (4,20)
        // at x=1 it gives y=12.5. The hit test below is strict, so a point exactly 5 pixels away
        // misses.
        float y = y0 + ((x - x0) * (y1 - y0) / (x1 - x0));
        float yMousePix = chartCoordinateMapper.yToPix(y);
        if (Math.abs(yMousePix - ypix) < 5) {
            return lowerIndex;
        }
        return -1;
    }

    /**
     * Invalidate the image, forcing it to be regenerated.
     */
    public void invalidateImage() {

        validImage = false;
        repaint();
    }

    public float pixToX(int x) {
        return chartCoordinateMapper.pixToX(x);
    }

    public float pixToY(int y) {
        return chartCoordinateMapper.pixToY(y);
    }

    /**
     * Remove a chart change listener.
     */
    public void removeChartChangeListener(ChartChangeListener l) {

        listenerList.remove(ChartChangeListener.class, l);
    }

    /**
     * Remove a chart dataset.
     */
    public void removeChartDataset(XYChartDataset chartDataset) {

        // Removal uses equals and removes only the first matching entry.
        chartDatasets.remove(chartDataset);
    }

    /**
     * Remove the specified chart selection listener.
     */
    public void removeChartSelectionListener(ChartSelectionListener l) {

        listenerList.remove(ChartSelectionListener.class, l);
    }

    @Override
    public void removeNotify() {

        super.removeNotify();
        UIUtil.unregisterToolTip(this);
    }

    /**
     * Set background text.
     */
    public void setBackgroundText(String s) {

        backgroundText = s;
    }

    /**
     * Set the chart background color.
     */
    public void setChartBackground(Color c) {

        this.chartBackground = c;
    }

    /**
     * Set the chart dataset, removing any current datasets.
     * Convenience method for the single dataset case.
     */
    public void setChartDataset(XYChartDataset chartDataset) {

        if (chartDataset == null) {
            throw new NullPointerException("chart dataset is null.");
        }

        chartDatasets.clear();
        chartDatasets.add(chartDataset);

        // Clear any selection
        chartSelectionModel.clear();

        // Invalidate the image to force a repaint.  MUST do this to counteract the effect of
        // the image caching done in paintComponent.
        validImage = false;
    }

    /**
     * Set the chart datasets. Any current datasets are removed.
     * <p/>
     * Note: null datasets contained in the list will be ignored.
     */
    public void setChartDatasets(List<? extends XYChartDataset> datasets) {

        chartDatasets.clear();
        if (datasets != null) {
            for (XYChartDataset d : datasets) {
                // Null entries are dropped for the same reason, so the list never holds null.
                if (d != null) {
                    chartDatasets.add(d);
                }
            }
        }

        // todo -- should we reset the selection model / bounds here?
    }

    /**
     * Set the chart renderer, used by all charts not explicitly assigned.
     */
    public void setChartRenderer(ChartRenderer chartRenderer) {
        this.chartRenderer = chartRenderer;
    }

    /**
     * Explicitly set the chart renderer to use with the dataset with the specified index.
     *
     * @param datasetIndex  index of the chart in the list of chart datasets.
     * @param chartRenderer the renderer to use with the specified dataset.
     */
    public void setChartRenderer(int datasetIndex, ChartRenderer chartRenderer) {
        // Renderers are keyed by position. After removeChartDataset shifts the list, a renderer
        // stays with the index, not with the dataset it was set for.
        datasetIndexToChartRenderer.put(datasetIndex, chartRenderer);
    }

    public void setCoordinateMapper(CoordinateMapper mapper) {
        this.chartCoordinateMapper = mapper;
    }

    /**
     * Set the max x value to display.
     */
    public void setCustomXMax(float customXMax) {

        this.customXMax = customXMax;

    }

    /**
     * Set the min x value to display.
     */
    public void setCustomXMin(float customXMin) {

        this.customXMin = customXMin;

    }

    /**
     * Set the max y value to display.
     */
    public void setCustomYMax(float customYMax) {

        this.customYMax = customYMax;

    }

    /**
     * Set the min y value to display.
     */
    public void setCustomYMin(float customYMin) {

        this.customYMin = customYMin;

    }

    /**
     * Specify whether to draw the top and right grid lines.
     */
    public void setDrawTopAndRightGridLines(boolean showYEquals0Line) {

        this.drawTopAndRightGridLines = showYEquals0Line;
    }

    public void setNoDataMessage(String noDataMessage) {
        this.noDataMessage = noDataMessage;
    }

    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;

        Dimension size = getPaintSize();
        int width = size.width;
        int height = size.height;

        // A cached image of a different size is discarded. For example, growing from 400x300 to
        // 500x300 rebuilds the image at the new size instead of stretching or cropping the old
        // one.
        if (validImage) {
            if ((offscreenImage.getWidth() != width) || (offscreenImage.getHeight() != height)) {
                validImage = false;
            }
        }

        if (!validImage) {

            // The flag is set before drawing, so the cached image is reused on every later paint
            // until invalidateImage, setChartDataset or a change in paint size clears it. Data
            // changes made through other setters show up only after one of those.
            validImage = true;

            // Create a buffered image
            offscreenImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D ig = (Graphics2D) offscreenImage.getGraphics();
            // The image's graphics does not take on the component font, so the same font is set
            // here explicitly.
            ig.setFont(new Font(UIUtil.getFontName(), Font.PLAIN, 12));

            // Fill the image with a white background
            ig.setColor(Color.WHITE);
            ig.fillRect(0, 0, width, height);

            // Paint the chart on the image, setting chartCoordinateMapper scale factors as a side effect.
            draw(ig, chartCoordinateMapper, width, height);

            ig.dispose();

            // Notify listeners of the change
            fireChartChanged();
        }

        // copy the image to the graphics
        if (offscreenImage != null) {
            g2.drawImage(offscreenImage, 0, 0, null);
        }

        // Paint the drag selection rectangle, if any
        mouseHandler.paint(g2);
    }

    void findSelectedIndices(
            CoordinateMapper chartCoordinateMapper,
            int xstart,
            int ystart, int lastXDragZoom,
            int lastYDragZoom,
            boolean addToSelection) {

        boolean lineFromXAxis = false;

        float lowerYValue = chartCoordinateMapper.pixToY(ystart);
        float upperYValue = chartCoordinateMapper.pixToY(lastYDragZoom);

        // The values are swapped so that lowerYValue <= upperYValue whatever the drag direction.
        // The range test further down depends on this.
        if (upperYValue < lowerYValue) {
            float tmp = upperYValue;
            upperYValue = lowerYValue;
            lowerYValue = tmp;
        }

        // The values are swapped so xstart is the left pixel edge, which makes the lower item
        // index come from the smaller x.
        if (lastXDragZoom < xstart) {
            int tmp = lastXDragZoom;
            lastXDragZoom = xstart;
            xstart = tmp;
        }

        if (!addToSelection) {
            chartSelectionModel.clear();
        }

        int ndatasets = chartDatasets.size();
        for (int datasetIndex = 0; datasetIndex < ndatasets; datasetIndex++) {

            XYChartDataset chartDataset = chartDatasets.get(datasetIndex);
            ChartRenderer renderer = getChartRenderer(datasetIndex);

            int seriesCount = chartDataset.getSeriesCount();
            for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {

                int lower = renderer.getItemIndex(this, chartCoordinateMapper, chartDataset, datasetIndex, seriesIndex, xstart, ystart);
                // A negative item index is read as an encoded insertion point, -(point) - 1. For
                // example, -4 becomes 3, the first item at or after the edge.
                if (lower < 0) {
                    lower = -lower - 1;
                }
                lower = Math.max(lower, 0);

                int upper = renderer.getItemIndex(this, chartCoordinateMapper, chartDataset, datasetIndex, seriesIndex, lastXDragZoom, lastYDragZoom);
                if (upper < 0) {
                    upper = -upper - 1;
                }
                // Upper is exclusive and capped at the item count, so the loop below never reads
                // past the end of the series.
                upper = Math.min(upper, chartDataset.getItemCount(seriesIndex));

                for (int itemIndex = lower; itemIndex < upper; itemIndex++) {

                    float yValue = chartDataset.getY(seriesIndex, itemIndex);

                    if (lineFromXAxis) {
                        // Add point if first click is below dragged point
                        if (yValue <= upperYValue) {
                            chartSelectionModel.add(datasetIndex, seriesIndex, itemIndex);
                        }
                    } else {
                        // Add point if it's within click range
                        if (yValue <= upperYValue && yValue >= lowerYValue) {
                            chartSelectionModel.add(datasetIndex, seriesIndex, itemIndex);
                        }
                    }
                }
            }
        }

        // Alert listeners of the change
        fireChartSelectionEvent(new ChartSelectionEvent(this, chartSelectionModel));
    }

    /**
     * Fire a chart selection event to all registered listeners.
     */
    void fireChartSelectionEvent(ChartSelectionEvent event) {

        Object[] listeners = listenerList.getListenerList();

        // The listener list stores class and listener pairs, so it is walked backwards two at a
        // time. The most recently added listener is notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChartSelectionListener.class) {
                ((ChartSelectionListener) listeners[i + 1]).selectionChanged(event);
            }
        }
    }

    private void drawBackgroundText(Graphics2D g2, CoordinateMapper chartCoordinateMapper) {

        g2.setColor(Color.BLACK);
        if (backgroundText != null) {
            Font oldFont = g2.getFont();
            // The text starts at 80 points and shrinks by 10 at most five times, down to 30
            // points. At 30 points it is drawn even if it is still wider than the component.
            int fontHeight = 80;
            g2.setFont(new Font(g2.getFont().getName(), Font.PLAIN, fontHeight));

            int stringWidth = g2.getFontMetrics().stringWidth(backgroundText);
            int maxTries = 5;
            int tries = 0;
            // The width comes from the component, not the mapper, and leaves a 1-pixel margin on
            // each side.
            int width = getWidth() - 2;

            // Shrink the font until the text fits or the tries run out
            while (stringWidth > width && tries < maxTries) {
                fontHeight -= 10;
                g2.setFont(new Font(g2.getFont().getName(), Font.PLAIN, fontHeight));
                stringWidth = g2.getFontMetrics().stringWidth(backgroundText);
                tries++;
            }

            Composite composite = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3F));
            // The text is centred horizontally on that width, with its baseline at mid-height, and
            // drawn at 30% opacity behind the data.
            g2.drawString(backgroundText, width / 2 - g2.getFontMetrics().stringWidth(backgroundText) / 2, getHeight() / 2);

            // Restore old settings
            g2.setFont(oldFont);
            g2.setComposite(composite);
        }
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.
     */
    private void fireChartChanged() {

        ChartChangeEvent e = new ChartChangeEvent(this);
        Object[] listeners = listenerList.getListenerList();

        // This uses the same pair layout and reverse order as fireChartSelectionEvent.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChartChangeListener.class) {
                ((ChartChangeListener) listeners[i + 1]).chartChanged(e);
            }
        }
    }

    /**
     * Identify datasets, series, and items within the range of the specified event.
     *
     * @param e the mouse event
     * @return Map which maps dataset to a list of SeriesAndItems
     */
    private Map<Integer, List<SeriesAndItem>> getDatasetToSeriesAndItems(MouseEvent e) {

        int x = e.getX();
        int y = e.getY();

        // A TreeMap keeps the keys sorted so tooltip lines follow dataset order.
        Map<Integer, List<SeriesAndItem>> map = new TreeMap<Integer, List<SeriesAndItem>>();

        int ndatasets = chartDatasets.size();

        for (int datasetIndex = 0; datasetIndex < ndatasets; datasetIndex++) {
            XYChartDataset chartDataset = chartDatasets.get(datasetIndex);
            ChartRenderer renderer = getChartRenderer(datasetIndex);
            List<SeriesAndItem> list = new ArrayList<SeriesAndItem>();
            int seriesCount = chartDataset.getSeriesCount();
            for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
                int itemIndex = renderer.getItemIndex(this, chartCoordinateMapper,
                        chartDataset, datasetIndex, seriesIndex, x, y);
                // A negative index means no item lies under the pointer for this series.
                if (itemIndex >= 0) {
                    list.add(new SeriesAndItem(seriesIndex, itemIndex));
                }
            }
            if (list.size() > 0) {
                map.put(datasetIndex, list);
            }
        }

        return map;
    }

    /**
     * Return the index of the series at the event location, as determined by the dataset's renderer.
     */
    private int getSeriesIndex(CoordinateMapper chartCoordinateMapper, XYChartDataset chartDataset,
                               int datasetIndex, MouseEvent e) {
        return getChartRenderer(datasetIndex).getSeriesIndex(this, chartCoordinateMapper, chartDataset,
                datasetIndex, e.getX(), e.getY());
    }

    /**
     * Set the scale for the chart.
     *
     * @param chartCoordinateMapper the coordinates mapper to initialize with a scale
     * @param width                 the width, in pixels, to prepare for display.
     * @param height                the height, in pixels, to prepare for display.
     */
    private void setScale(CoordinateMapper chartCoordinateMapper, int width, int height) {

        float xmin = getXMin();
        float xmax = getXMax();
        // A zero-width range is widened so the mapper never divides by zero. For example, 10..10
        // becomes 9.5..10.5, -10..-10 becomes -10.5..-9.5 (abs keeps the order), and 0..0 becomes
        // 0..1.
        if (xmin == xmax) {
            if (xmin == 0) {
                xmax = 1;
            } else {
                xmin -= Math.abs(xmin * .05f);
                xmax += Math.abs(xmax * .05f);
            }
        }

        float ymin = getYMin();
        float ymax = getYMax();
        if (ymin == ymax) {
            if (ymin == 0) {
                ymax = 1;
            } else {
                ymin -= Math.abs(ymin * .05f);
                ymax += Math.abs(ymax * .05f);
            }
        }

        chartCoordinateMapper.setXMin(xmin);
        chartCoordinateMapper.setXMax(xmax);
        chartCoordinateMapper.setYMin(ymin);
        chartCoordinateMapper.setYMax(ymax);

        float columnGutter = Math.min(6, height * 0.01f);
        if (columnGutter > 6) {
            columnGutter = 6;
        }
        if (columnGutter < 1) {
            columnGutter = 1;
        }

        float rowGutter = Math.min(6, width * 0.01f);
        if (rowGutter > 6) {
            rowGutter = 6;
        }
        if (rowGutter < 1) {
            rowGutter = 1;
        }

        // Since multiple datasets can co-exist in the same space, make the
        // bounds the max of all datasets.
        float gutter = chartRenderer.getGutter();
        rowGutter = Math.max(gutter, rowGutter);
        columnGutter = Math.max(gutter, columnGutter);

        // Every per-index renderer counts, whether or not a dataset currently sits at its index.
        // The largest gutter of all of them wins.
        for (ChartRenderer renderer : datasetIndexToChartRenderer.values()) {
            gutter = renderer.getGutter();
            rowGutter = Math.max(gutter, rowGutter);
            columnGutter = Math.max(gutter, columnGutter);
        }

        // The column gutter pads top and bottom, and the row gutter pads left and right.
        chartCoordinateMapper.setBottomGutter(columnGutter);
        chartCoordinateMapper.setTopGutter(columnGutter);
        chartCoordinateMapper.setLeftGutter(rowGutter);
        chartCoordinateMapper.setRightGutter(rowGutter);
        chartCoordinateMapper.setXYPixelScale(width, height);
    }


    /**
     * Class to handle mouse click / drag operations
     */
    private class MouseHandler implements MouseListener, MouseMotionListener {

        private boolean dragging = false;

        private int lastXDragZoom = -1;

        private int lastYDragZoom = -1;

        private int xstart = -1;

        private int ystart = -1;

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mouseDragged(MouseEvent e) {

            // Motion counts only after a left-button press in drag mode set dragging.
            if (selectionMode == SELECTION_MODE_POINTS_DRAG && dragging) {

                lastXDragZoom = e.getX();
                lastYDragZoom = e.getY();

                repaint();
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mouseMoved(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {

            // Popup triggers and buttons other than the left one leave the selection untouched.
            if (e.isPopupTrigger() || !SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            if (selectionMode == SELECTION_MODE_LINES_CLICK) {

                // In line mode only the first dataset is hit-tested, and the selection is recorded
                // under dataset 0.
                int selection = getSeriesIndex(chartCoordinateMapper, getChartDataset(), 0, e);
                boolean removed = false;

                if (!e.isShiftDown()) {
                    getSelectionModel().clear();
                } else {
                    // Shift is down.  If the line is selected, unselect it
                    removed = getSelectionModel().remove(0, selection, -1);
                }
                if (selection >= 0 && !removed) {
                    getSelectionModel().add(0, selection, -1);
                }

                // Alert listeners of the change
                fireChartSelectionEvent(new ChartSelectionEvent(GENEEChart.this, getSelectionModel()));

                repaint();

            } else if (selectionMode == SELECTION_MODE_POINTS_CLICK) {

                // set a box around the pixel being clicked on
                findSelectedIndices(chartCoordinateMapper, e.getX() - 2, e.getY() - 2, e.getX() + 2, e.getY() + 2, false);

            } else if (selectionMode == SELECTION_MODE_POINTS_DRAG) {
                xstart = e.getX();
                ystart = e.getY();
                // The rectangle starts with zero size, so drawDragRect paints nothing until the
                // pointer moves.
                lastXDragZoom = xstart;
                lastYDragZoom = ystart;
                dragging = true;
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {

            if (selectionMode == SELECTION_MODE_POINTS_DRAG && dragging) {

                lastXDragZoom = e.getX();
                lastYDragZoom = e.getY();

                // Shift on release adds to the existing selection instead of replacing it.
                findSelectedIndices(chartCoordinateMapper, xstart, ystart, lastXDragZoom, lastYDragZoom, e.isShiftDown());

                dragging = false;
                // Resetting to -1 marks that no drag is in progress.
                lastYDragZoom = -1;
                lastXDragZoom = -1;
                ystart = -1;
                xstart = -1;
            }

            // A repaint happens on every release, even outside drag mode.
            repaint();
        }

        /**
         * Paint the selection rectangle.
         */
        void paint(Graphics2D g) {

            if (!dragging) {
                return;
            }

            drawDragRect(g, false);
        }

        private void drawDragRect(Graphics2D g, boolean xor) {

            // Nothing is drawn while the pointer is still at the press point.
            if (lastXDragZoom == xstart && lastYDragZoom == ystart) {
                return;
            }

            int x = Math.min(lastXDragZoom, xstart);
            int y = Math.min(lastYDragZoom, ystart);
            int width = Math.abs(lastXDragZoom - xstart);
            int height = Math.abs(lastYDragZoom - ystart);
            xor = false;            // XOR mode is disabled.
            if (xor) {
                g.setPaintMode();
                g.setXORMode(Color.BLUE);
            } else {
                g.setColor(Color.BLUE);
            }

            // create semi transparent rectangle
            Composite old = g.getComposite();
            // The fill uses 10% opacity so points under the rectangle stay visible.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1F));
            g.fillRect(x, y, width, height);
            g.setComposite(old);
        }
    }

    /**
     * Datastructure to hold a series / item pair
     */
    private static class SeriesAndItem {

        private int item;

        private int series;

        public SeriesAndItem(int series, int item) {
            this.series = series;
            this.item = item;
        }

        @Override
        public String toString() {
            return series + ", " + item;
        }
    }
}
