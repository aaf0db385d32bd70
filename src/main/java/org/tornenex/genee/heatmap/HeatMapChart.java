/*
 * Draws small charts of metadata columns beside a heat map: one per row metadata column when
 * isRowChart is set, otherwise one per column metadata column, with each item centred on its heat
 * map cell through the shared SizesAndPositions. Project changes rebuild one XYChartDataset and
 * one ChartRenderer per metadata column that has a "Chart Style" property, and the component
 * itself answers every renderer's colour, size and stroke callbacks. paintComponent keeps an
 * offscreen image of the visible area and redraws it only when the visible rectangle, the visible
 * index range or the data change. The draw method instead paints straight onto a caller's
 * graphics. Listeners come off in removeNotify and go back on in addNotify.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.list.array.TIntArrayList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.tornenex.genee.category.QualitativeColorSchemes;
import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.category.VectorVisualMapper;
import org.tornenex.genee.chart.AbstractXYChartSeries;
import org.tornenex.genee.chart.BarRenderer;
import org.tornenex.genee.chart.ChartPropertiesSupplier;
import org.tornenex.genee.chart.ChartRenderer;
import org.tornenex.genee.chart.ChartSelectionModel;
import org.tornenex.genee.chart.DefaultXYChartDataset;
import org.tornenex.genee.chart.DefaultXYChartSeries;
import org.tornenex.genee.chart.LineAndShapeRenderer;
import org.tornenex.genee.chart.RangeRenderer;
import org.tornenex.genee.chart.ShapeUtil;
import org.tornenex.genee.chart.SlicedXYChartDataset;
import org.tornenex.genee.chart.XYChartDataset;
import org.tornenex.genee.chart.XYChartSeries;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.Highlighter;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataModelColumnView;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

/**
 * One instance is the properties supplier for all renderers it creates, so the per-item callbacks
 * use datasetIndex to find the matching metadata column.
 */
public class HeatMapChart extends JComponent implements ChartPropertiesSupplier, Drawable {

    /**
     * Kept parallel by index to renderers and to the columns of metadataModel. With no datasets,
     * the autoscale getters return the float extremes, for example -Float.MAX_VALUE for XMax.
     */
    private List<XYChartDataset> chartDatasets = Collections.emptyList();
    private VectorColorModel colorModel;
    /**
     * Only the axis along the heat map is overridden (y for row charts, x for column charts); the
     * value axis keeps the mapper's own scaling.
     */
    private WorldCoordinateMapper coordinateMapper;
    /**
     * Offscreen copy of the visible area, drawn at visibleRect's origin; rebuilt whenever
     * validImage is false.
     */
    private Image image;
    private boolean isRowChart;
    /**
     * Requested metadata names; createChartDatasets drops any that the current metadata no longer
     * contains.
     */
    private List<String> metadataColumnNames;
    /**
     * After createChartDatasets, holds only the charted columns, so column i belongs to
     * chartDatasets i and renderers i.
     */
    private MetadataModel metadataModel;
    /**
     * Visible index range the cached image was drawn for; -1 until the first paint.
     */
    private int priorLeftOrTop = -1;
    private int priorRightOrBottom = -1;
    private Project project;
    private ProjectListener projectListener;
    private ArrayList<ChartRenderer> renderers;
    private SizesAndPositionsListener sizesAndPositionsListener;
    // Set while removeNotify has taken the listeners off, until addNotify puts them back.
    private boolean detached;
    /**
     * One default stroke shared by every series and item.
     */
    private Stroke stroke = new BasicStroke();
    private boolean validImage;
    private SizesAndPositions viewSizesAndPositions;
    /**
     * The visible rectangle the cached image was made for; compared on each paint to detect
     * scrolling or resizing.
     */
    private Rectangle visibleRect = new Rectangle();

    /**
     * The sizes listener is added here, but the project listener is only added once setProject
     * supplies a project.
     */
    public HeatMapChart(SizesAndPositions viewSizesAndPositions, List<String> metadataColumnNames, boolean isRowChart) {
        this.isRowChart = isRowChart;
        this.metadataColumnNames = metadataColumnNames;
        this.viewSizesAndPositions = viewSizesAndPositions;

        setMinimumSize(new Dimension(0, 0));
        setBackground(Color.WHITE);
        sizesAndPositionsListener = new SizesAndPositionsListener() {
            public void sizesAndPositionsChanged(SizesAndPositionsEvent e) {
                // Only revalidates and repaints; the cached image is rebuilt only if
                // paintComponent then sees a changed visible rectangle or index range.
                revalidate();
                repaint();
            }
        };
        viewSizesAndPositions.addSizesAndPositionsListener(sizesAndPositionsListener);
        projectListener = new ProjectListener() {
            public void projectChanged(ProjectEvent e) {
                // A null event forces a refresh (setProject and addNotify pass null); otherwise
                // only changes on this chart's own axis trigger a rebuild.
                if (e == null || (isRowChart && e.isRowChanged()) || (!isRowChart && e.isColumnChanged())) {
                    createChartDatasets();
                    validImage = false;
                    revalidate();
                    repaint();
                }
            }
        };
        // The world index is truncated to int and mapped to the cell centre, position + size / 2:
        // a cell at position 40 with size 10 maps to 45.
        if (isRowChart) {
            coordinateMapper = new WorldCoordinateMapper() {
                public float yToPix(float y) {
                    return HeatMapChart.this.viewSizesAndPositions.getPosition((int) y) + HeatMapChart.this.viewSizesAndPositions.getSize() / 2.0f;
                }
            };
        } else {
            coordinateMapper = new WorldCoordinateMapper() {
                public float xToPix(float x) {
                    return HeatMapChart.this.viewSizesAndPositions.getPosition((int) x) + HeatMapChart.this.viewSizesAndPositions.getSize() / 2.0f;
                }
            };
        }
        // Start with no gutters; internalDraw sets the value-axis gutters before each paint.
        coordinateMapper.setBottomGutter(0);
        coordinateMapper.setTopGutter(0);
        coordinateMapper.setLeftGutter(0);
        coordinateMapper.setRightGutter(0);
        // Popups are checked on both press and release because platforms differ on which event is
        // the popup trigger.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu popupMenu = new JPopupMenu();
                    // Reads and writes the colour properties of the first charted metadata column
                    // only, so metadataModel must already be built by a project.
                    final Boolean colorEnabled = (Boolean) metadataModel.get(0).getProperty("Chart Color Enabled");
                    final Color color = (Color) metadataModel.get(0).getProperty("Chart Color");
                    // Checked when the chart colour is not enabled; a missing property counts as
                    // not enabled.
                    final JCheckBoxMenuItem useAnnotationColorsMenuItem = new JCheckBoxMenuItem("Use Annotation Colors", !Boolean.TRUE.equals(colorEnabled));
                    final JMenuItem chooseColorMenuItem = new JMenuItem("Choose Chart Color\u2026");
                    chooseColorMenuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The dialog starts from the colour read when the menu opened; a null
                            // result leaves the properties unchanged.
                            Color c = UIUtil.showColorDialog(HeatMapChart.this, "Chart Color", color);
                            if (c != null) {
                                metadataModel.get(0).setProperty("Chart Color Enabled", true);
                                metadataModel.get(0).setProperty("Chart Color", c);
                                validImage = false;
                                repaint();
                            }
                        }
                    });
                    useAnnotationColorsMenuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Unchecking the box turns on the single chart colour; checking it
                            // goes back to annotation colours.
                            metadataModel.get(0).setProperty("Chart Color Enabled", !useAnnotationColorsMenuItem.isSelected());
                            validImage = false;
                            repaint();
                        }
                    });
                    popupMenu.add(useAnnotationColorsMenuItem);
                    popupMenu.add(chooseColorMenuItem);
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Listeners are restored only after a removeNotify. Removing before adding keeps the project
     * from holding the listener twice, and the null event rebuilds the datasets, since changes
     * made while detached were not heard.
     */
    public void addNotify() {
        super.addNotify();
        UIUtil.registerToolTip(this);
        getParent().setBackground(Color.WHITE);
        if (detached) {
            detached = false;
            if (project != null) {
                project.removeProjectListener(projectListener);
                project.addProjectListener(projectListener);
                projectListener.projectChanged(null);
            }
            viewSizesAndPositions.addSizesAndPositionsListener(sizesAndPositionsListener);
        }
    }

    /**
     * Paints directly without the cached image. With translate false, internalDraw paints every
     * dataset unsliced, and the clip's width (row chart) or height sets the value-axis extent.
     */
    public void draw(Graphics g, Rectangle clip) {
        int left = HeatMapElementPanel.getLeft(clip, viewSizesAndPositions);
        int right = HeatMapElementPanel.getRight(project.getViewColumnCount(), clip, viewSizesAndPositions);
        internalDraw((Graphics2D) g, left, right, isRowChart ? clip.width : clip.height, false);
    }

    /**
     * Union of all datasets' ranges, so all charts in this component share one value scale.
     */
    public float getAutoscaleXMax() {
        float max = -Float.MAX_VALUE;
        for (XYChartDataset d : chartDatasets) {
            max = Math.max(d.getXMax(), max);
        }
        return max;
    }

    public float getAutoscaleXMin() {
        float min = Float.MAX_VALUE;
        for (XYChartDataset d : chartDatasets) {
            min = Math.min(d.getXMin(), min);
        }
        return min;
    }

    public float getAutoscaleYMax() {
        float max = -Float.MAX_VALUE;
        for (XYChartDataset d : chartDatasets) {
            max = Math.max(d.getYMax(), max);
        }
        return max;
    }

    public float getAutoscaleYMin() {
        float min = Float.MAX_VALUE;
        for (XYChartDataset d : chartDatasets) {
            min = Math.min(d.getYMin(), min);
        }
        return min;
    }

    /**
     * Bar thickness equals the heat map cell size, so bars fill their row or column.
     */
    public float getBarSize(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        return viewSizesAndPositions.getSize();
    }

    public WorldCoordinateMapper getCoordinateMapper() {
        return coordinateMapper;
    }

    /**
     * While showing, the value axis takes the visible extent and the index axis takes the heat map
     * size without its border; otherwise the preferred size is used.
     */
    public Dimension getDrawableSize() {
        Dimension size = getPreferredSize();
        if (isShowing()) {
            if (isRowChart) {
                size.width = getVisibleRect().width;
                size.height = HeatMapPanel.getSizeNoBorder(viewSizesAndPositions);
            } else {
                size.height = getVisibleRect().height;
                size.width = HeatMapPanel.getSizeNoBorder(viewSizesAndPositions);
            }
        }
        return size;
    }

    public float getGutter() {
        return 0;
    }

    /**
     * If the column's chart colour is enabled, it returns that colour, or the first ten-colour
     * scheme entry when none is set. Otherwise it maps the metadata value at the item's index
     * through colorModel. The index is y for row charts and x for column charts; for example, x =
     * 3 looks up the value for column 3.
     */
    public Color getItemColor(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        Boolean colorEnabled = (Boolean) metadataModel.get(datasetIndex).getProperty("Chart Color Enabled");
        if (Boolean.TRUE.equals(colorEnabled)) {
            Color color = (Color) metadataModel.get(datasetIndex).getProperty("Chart Color");
            return color != null ? color : QualitativeColorSchemes.getTenColor(0);
        } else if (isRowChart) {
            return colorModel.getMappedValue(metadataModel.get(datasetIndex), metadataModel.get(datasetIndex).getValue((int) chartDataset.getY(seriesIndex, itemIndex)));
        } else {
            return colorModel.getMappedValue(metadataModel.get(datasetIndex), metadataModel.get(datasetIndex).getValue((int) chartDataset.getX(seriesIndex, itemIndex)));
        }
    }

    /**
     * Every item uses shape 0, scaled to the requested point size.
     */
    public Shape getItemShape(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex, float pointSize) {
        return ShapeUtil.getShape(0, pointSize);
    }

    public float getItemSize(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        return viewSizesAndPositions.getSize();
    }

    public Stroke getItemStroke(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        return stroke;
    }

    public List<String> getMetadataColumnNames() {
        return metadataColumnNames;
    }

    /**
     * The index axis spans the full heat map size. The value axis is 60 pixels when there is
     * something to chart and 0 otherwise, so an empty chart collapses.
     */
    public Dimension getPreferredSize() {
        int widthOrHeight = HeatMapPanel.getSize(viewSizesAndPositions);
        int w = 60;
        if (chartDatasets == null || chartDatasets.size() == 0) {
            return isRowChart ? new Dimension(0, widthOrHeight) : new Dimension(widthOrHeight, 0);
        } else {
            return isRowChart ? new Dimension(w, widthOrHeight) : new Dimension(widthOrHeight, w);
        }
    }

    public Stroke getSeriesStroke(XYChartDataset chartDataset, int datasetIndex, int seriesIndex) {
        return stroke;
    }

    /**
     * Finds every index under the mouse along this chart's axis and adds one HTML line for each,
     * described by the first metadata name. The row or column argument is passed as -1 and the
     * other metadata name as null, depending on orientation.
     */
    public String getToolTipText(MouseEvent e) {
        if (isRowChart) {
            int[] indices = DefaultSizesAndPositions.getIndices(viewSizesAndPositions, e.getY());
            StringBuilder buf = new StringBuilder();
            buf.append("<html>");
            Dataset dataset = project.getSortedFilteredDataset();
            String metadataName = metadataColumnNames.get(0);
            for (int index : indices) {
                buf.append(DatasetUtil.getToolTipText(dataset, index, -1, metadataName, null));
                buf.append("<br>");
            }
            return buf.toString();
        } else {
            int[] indices = DefaultSizesAndPositions.getIndices(viewSizesAndPositions, e.getX());
            StringBuilder buf = new StringBuilder();
            buf.append("<html>");
            Dataset dataset = project.getSortedFilteredDataset();
            String metadataName = metadataColumnNames.get(0);
            for (int index : indices) {
                buf.append(DatasetUtil.getToolTipText(dataset, -1, index, null, metadataName));
                buf.append("<br>");
            }
            return buf.toString();
        }
    }

    public void init(ChartSelectionModel chartSelectionModel, int width, int height) {
    }

    /**
     * Forces the next paintComponent to rebuild the cached image.
     */
    public void invalidateImage() {
        validImage = false;
    }

    /**
     * This chart has no selection, so renderers never draw selected items.
     */
    public boolean isSelected(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        return false;
    }

    public boolean isSelectionEmpty() {
        return true;
    }

    public boolean isSizeBySeries() {
        return false;
    }

    /**
     * Clears detached-time listeners and sets the flag that makes addNotify restore them.
     */
    public void removeNotify() {
        super.removeNotify();
        if (project != null) project.removeProjectListener(projectListener);
        if (viewSizesAndPositions != null)
            viewSizesAndPositions.removeSizesAndPositionsListener(sizesAndPositionsListener);
        detached = true;
        UIUtil.unregisterToolTip(this);
    }

    public void setColorByChartHighlighter(Highlighter highlighter) {
    }

    public void setColorBySeries(boolean b) {
    }

    public void setColorByVector(Vector vector) {
    }

    public void setColorModel(VectorColorModel colorModel) {
    }

    public void setDefaultColor(Color defaultChartColor) {
    }

    /**
     * The old project's listener is removed first. The colour model is chosen to match the chart's
     * axis, and the null event builds the datasets at once. Passing null keeps the previous
     * datasets and metadata model.
     */
    public void setProject(Project project) {
        if (this.project != null) this.project.removeProjectListener(projectListener);
        this.project = project;
        if (project != null) {
            colorModel = isRowChart ? project.getRowColorModel() : project.getColumnColorModel();
            project.addProjectListener(projectListener);
            projectListener.projectChanged(null);
        }
        revalidate();
        repaint();
    }

    public void setShapeByChartHighlighter(Highlighter highlighter) {
    }

    public void setShapeBySeries(boolean b) {
    }

    public void setShapeByVector(Vector shapeByVector, VectorVisualMapper<Integer> vectorShapeModel) {
    }

    public void setSizeByChartHighlighter(Highlighter highlighter) {
    }

    public void setSizeBySeries(boolean b) {
    }

    public void setSizeByVector(Vector sizeByVector, Map<Object, Float> valueToSize) {
    }

    /**
     * The cache is invalidated in three ways: explicitly through validImage, by a changed visible
     * rectangle, or by a changed visible index range.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle currentVisibleRect = getVisibleRect();
        if (validImage && (currentVisibleRect.height != visibleRect.height ||
                currentVisibleRect.y != visibleRect.y ||
                currentVisibleRect.width != visibleRect.width ||
                currentVisibleRect.x != visibleRect.x))
            validImage = false;
        // The visible range covers columns for a column chart and rows for a row chart, so
        // scrolling along the heat map axis forces a redraw.
        int tmpLeftOrTop, tmpRightOrBottom;
        if (!isRowChart) {
            tmpLeftOrTop = HeatMapElementPanel.getLeft(currentVisibleRect, viewSizesAndPositions);
            tmpRightOrBottom = HeatMapElementPanel.getRight(project.getViewColumnCount(), currentVisibleRect, viewSizesAndPositions);
        }
        else {
            tmpLeftOrTop = HeatMapElementPanel.getTop(project.getViewRowCount(), currentVisibleRect, viewSizesAndPositions);
            tmpRightOrBottom = HeatMapElementPanel.getBottom(project.getViewRowCount(), currentVisibleRect, viewSizesAndPositions);
        }
        if (validImage && (tmpLeftOrTop != priorLeftOrTop || tmpRightOrBottom != priorRightOrBottom)) {
            validImage = false;
        }
        // The image has exactly the visible size. internalDraw translates by minus the visible
        // origin so that component coordinates land inside the image, which is then drawn back at
        // that origin.
        if (!validImage) {
            validImage = true;
            visibleRect = currentVisibleRect;
            priorLeftOrTop = tmpLeftOrTop;
            priorRightOrBottom = tmpRightOrBottom;
            image = new BufferedImage(visibleRect.width, visibleRect.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D imageGraphics = (Graphics2D) image.getGraphics();
            // The value-axis extent is the visible width for row charts and the visible height for
            // column charts.
            internalDraw(imageGraphics, tmpLeftOrTop, tmpRightOrBottom,
                         isRowChart ? getVisibleRect().width : getVisibleRect().height, true);
            imageGraphics.dispose();
        }
        g.drawImage(image, visibleRect.x, visibleRect.y, null);
    }

    /**
     * Resolves the requested names to metadata columns, keeps those with a "Chart Style", and
     * builds a matching renderer and dataset for each. The final column view keeps the three
     * index-aligned lists consistent.
     */
    private void createChartDatasets() {
        metadataModel = isRowChart ? project.getSortedFilteredDataset().getRowMetadata() : project.getSortedFilteredDataset().getColumnMetadata();
        TIntArrayList indices = new TIntArrayList(MetadataUtil.getIndices(metadataModel, metadataColumnNames, true));
        // i is decremented after removeAt so that the element shifted into slot i is also checked.
        // With [2, -1, -1, 5], both -1 entries are removed, leaving [2, 5].
        for (int i = 0; i < indices.size(); i++) {
            int index = indices.getQuick(i);
            if (index == -1) {
                System.out.println("chart-out of date metadata");
                indices.removeAt(i);
                i--;
            }
        }
        metadataModel = new MetadataModelColumnView(metadataModel, indices.toArray());
        TIntArrayList metadataIndices = new TIntArrayList();
        chartDatasets = new ArrayList<XYChartDataset>();
        renderers = new ArrayList<ChartRenderer>();
        int size = metadataModel.getMetadataCount();
        for (int metadataIndex = 0; metadataIndex < size; metadataIndex++) {
            Integer style = (Integer) metadataModel.get(metadataIndex).getProperty("Chart Style");
            if (style != null) {
                ChartRenderer r;
                if (style == MetadataUtil.STYLE_BARS) {
                    BarRenderer barRenderer = new BarRenderer(false);
                    if (isRowChart) {
                        barRenderer.setHorizontal(true);
                    }
                    r = barRenderer;
                } else if (style == MetadataUtil.STYLE_RANGE_HORIZONTAL) {
                    r = new RangeRenderer();
                } else {
                    // Any other style uses a line-and-shape renderer. For example, STYLE_LINES
                    // turns lines on and points off.
                    LineAndShapeRenderer lineAndShapeRenderer = new LineAndShapeRenderer();
                    lineAndShapeRenderer.setProperty("lines", MetadataUtil.STYLE_LINES == style);
                    lineAndShapeRenderer.setProperty("points", MetadataUtil.STYLE_POINTS == style);
                    r = lineAndShapeRenderer;
                }
                // Records the position of each charted column so the view can be narrowed to them
                // afterwards.
                XYChartSeries series = createSeries(metadataModel.get(metadataIndex), style);
                metadataIndices.add(metadataIndex);
                DefaultXYChartDataset chartDataset = new DefaultXYChartDataset();
                chartDataset.addSeries(series);
                // Bar charts are anchored at zero on the value axis, which is x for row charts.
                // All-positive values 3..8 become the range 0..8; all-negative values -8..-3
                // become -8..0. Ranges that cross zero are left alone.
                if (isRowChart) {
                    if (chartDataset.getXMin() > 0 && chartDataset.getXMax() > 0 && MetadataUtil.STYLE_BARS == style) {
                        chartDataset.setXMin(0);
                    } else if (chartDataset.getXMax() < 0 && MetadataUtil.STYLE_BARS == style) {
                        chartDataset.setXMax(0);
                    }
                } else {
                    if (chartDataset.getYMin() > 0 && chartDataset.getYMax() > 0 && MetadataUtil.STYLE_BARS == style) {
                        chartDataset.setYMin(0);
                    } else if (chartDataset.getYMax() < 0 && MetadataUtil.STYLE_BARS == style) {
                        chartDataset.setYMax(0);
                    }
                }
                // The renderer calls back into this component for colours, sizes, shapes and
                // strokes.
                r.setChartPropertiesSupplier(this);
                renderers.add(r);
                chartDatasets.add(chartDataset);
            }
        }
        // The model is wrapped again only when some columns had no style; otherwise the existing
        // view is kept.
        metadataModel = metadataIndices.size() != metadataModel.getMetadataCount() ? new MetadataModelColumnView(metadataModel, metadataIndices.toArray()) : metadataModel;
    }

    /**
     * Each value is a FloatRange that spans from its min (x start) to its max (x) at y = index. A
     * null value gives NaN for both. Y always runs from 0 to the vector size, so ranges lie
     * horizontally.
     */
    private XYChartSeries createRangeSeries(final Vector vector) {
        AbstractXYChartSeries series = new AbstractXYChartSeries(vector.getName()) {
            public int getItemCount() {
                return vector.size();
            }

            public float getX(int index) {
                FloatRange range = (FloatRange) vector.getValue(index);
                return range != null ? range.getMax() : Float.NaN;
            }

            public float getXStart(int index) {
                FloatRange range = (FloatRange) vector.getValue(index);
                return range != null ? range.getMin() : Float.NaN;
            }

            public float getY(int index) {
                return index;
            }
        };
        series.autoscaleX();
        series.setYMin(0);
        series.setYMax(vector.size());
        return series;
    }

    /**
     * Numeric columns give one point per index. Row charts put the value on x and the index on y;
     * column charts swap them. Null values become NaN. A non-numeric column adds no points.
     */
    private XYChartSeries createSeries(Vector vector, int style) {
        if (style == MetadataUtil.STYLE_RANGE_HORIZONTAL) {
            return createRangeSeries(vector);
        }
        DefaultXYChartSeries series = new DefaultXYChartSeries(vector.getName(), vector.size());
        if (Number.class.isAssignableFrom(vector.getColumnClass())) {
            float val, x, y;
            int size = vector.size();
            for (int j = 0; j < size; j++) {
                Number value = (Number) vector.getValue(j);
                val = value != null ? value.floatValue() : Float.NaN;
                if (isRowChart) {
                    x = val;
                    y = j;
                } else {
                    x = j;
                    y = val;
                }
                series.add(x, y);
            }
        }
        return series;
    }

    /**
     * Sets the world ranges from the autoscale union. When translate is true, it shifts to image
     * coordinates and slices datasets to the visible index range, then lets renderer i paint
     * dataset i.
     */
    private void internalDraw(Graphics2D g, int leftOrTop, int rightOrBottom, int widthOrHeight, boolean translate) {
        g.setFont(getFont());
        g.setRenderingHints(UIUtil.RENDERING_HINTS);
        if (translate) {
            g.translate(-visibleRect.x, -visibleRect.y);
        }
        coordinateMapper.setXMin(getAutoscaleXMin());
        coordinateMapper.setXMax(getAutoscaleXMax());
        coordinateMapper.setYMin(getAutoscaleYMin());
        coordinateMapper.setYMax(getAutoscaleYMax());
        boolean points = false;
        int size = metadataModel.getMetadataCount();
        // The loop stops at the first column with point style, since one is enough to widen the
        // gutter.
        for (int metadataIndex = 0; metadataIndex < size && !points; metadataIndex++) {
            Integer style = (Integer) metadataModel.get(metadataIndex).getProperty("Chart Style");
            if (style != null && MetadataUtil.STYLE_POINTS == style) {
                points = true;
            }
        }
        // The gutter is half a cell if any column uses points, otherwise 2, and is never below 6.
        // With points, a cell size of 20 gives 10 and a size of 8 gives 6; without points it is
        // always 6.
        float gutter = points ? (viewSizesAndPositions.getSize() / 2f) : 2;
        gutter = Math.max(6, gutter);
        if (isRowChart) {
            coordinateMapper.setLeftGutter(gutter);
            coordinateMapper.setRightGutter(gutter);
        } else {
            coordinateMapper.setTopGutter(gutter);
            coordinateMapper.setBottomGutter(gutter);
        }
        List<XYChartDataset> slicedList = new ArrayList<XYChartDataset>();
        // Only the cached path slices: start at leftOrTop and take rightOrBottom - leftOrTop
        // items, so 10 and 25 give 15 items from index 10. Without a range, every dataset is
        // painted whole.
        if (translate && leftOrTop != -1) {
            for (XYChartDataset d : chartDatasets) {
                slicedList.add(new SlicedXYChartDataset(d, leftOrTop, rightOrBottom - leftOrTop));
            }
        } else {
            slicedList = chartDatasets;
        }
        // The index axis spans the whole heat map size, and the value axis spans the given width
        // or height.
        int size1 = HeatMapPanel.getSize(viewSizesAndPositions);
        if (isRowChart) {
            coordinateMapper.setXYPixelScale(widthOrHeight, size1);
        } else {
            coordinateMapper.setXYPixelScale(size1, widthOrHeight);
        }
        // Relies on renderers and chartDatasets having been built together, one for one, in
        // createChartDatasets.
        for (int i = 0; i < slicedList.size(); i++) {
            ChartRenderer chartRenderer = renderers.get(i);
            chartRenderer.paint(slicedList.get(i), i, g, coordinateMapper);
        }
    }
}
