package org.tornenex.genee.chart.grid;

import com.google.common.base.Function;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideBorderLayout;
import com.jidesoft.swing.JideSplitPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.GENEEWindowNotifier;
import org.tornenex.genee.category.QualitativeColorSchemes;
import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.category.VectorVisualMapperEvent;
import org.tornenex.genee.category.VectorVisualMapperListener;
import org.tornenex.genee.chart.Axis;
import org.tornenex.genee.chart.ChartChangeEvent;
import org.tornenex.genee.chart.ChartChangeListener;
import org.tornenex.genee.chart.ChartPropertiesSupplier;
import org.tornenex.genee.chart.ChartRenderer;
import org.tornenex.genee.chart.ColorBy;
import org.tornenex.genee.chart.DefaultChartPropertiesSupplier;
import org.tornenex.genee.chart.GENEEChart;
import org.tornenex.genee.chart.ShapeBy;
import org.tornenex.genee.chart.SizeBy;
import org.tornenex.genee.gui.CartesianProductHeader;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.DrawableWrapper;
import org.tornenex.genee.gui.JideSplitPaneSynchronizer;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.grid.AttributesDragAndDropComponent;
import org.tornenex.genee.gui.grid.DropListPanel;
import org.tornenex.genee.heatmap.HeatMapToolBar;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;
import org.tornenex.genee.heatmap.SelectionEvent;
import org.tornenex.genee.heatmap.SelectionListener;
import org.tornenex.genee.heatmap.menu.CopyImageAction;
import org.tornenex.genee.heatmap.menu.SaveImageAction;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.OrientedVector;
import org.tornenex.genee.matrix.SlicedVector;
import org.tornenex.genee.matrix.TransformedDataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class ChartGrid implements GENEEWindowNotifier, Drawable, ChartChangeListener {
    /**
     * The <code>ChartGrid.ScalingMode</code> specifies how a
     * set of axis (e.g. the Y axis) of plots are scaled. For example, in
     * <code>INDIVIDUAL</code> mode, each plot in the set will have its axis
     * scaled individually without regard for the axis scale of the other
     * plots in the set. Whereas in <code>ROW</code>
     * mode, the axis of all plots in a row will have the
     * same scale as the axis with the largest range in that row.
     */
    public enum ScalingMode {
        /**
         * The <code>COLUMN</code> specifies
         * that all plots in a column will have the
         * same scale as the axis with the largest range in that column.
         */
        COLUMN,
        /**
         * The <code>CUSTOM</code> specifies
         * that all plots will have the same scale as the maximum/minimum value specified
         * by the user.
         */
        CUSTOM,
        /**
         * The <code>GLOBAL</code> mode specifies
         * that the axis of all plots have the same scale as the axis with the largest
         * range.
         */
        GLOBAL,
        /**
         * The <code>INDIVIDUAL</code> mode specifies
         * that each plot has its axis scaled individually.
         */
        INDIVIDUAL,
        /**
         * The <code>ROW</code> mode specifies
         * that all plots in a row will have the
         * same scale as the axis with the largest range in that row.
         */
        ROW;
    }
    public static final String BOXPLOT = "Boxplot";
    public static final String COLUMN_PROFILE = "Column Profile";
    public static final String COLUMN_XY_CHART = "Row XY Chart";
    public static final String CURVE_CHART = "Curve Chart";
    public static final String HISTOGRAM = "Histogram";
    public static final String ROW_PROFILE = "Row Profile";
    public static final String ROW_XY_CHART = "Column XY Chart";
    private static final String COLOR_DRAG_OWNER_NAME = "Color";
    private static final String SHAPE_DRAG_OWNER_NAME = "Shape";
    private static final String SIZE_DRAG_OWNER_NAME = "Size";
    private static final String X_AXIS_LABEL_DRAG_OWNER_NAME = "X Axis Label";

    public static void showChart(final String chartType) {
        showChart(new ChartGrid(chartType));
    }

    private static void showChart(final ChartGrid chartPlotter) {
        // The window opens at half the maximum width and 40% of the maximum height, for example
        // 960 × 432 for 1920 × 1080.
        GENEEWindow window = Application.createViewWindow("Plot", chartPlotter);
        // Set window size
        Dimension size = UIUtil.getMaximumWindowSize();
        final Container c = window.getContentPane();
        c.add(chartPlotter.getComponent());
        // Divider locations are in pixels, so they are recomputed whenever the content pane is
        // resized.
        window.getContentPane().addComponentListener(new ComponentListener() {
            @Override
            public void componentHidden(ComponentEvent e) {
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentResized(ComponentEvent e) {
                chartPlotter.updateDividerLocations();
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }
        });
        UIUtil.pack(window, (int) Math.round(size.width * 0.5), (int) Math.round(size.height * 0.4));
        window.setVisible(true);
    }

    /**
     * The animation is running.
     */
    private boolean animationRunning = false;
    /**
     * The component where attributes are dragged and dropped to group, label, color, size and shape the
     * charts.
     */
    private AttributesDragAndDropComponent attributesDragAndDropComponent;
    /**
     * The maximum y-value.
     */
    private float ceiling = Float.NaN;
    /**
     * Whether the chart currently being customized is a centroid chart.
     */
    private boolean centroidChart;
    /**
     * Height of each chart.
     */
    private int chartHeight = 400;
    /**
     * The grid of {@link GENEEChart charts}.
     */
    private GENEEChart[][] chartMatrix = new GENEEChart[0][0];
    private ChartMovieControlPanel chartMovieControlPanel;
    /**
     * The chart options panel which appears in the bottom left of the
     * {@link #attributesDragAndDropComponent}.
     */
    private ChartGridOptionsComponent chartOptionsPanel;
    /**
     * The panel that holds the chart panels.
     */
    private JPanel chartPanelsHolder;
    /**
     * Is the <code>chartMatrix</code> valid (matching the current grid)?
     */
    private boolean chartPanelsValid = true;
    /**
     * The scroll pane that contains the {@link #chartPanelsHolder}.
     */
    private JScrollPane chartScrollPane;
    private ChartTransition chartTransition;
    /**
     * The type of chart.
     */
    private String chartType;
    /**
     * Width of each chart.
     */
    private int chartWidth = 300;
    /**
     * Color by object.
     */
    private ColorBy colorBy;
    /**
     * The <code>colorByMarksPanel</code> is the Drop List Panel within the Marks
     * panel of this plot's Dockable Frame where color by markers may be dragged
     * and dropped.
     */
    private DropListPanel colorByMarksPanel;
    /**
     * A panel that is in the same horizontal location as the <code>
     * chartPanelsHolder</code>. This panel is rendered below the <code>
     * chartPanelsHolder</code> and contains the x-axis components.
     */
    private JPanel columnFooterPanel;
    /**
     * A panel that is in the same horizontal location as the <code>
     * chartPanelsHolder</code>. This panel is rendered above the <code>
     * chartPanelsHolder</code> and contains the column header.
     */
    private JPanel columnHeaderPanel;
    /**
     * The <code>SelectionListener</code> that listens for changes to the selected
     * columns of this plot's {@link Project}.
     */
    private SelectionListener columnSelectionListener;


    private ConvertToBoxplot convertToBoxplot = new ConvertToBoxplot();
    private ConvertToChart convertToChart;
    private ConvertToProfileChart convertToColumnProfileChart = new ConvertToProfileChart(false);

    /**
     * Converts the data to XY charts.
     */
    private ConvertToChart convertToColumnXY = new ConvertToXYChart(true);
    private ConvertToHistogramChart convertToHistogramChart = new ConvertToHistogramChart();
    /**
     * Converts the data to row profile charts.
     */
    private ConvertToProfileChart convertToRowProfileChart = new ConvertToProfileChart(true);
    /**
     * Converts the data to XY charts.
     */
    private ConvertToChart convertToRowXY = new ConvertToXYChart(false);
    /**
     * Custom maximum value of the axis range.
     */
    private float customXMax = Float.NaN;
    /**
     * Custom minimum value of the axis range.
     */
    private float customXMin = Float.NaN;
    /**
     * Custom maximum value of the axis range.
     */
    private float customYMax = Float.NaN;
    /**
     * Custom minimum value of the axis range.
     */
    private float customYMin = Float.NaN;

    /**
     * The grid of rows and columns of the heat map currently visually selected by the user. This grid may be split into
     * several row/column cells each with the same row and column labels
     * (in similar presentation to a pivot table).
     */
    private DatasetGrid2D datasetGrid2D;
    /**
     * Default color of the charts.
     */
    private Color defaultChartColor = QualitativeColorSchemes.getTenColor(0);
    /**
     * Split pane that holds the {@link #attributesDragAndDropComponent} and the {@link #mainChartComponent}.
     */
    private JideSplitPane dockableFramesAndChartSplitter;
    /**
     * Minimum y-value.
     */
    private float floor = Float.NaN;
    /**
     * Should the charts keep the {@link #chartWidth} and {@link #chartHeight} regardless of how big the parent window is?
     */
    private boolean forcePreferredSize;
    private JideSplitPane headerChartsFooterVerticalSplitPane;
    private JComponent horizontalSplitPane;
    /**
     * Are the values inverse log-transformed?
     */
    private boolean inverseLogScale;
    /**
     * The color, shape, and size legend {@link javax.swing.JPanel panels}.
     */
    private JComponent[] legends;
    /**
     * Are the y values log-transformed?
     */
    private boolean logScale;
    /**
     * The {@link JPanel} that contains the tool bar and the split pane with the headers, charts and axes.
     */
    private JPanel mainChartComponent;
    private String noDataMessage = "Select rows and columns in the heat map";
    /**
     * The {@link ProjectListener} that listens for changes to the {@link Project}.
     */
    private ProjectListener projectListener;
    private boolean robustZScoreTransform;
    private CartesianProductHeader rowCartesianProductHeader;
    /**
     * A panel that is in the same vertical position as the {@link #chartPanelsHolder}. This panel is rendered to the left of the {@link #chartPanelsHolder}
     * and contains the {@link #rowCartesianProductHeader} and the y-axes.
     */
    private JPanel rowHeaderPanel;

    private Class<?>[] rowsAndColumnsAcceptDropTypes;
    /**
     * The <code>SelectionListener</code> that listens for changes to the selected
     * rows of this plot's {@link Project}.
     */
    private SelectionListener rowSelectionListener;
    /**
     * Shape by object.
     */
    private ShapeBy shapeBy;
    /**
     * The <code>shapeByMarksPanel</code> is the Drop List Panel within the Marks
     * panel of this plot's Dockable Frame where shape by markers may be dragged
     * and dropped.
     */
    private DropListPanel shapeByMarksPanel;
    /**
     * Size by object.
     */
    private SizeBy sizeBy;
    /**
     * The <code>sizeByMarksPanel</code> is the Drop List Panel within the Marks
     * panel of this plot's Dockable Frame where size by markers may be dragged
     * and dropped.
     */
    private DropListPanel sizeByMarksPanel;
    /**
     * When a new row or column is selected in the heat map update the chart.
     */
    private boolean synchronizeChartWithSelection = true;
    /**
     * Whether the divider locations are updated on the next chart change.
     */
    private boolean updateDividerLocation = true;
    /**
     * Function used to update the chart when the user selects rows and columns in the heat map.
     */
    private Function<Void, UpdateSelection> updateSelectedDatasetFunction;
    /**
     * Use the mean when calculating the centroid.
     */
    private boolean useMeanForCentroid = true;
    /**
     * {@link VectorVisualMapperListener Listener} that is notified when the color and shape models
     * that convert data values to colors and shapes are changed.
     */
    private VectorVisualMapperListener vectorVisualMapperListener;
    /**
     * The x-axes, one per chart column.
     */
    private Axis[] xAxes;
    /**
     * The <code>xAxisLabelPanel</code> is the DropListPanel within the Controls
     * panel of this plot's Dockable Frames where the vector that contains the x axis labels may be dragged
     * and dropped.
     */
    private DropListPanel xAxisLabelPanel;
    /**
     * Is the x-axis visible?
     */
    private boolean xAxisVisible = true;
    /**
     * The maximum x-value scaling mode.
     */
    private ScalingMode xMaxScaling = ScalingMode.GLOBAL;
    /**
     * The minimum x-value scaling mode.
     */
    private ScalingMode xMinScaling = ScalingMode.GLOBAL;
    /**
     * The y-axes, one per chart row.
     */
    private Axis[] yAxes;
    /**
     * Is the y-axis visible?
     */
    private boolean yAxisVisible = true;
    /**
     * The maximum y-value scaling mode.
     */
    private ScalingMode yMaxScaling = ScalingMode.GLOBAL;
    /**
     * The minimum y-value scaling mode.
     */
    private ScalingMode yMinScaling = ScalingMode.GLOBAL;
    /**
     * Were the y values z-score transformed?
     */
    private boolean zScoreTransform;

    protected Dataset modelDataset;

    /**
     * The {@link Project} for this plot.
     */
    protected Project project;

    /**
     * Creates a chart grid of the given chart type.
     *
     */
    public ChartGrid(final String chartType) {
        this(chartType, AttributesDragAndDropComponent.ACCEPT_DROP_TYPES);
    }

    /**
     * Creates a chart grid of the given chart type whose row and column group by panels accept the given drop types.
     *
     */
    public ChartGrid(final String chartType, final Class<?>[] rowsAndColumnsAcceptDropTypes) {
        this.chartType = chartType;
        // The default selection source reads the project's selected model indices. project is
        // assigned further down, but this function is first applied from setChartType near the end
        // of the constructor, after that assignment.
        updateSelectedDatasetFunction = new Function<Void, UpdateSelection>() {
            @Override
            public UpdateSelection apply(Void v) {
                int[] selectedModelColumnIndices = project.getModelColumnIndices(true, false);
                int[] selectedModelRowIndices = project.getModelRowIndices(true, false);
                Dataset modelDataset = project.getOriginalDataset();
                return new UpdateSelection(modelDataset, selectedModelRowIndices, selectedModelColumnIndices);
            }
        };
        this.rowsAndColumnsAcceptDropTypes = rowsAndColumnsAcceptDropTypes;
        // Color, size and shape mappers see vectors sliced to the current selection. A highlighter
        // change only invalidates cached chart images and does not rebuild the charts.
        colorBy = new ColorBy() {
            @Override
            protected Vector getVectorInSelectedIndicesSpace(final OrientedVector vector) {
                return ChartGrid.this.getVectorInSelectedIndicesSpace(vector);
            }

            @Override
            protected VectorColorModel getVisualMapper(final boolean isRowVector) {
                return getColorModel(isRowVector);
            }

            @Override
            protected void notifyHighlighterChanged() {
                ChartGrid.this.repaintCharts();
            }
        };
        sizeBy = new SizeBy() {
            @Override
            protected Vector getVectorInSelectedIndicesSpace(final OrientedVector vector) {
                return ChartGrid.this.getVectorInSelectedIndicesSpace(vector);
            }

            @Override
            protected void notifyHighlighterChanged() {
                ChartGrid.this.repaintCharts();
            }
        };
        shapeBy = new ShapeBy() {
            @Override
            protected Vector getVectorInSelectedIndicesSpace(final OrientedVector vector) {
                return ChartGrid.this.getVectorInSelectedIndicesSpace(vector);
            }

            @Override
            protected void notifyHighlighterChanged() {
                ChartGrid.this.repaintCharts();
            }
        };
        chartTransition = new ChartTransition(this);

        // The holder never reports a maximum larger than its preferred size, so layouts do not
        // stretch it.
        chartPanelsHolder = new JPanel() {
            @Override
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        datasetGrid2D = new DatasetGrid2D();
        chartScrollPane = UIUtil.createNoBorderScrollPane(chartPanelsHolder);
        // The chart pane has no horizontal scroll bar of its own. The footer pane's bar, which
        // shares the same model, scrolls the charts, header and footer together.
        chartScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        columnHeaderPanel = new JPanel();
        columnFooterPanel = new JPanel();
        // Zero minimum sizes let the split panes shrink these panes fully.
        columnFooterPanel.setMinimumSize(new Dimension());

        headerChartsFooterVerticalSplitPane = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
        JScrollPane columnHeaderScrollPane = UIUtil.createNoBorderScrollPane(columnHeaderPanel);
        // Sharing the model keeps the column header scrolled in step with the charts.
        columnHeaderScrollPane.getHorizontalScrollBar().setModel(chartScrollPane.getHorizontalScrollBar().getModel());
        columnHeaderScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        columnHeaderScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        columnHeaderScrollPane.setMinimumSize(new Dimension());
        headerChartsFooterVerticalSplitPane.addPane(columnHeaderScrollPane);
        headerChartsFooterVerticalSplitPane.addPane(chartScrollPane);
        JScrollPane columnFooterScrollPane = UIUtil.createNoBorderScrollPane(columnFooterPanel);
        columnFooterScrollPane.getHorizontalScrollBar().setModel(chartScrollPane.getHorizontalScrollBar().getModel());
        columnFooterScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        columnFooterScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        columnFooterScrollPane.setMinimumSize(new Dimension());
        headerChartsFooterVerticalSplitPane.addPane(columnFooterScrollPane);

        rowHeaderPanel = new JPanel();
        rowHeaderPanel.setMinimumSize(new Dimension());
        JScrollPane rowHeaderScrollPane = UIUtil.createNoBorderScrollPane(rowHeaderPanel);
        JideSplitPane leftVerticalSplitPane = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
        // Three panes mirror the header, charts and footer on the right. Blank panels fill the
        // slots above and below the row header.
        leftVerticalSplitPane.addPane(new JPanel());
        rowHeaderScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        rowHeaderScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // Sharing the vertical model keeps the row header scrolled in step with the charts.
        rowHeaderScrollPane.getVerticalScrollBar().setModel(chartScrollPane.getVerticalScrollBar().getModel());
        rowHeaderScrollPane.setMinimumSize(new Dimension());
        leftVerticalSplitPane.addPane(rowHeaderScrollPane);
        leftVerticalSplitPane.addPane(new JPanel());
        leftVerticalSplitPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        horizontalSplitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        horizontalSplitPane.add(leftVerticalSplitPane);
        horizontalSplitPane.add(headerChartsFooterVerticalSplitPane, "vary");

        // Keeps the left pane's dividers at the same positions as the right pane's, so row headers
        // line up with the chart rows.
        new JideSplitPaneSynchronizer(headerChartsFooterVerticalSplitPane, leftVerticalSplitPane);

        // Initialize class variables
        project = Application.getProject();
        vectorVisualMapperListener = new VectorVisualMapperListener() {
            @Override
            public void mappingChanged(final VectorVisualMapperEvent e) {
                // A color or shape mapping change refreshes the drag-and-drop component's dataset
                // and updates the charts without a transition.
                attributesDragAndDropComponent.setDataset(project.getOriginalDataset());
                updateCharts(false);
            }
        };
        rowSelectionListener = new SelectionListener() {
            @Override
            public void valueChanged(SelectionEvent e) {
                // Selection changes are ignored while an animation runs or when syncing with the
                // heat map is turned off.
                if (synchronizeChartWithSelection && !animationRunning) {
                    updateSelectedDataset();
                }
            }
        };
        columnSelectionListener = new SelectionListener() {
            @Override
            public void valueChanged(SelectionEvent e) {
                if (synchronizeChartWithSelection && !animationRunning) {
                    updateSelectedDataset();
                }
            }
        };

        mainChartComponent = new JPanel(new JideBorderLayout());
        mainChartComponent.add(horizontalSplitPane);
        JToolBar toolBar = new JToolBar();
        toolBar.setBorderPainted(false);
        toolBar.setFloatable(false);
        SaveImageAction saveImageAction = new SaveImageAction();
        saveImageAction.setDrawable(this);
        saveImageAction.setJComponent(mainChartComponent);
        CopyImageAction copyImageAction = new CopyImageAction();
        copyImageAction.setDrawable(this);
        copyImageAction.setJComponent(mainChartComponent);
        toolBar.add(HeatMapToolBar.createButton(saveImageAction));
        toolBar.add(HeatMapToolBar.createButton(copyImageAction));
        chartMovieControlPanel = new ChartMovieControlPanel(this);
        mainChartComponent.add(toolBar, BorderLayout.NORTH);

        attributesDragAndDropComponent = new AttributesDragAndDropComponent(rowsAndColumnsAcceptDropTypes) {
            @Override
            protected void notifyGroupColumnsByChanged(String sourceOwnerName, String destOwnerName) {
                dropDropChanged(sourceOwnerName, destOwnerName);
            }

            @Override
            protected void notifyGroupRowsByChanged(String sourceOwnerName, String destOwnerName) {
                dropDropChanged(sourceOwnerName, destOwnerName);
            }
        };
        // Create the DropListPanel for the x axis labels
        xAxisLabelPanel = new DropListPanel(AttributesDragAndDropComponent.ACCEPT_DROP_TYPES, false, false, null, X_AXIS_LABEL_DRAG_OWNER_NAME) {
            @Override
            public void notifyChanged(String sourceOwnerName, String destOwnerName) {
                dropDropChanged(sourceOwnerName, destOwnerName);
            }
        };
        colorByMarksPanel = new DropListPanel(AttributesDragAndDropComponent.ACCEPT_DROP_TYPES, false, false, null, COLOR_DRAG_OWNER_NAME) {
            @Override
            public void notifyChanged(String sourceOwnerName, String destOwnerName) {
                dropDropChanged(sourceOwnerName, destOwnerName);
            }
        };
        sizeByMarksPanel = new DropListPanel(AttributesDragAndDropComponent.ACCEPT_DROP_TYPES, false, false, null, SIZE_DRAG_OWNER_NAME) {
            @Override
            public void notifyChanged(String sourceOwnerName, String destOwnerName) {
                dropDropChanged(sourceOwnerName, destOwnerName);
            }
        };
        shapeByMarksPanel = new DropListPanel(AttributesDragAndDropComponent.ACCEPT_DROP_TYPES, false, false, null, SHAPE_DRAG_OWNER_NAME) {
            @Override
            public void notifyChanged(String sourceOwnerName, String destOwnerName) {
                dropDropChanged(sourceOwnerName, destOwnerName);
            }
        };
        // The order of these panels matches the legends array below. Index 0 (the x-axis label
        // panel) has no legend, hence the null entries at index 0.
        attributesDragAndDropComponent.setAdditionalDropListPanels(new DropListPanel[] {xAxisLabelPanel, colorByMarksPanel, sizeByMarksPanel, shapeByMarksPanel});

        legends = new JComponent[] {null, colorBy.getLegend(), sizeBy.getLegend(), shapeBy.getLegend()};
        attributesDragAndDropComponent.setLegends(legends, new String[] {null, "Color Legend", "Size Legend", "Shape Legend"});
        projectListener = new ProjectListener() {
            @Override
            public void projectChanged(final ProjectEvent e) {
                attributesDragAndDropComponent.setDataset(project.getOriginalDataset());
            }
        };
        attributesDragAndDropComponent.setDataset(project.getOriginalDataset());
        chartOptionsPanel = new ChartGridOptionsComponent(this);
        JScrollPane chartOptionsScrollPane = UIUtil.createNoBorderScrollPane(chartOptionsPanel.getComponent());
        chartOptionsScrollPane.setMinimumSize(new Dimension());
        attributesDragAndDropComponent.setBottomLeftComponent(chartOptionsScrollPane, "Options");
        attributesDragAndDropComponent.buildUI();
        dockableFramesAndChartSplitter = new JideSplitPane();
        dockableFramesAndChartSplitter.addPane(attributesDragAndDropComponent.getComponent());
        dockableFramesAndChartSplitter.addPane(mainChartComponent);
        dockableFramesAndChartSplitter.setProportionalLayout(true);
        // The drag-and-drop component starts with 30% of the width.
        dockableFramesAndChartSplitter.setProportions(new double[] {0.3});
        headerChartsFooterVerticalSplitPane.setProportionalLayout(true);
        // The column header pane starts collapsed, and the charts end at 80% of the height.
        headerChartsFooterVerticalSplitPane.setProportions(new double[] {0, 0.8});
        leftVerticalSplitPane.setProportionalLayout(true);
        // The left pane starts with the same proportions, so its rows line up with the right side.
        leftVerticalSplitPane.setProportions(headerChartsFooterVerticalSplitPane.getProportions());
        ((JideSplitPane) horizontalSplitPane).setProportionalLayout(true);
        ((JideSplitPane) horizontalSplitPane).setProportions(new double[] {0.2});

        // Divider locations depend on real component sizes, so they are recomputed whenever the
        // splitter is added to or moved within a window.
        dockableFramesAndChartSplitter.addHierarchyListener(new HierarchyListener() {

            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                updateDividerLocations();
            }
        });

        // Selects the converter and runs the first updateSelectedDataset, which assigns
        // modelDataset. This must come before the profile-chart defaults below, which test
        // modelDataset.
        setChartType(chartType);
        chartOptionsPanel.setVisibility();

        // Profile charts start with a color by and an x-axis label attribute
        if (modelDataset != null) {
            if (chartType.equals(ROW_PROFILE)) {
                colorByMarksPanel.drop(VectorUtil.asOrientedVector(modelDataset.getRowMetadata().get(0), true), true);
                MetadataModel textMetadata = MetadataUtil.getTextColumns(modelDataset.getColumnMetadata());
                if (textMetadata.getMetadataCount() == 0) {
                    textMetadata = modelDataset.getColumnMetadata();
                }
                if (textMetadata.getMetadataCount() > 0) {
                    xAxisLabelPanel.drop(VectorUtil.asOrientedVector(textMetadata.get(0), false), true);
                }
            } else if (chartType.equals(COLUMN_PROFILE)) {
                colorByMarksPanel.drop(VectorUtil.asOrientedVector(modelDataset.getColumnMetadata().get(0), false), true);
                MetadataModel textMetadata = MetadataUtil.getTextColumns(modelDataset.getRowMetadata());
                if (textMetadata.getMetadataCount() == 0) {
                    textMetadata = modelDataset.getRowMetadata();
                }
                if (textMetadata.getMetadataCount() > 0) {
                    xAxisLabelPanel.drop(VectorUtil.asOrientedVector(textMetadata.get(0), true), true);
                }
            }
        }
    }

    /**
     * Each chart change refreshes the axes and headers, then recomputes the divider locations and
     * clears updateDividerLocation.
     */
    @Override
    public void chartChanged(ChartChangeEvent e) {
        refreshAxes();
        updateDividerLocation = true;
        if (updateDividerLocation) {
            updateDividerLocations();
            updateDividerLocation = false;
        }
    }

    /**
     * Creates a new grid with its own UI and drop panels. Only the selection sync flag, a copy of
     * the converter, the y scaling modes and the transform flags are carried over.
     */
    public ChartGrid copy() {
        ChartGrid chartGrid = new ChartGrid(chartType, rowsAndColumnsAcceptDropTypes);
        chartGrid.synchronizeChartWithSelection = synchronizeChartWithSelection;
        chartGrid.convertToChart = convertToChart.copy();
        chartGrid.yMaxScaling = yMaxScaling;
        chartGrid.yMinScaling = yMinScaling;
        chartGrid.zScoreTransform = zScoreTransform;
        chartGrid.robustZScoreTransform = robustZScoreTransform;
        chartGrid.logScale = logScale;
        return chartGrid;
    }

    /**
     * Draws the whole grid into g for image export, in this order: stacked visible legends, the
     * column header, the y-axes, a vertical separator, every chart cell, the row header, the
     * x-axes, and a horizontal separator. Every piece starts again from savedTransform, so
     * translations never accumulate. Requires at least one chart cell, because chartMatrix[0][0]
     * is read.
     */
    @Override
    public void draw(Graphics g, Rectangle clip) {
        Graphics2D g2 = (Graphics2D) g;
        AffineTransform savedTransform = g2.getTransform();
        int totalLegendHeight = 0;
        for (JComponent legend : legends) {
            if (legend != null && legend.isVisible()) {
                DrawableWrapper wrapper = new DrawableWrapper(legend);
                wrapper.draw(g2, new Rectangle(legend.getPreferredSize()));
                int height = legend.getPreferredSize().height;
                g2.translate(0, height);
                totalLegendHeight += height;
            }
        }
        g2.setTransform(savedTransform);
        int chartHeight;
        int chartWidth;
        // Cells use the configured chartWidth × chartHeight when a preferred size is set (grid
        // mode). Otherwise they use the single chart's current on-screen size.
        if (chartMatrix[0][0].isPreferredSizeSet()) {
            chartHeight = this.chartHeight;
            chartWidth = this.chartWidth;
        } else {
            chartHeight = chartMatrix[0][0].getHeight();
            chartWidth = chartMatrix[0][0].getWidth();
        }
        int totalWidthBeforeChart;
        int widthBeforeYAxis;
        totalWidthBeforeChart = rowHeaderPanel.getPreferredSize().width;
        widthBeforeYAxis = rowCartesianProductHeader.getPreferredSize().width;
        Color savedColumnHeaderPanelBackground = columnHeaderPanel.getBackground();
        Color savedRowHeaderPanelBackground = rowHeaderPanel.getBackground();

        // Header backgrounds are forced to white while drawing and restored at the end, so the
        // on-screen colors are left as they were.
        columnHeaderPanel.setBackground(Color.WHITE);
        rowHeaderPanel.setBackground(Color.WHITE);
        if (columnHeaderPanel.isVisible()) {
            g2.translate(totalWidthBeforeChart, totalLegendHeight);
            new DrawableWrapper(columnHeaderPanel, true).draw(g, new Rectangle(columnHeaderPanel.getPreferredSize()));
            g2.setTransform(savedTransform);
        }
        int ty;
        ty = columnHeaderPanel.getPreferredSize().height + totalLegendHeight;
        if (yAxisVisible) {
            int nrows = chartMatrix.length;
            int row;
            for (row = 0; row < nrows; row++) {
                g2.setTransform(savedTransform);
                g.translate(widthBeforeYAxis, chartHeight * row + ty);
                yAxes[row].draw(g, null);
            }
        }
        g2.setTransform(savedTransform);
        g2.setColor(Color.LIGHT_GRAY);
        java.awt.geom.Line2D.Float line = new Line2D.Float();
        line.setLine(totalWidthBeforeChart, ty, totalWidthBeforeChart, chartHeight * chartMatrix.length + ty);
        g2.draw(line);
        int nrows = chartMatrix.length;
        for (int row = 0; row < nrows; row++) {
            int ncols = chartMatrix[0].length;
            for (int col = 0; col < ncols; col++) {
                g2.setTransform(savedTransform);
                // Each cell is offset by its column and row within the chart area. For example,
                // with 300 × 400 cells, a 120 px row header and ty = 80, cell (row 2, col 1) is
                // drawn at (420, 880).
                g.translate(chartWidth * col + totalWidthBeforeChart, chartHeight * row + ty);
                chartMatrix[row][col].draw(g2, chartMatrix[row][col].getCoordinateMapper(), chartWidth, chartHeight);
            }
        }
        g2.setTransform(savedTransform);
        g2.translate(0, ty);
        new DrawableWrapper(rowCartesianProductHeader).draw(g2, null);
        if (xAxisVisible) {
            int ncols = chartMatrix[0].length;
            for (int col = 0; col < ncols; col++) {
                g2.setTransform(savedTransform);
                g.translate(chartWidth * col + totalWidthBeforeChart, chartHeight * chartMatrix.length + ty);
                xAxes[col].draw(g, null);
            }
        }
        g2.setTransform(savedTransform);
        g2.setColor(Color.LIGHT_GRAY);
        line.setLine(totalWidthBeforeChart, chartHeight * chartMatrix.length + ty, chartWidth * chartMatrix[0].length + totalWidthBeforeChart, chartHeight * chartMatrix.length + ty);
        g2.draw(line);
        int nrows1 = chartMatrix.length;
        for (int row = 0; row < nrows1; row++) {
            int ncols = chartMatrix[0].length;
            for (int col = 0; col < ncols; col++) {
                // After the export drawing, the live charts are revalidated and repainted.
                chartMatrix[row][col].revalidate();
                chartMatrix[row][col].repaint();
            }
        }
        columnHeaderPanel.setBackground(savedColumnHeaderPanelBackground);
        rowHeaderPanel.setBackground(savedRowHeaderPanelBackground);
    }

    /**
     * Gets the component where attributes are dragged and dropped.
     *
     * @return the component where attributes are dragged and dropped.
     */
    public AttributesDragAndDropComponent getAttributesDragAndDropComponent() {
        return attributesDragAndDropComponent;
    }

    /**
     * Gets the height of each chart.
     *
     * @return Gets the height of each chart.
     */
    public int getChartHeight() {
        return chartHeight;
    }

    public GENEEChart[][] getChartPanels() {
        return chartMatrix;
    }

    /**
     * Gets the width of each chart.
     *
     * @return Gets the width of each chart.
     */
    public int getChartWidth() {
        return chartWidth;
    }

    public OrientedVector getColorByVector() {
        return colorBy.getModelVector();
    }

    /**
     * Gets the color model that maps vector values to colors.
     *
     * @param isRowVector is the {@code Vector} a row vector?
     * @return the color model that maps vector values to colors.
     */
    public VectorColorModel getColorModel(final boolean isRowVector) {
        return isRowVector ? project.getRowColorModel() : project.getColumnColorModel();
    }

    /**
     * Gets the root component of this ChartGrid.
     *
     * @return The root component of this ChartGrid.
     */
    public Component getComponent() {
        return dockableFramesAndChartSplitter;
    }

    public ConvertToChart getConverter() {
        return convertToChart;
    }

    /**
     * The custom maximum y-value.
     *
     * @return The custom maximum y-value.
     */
    public float getCustomYMax() {
        return customYMax;
    }

    /**
     * The custom minimum y-value.
     *
     * @return The custom minimum y-value
     */
    public float getCustomYMin() {
        return customYMin;
    }

    public DatasetGrid2D getDatasetGrid2D() {
        return datasetGrid2D;
    }

    /**
     * Gets the default color of the charts.
     *
     * @return the default color of the charts.
     */
    public Color getDefaultChartColor() {
        return defaultChartColor;
    }

    /**
     * Gets the size needed to draw this ChartGrid.
     *
     * @return The size needed to draw this ChartGrid.
     */
    @Override
    public Dimension getDrawableSize() {
        // Returns the size that draw needs: the cell area, plus the row header width, the column
        // header height and the footer height (at least 2 px), plus the height of each visible
        // legend, and a 10 px right margin. The width is widened to the widest legend if that is
        // larger. For example, 2 × 3 cells of 300 × 400 give 900 × 800 before the headers are
        // added. Requires at least one chart cell.
        int chartHeight;
        int chartWidth;
        if (chartMatrix[0][0].isPreferredSizeSet()) {
            chartHeight = this.chartHeight;
            chartWidth = this.chartWidth;
        } else {
            chartHeight = chartMatrix[0][0].getHeight();
            chartWidth = chartMatrix[0][0].getWidth();
        }
        Dimension d = new Dimension(chartWidth * chartMatrix[0].length, chartHeight * chartMatrix.length);
        // Scales and axes are forced and refreshed before the header and footer preferred sizes
        // are read, so those sizes match what draw will paint.
        beforePrint();
        d.width += rowHeaderPanel.getPreferredSize().width;
        d.height += columnHeaderPanel.getPreferredSize().height;
        int footerHeight = Math.max(2, columnFooterPanel.getPreferredSize().height);
        d.height += footerHeight;
        for (JComponent legend : legends) {
            if (legend != null && legend.isVisible()) {
                int height = legend.getPreferredSize().height;
                d.height += height;
                d.width = Math.max(d.width, legend.getPreferredSize().width);
            }
        }
        d.width += 10;
        return d;
    }

    public Project getProject() {
        return project;
    }

    public ShapeBy getShapeBy() {
        return shapeBy;
    }

    public OrientedVector getShapeByVector() {
        return shapeBy.getModelVector();
    }

    public OrientedVector getSizeByVector() {
        return sizeBy.getModelVector();
    }

    public Map<Object, Float> getValueToSize() {
        return sizeBy.getValueToPercent();
    }

    public OrientedVector getXLabelBy() {
        List<Object> droppedData = xAxisLabelPanel.getDroppedData();
        for (Object obj : droppedData) {
            if (obj instanceof OrientedVector) {
                return (OrientedVector) obj;
            }
        }
        return null;
    }

    /**
     * Are the values inverse log-transformed?
     *
     * @return whether the values are inverse log-transformed.
     */
    public boolean isInverseLogScale() {
        return inverseLogScale;
    }

    /**
     * Remove all listeners that this class added.
     */
    @Override
    public void notifyHidden() {
        // Removes exactly the listeners that notifyShowing adds and disposes the drag-and-drop
        // component. The two methods must stay in step, or listeners pile up or remain attached.
        project.getRowSelectionModel().removeSelectionListener(rowSelectionListener);
        project.removeColumnSelectionListener(columnSelectionListener);
        project.removeProjectListener(projectListener);
        attributesDragAndDropComponent.dispose();
        project.getRowColorModel().removeVectorVisualMapperListener(vectorVisualMapperListener);
        project.getColumnColorModel().removeVectorVisualMapperListener(vectorVisualMapperListener);
        shapeBy.getVectorShapeModel().removeVectorVisualMapperListener(vectorVisualMapperListener);
    }

    /**
     * Listen for changes to the heat map selection and vector mappers (which determine how data is converted colors and shapes).
     */
    @Override
    public void notifyShowing() {
        project.getRowColorModel().addVectorVisualMapperListener(vectorVisualMapperListener);
        project.getColumnColorModel().addVectorVisualMapperListener(vectorVisualMapperListener);
        project.addProjectListener(projectListener);
        project.getRowSelectionModel().addSelectionListener(rowSelectionListener);
        project.addColumnSelectionListener(columnSelectionListener);
        shapeBy.getVectorShapeModel().addVectorVisualMapperListener(vectorVisualMapperListener);
    }

    /**
     * While the animation is running, selection changes in the heat map do not update the charts.
     *
     * @param animationRunning <code>true</code> if the animation is running
     * @see #synchronizeChartWithSelection
     */
    public void setAnimationRunning(boolean animationRunning) {
        this.animationRunning = animationRunning;
    }

    /**
     * Sets the height of each chart panel to <code>height</code>.
     *
     * @param height height of each chart panel.
     */
    public void setChartHeight(final int height) {
        chartHeight = height;
        // A single chart drops its preferred size so it fills the holder. Grid cells all take the
        // new fixed size. The y-axis layout is redone because its rows are sized in chartHeight
        // pixels.
        if (chartMatrix.length == 1 && chartMatrix[0].length == 1) {
            int nrows = chartMatrix.length;
            for (int row = 0; row < nrows; row++) {
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    chartMatrix[row][col].setPreferredSize(null);
                }
            }
        } else {
            int nrows = chartMatrix.length;
            for (int row = 0; row < nrows; row++) {
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    chartMatrix[row][col].setPreferredSize(new Dimension(chartWidth, chartHeight));
                }
            }
        }
        chartPanelsHolder.revalidate();
        chartPanelsHolder.repaint();
        layoutYAxis();
        rowHeaderPanel.revalidate();
        rowHeaderPanel.repaint();
        updateDividerLocations();
    }

    public void setChartOptionsVisible(boolean visible) {
        attributesDragAndDropComponent.setBottomLeftComponentVisible(visible);
    }

    /**
     * Set whether the chart panels are valid.
     *
     * @param b <code>true</code> if the chart panels are valid.
     */
    public void setChartPanelsValid(final boolean b) {
        chartPanelsValid = b;
    }

    /**
     * Set the type of the chart.
     *
     * @param chartType the type of the chart, one of the chart type constants except {@link #CURVE_CHART}
     */
    public void setChartType(String chartType) {
        // The previous converter is disposed before it is replaced. Any other type string,
        // including CURVE_CHART, throws IllegalArgumentException.
        if (convertToChart != null) {
            convertToChart.dispose();
        }
        this.chartType = chartType;
        if (chartType.equals(ROW_PROFILE)) {
            convertToChart = convertToRowProfileChart;
        } else if (chartType.equals(COLUMN_PROFILE)) {
            convertToChart = convertToColumnProfileChart;
        } else if (chartType.equals(HISTOGRAM)) {
            convertToChart = convertToHistogramChart;
        } else if (chartType.equals(BOXPLOT)) {
            convertToChart = convertToBoxplot;
        } else if (chartType.equals(COLUMN_XY_CHART)) {
            convertToChart = convertToColumnXY;
        } else if (chartType.equals(ROW_XY_CHART)) {
            convertToChart = convertToRowXY;
        } else {
            throw new IllegalArgumentException();
        }
        // A new chart type always forces the chart matrix to be rebuilt on the next update.
        chartPanelsValid = false;
        updateSelectedDataset();
    }

    /**
     * Sets the width of each chart panel to <code>width</code>.
     *
     * @param width width of each chart panel.
     */
    public void setChartWidth(int width) {
        chartWidth = width;
        // Same rule as setChartHeight. The x-axis layout is redone because its columns are sized
        // in chartWidth pixels.
        if (chartMatrix.length == 1 && chartMatrix[0].length == 1) {
            int nrows = chartMatrix.length;
            for (int row = 0; row < nrows; row++) {
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    chartMatrix[row][col].setPreferredSize(null);
                }
            }
        } else {
            int nrows = chartMatrix.length;
            for (int row = 0; row < nrows; row++) {
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    chartMatrix[row][col].setPreferredSize(new Dimension(chartWidth, chartHeight));
                }
            }
        }
        chartPanelsHolder.revalidate();
        chartPanelsHolder.repaint();
        layoutXAxis();
        columnHeaderPanel.revalidate();
        columnHeaderPanel.repaint();
        columnFooterPanel.revalidate();
        columnFooterPanel.repaint();
        updateDividerLocations();
    }

    public void setColorBy(OrientedVector vector) {
        colorByMarksPanel.drop(vector, true);
    }

    /**
     * Sets the default color of the charts.
     *
     * @param c the default color of the charts
     */
    public void setDefaultChartColor(final Color c) {
        defaultChartColor = c;
        int nrows = chartMatrix.length;
        for (int row = 0; row < nrows; row++) {
            int ncols = chartMatrix[0].length;
            for (int col = 0; col < ncols; col++) {
                // Assumes every chart renderer's supplier is a DefaultChartPropertiesSupplier, or
                // this cast throws.
                DefaultChartPropertiesSupplier chartPropertiesSupplier = (DefaultChartPropertiesSupplier) chartMatrix[row][col].getChartRenderer().getChartPropertiesSupplier();
                chartPropertiesSupplier.setDefaultColor(defaultChartColor);
            }
        }
        updateCharts(false);
    }

    public void setForcePreferredSize(boolean forcePreferredSize) {
        this.forcePreferredSize = forcePreferredSize;
    }

    /**
     * Sets whether the values are inverse log-transformed.
     *
     * @param inverseLogScale are the values inverse log-transformed?
     */
    public void setInverseLogScale(final boolean inverseLogScale) {
        this.inverseLogScale = inverseLogScale;
    }

    /**
     * Sets whether the values of all vectors are log-transformed.
     *
     * @param logScale are the values of all vectors log-transformed?
     */
    public void setLogScale(final boolean logScale) {
        this.logScale = logScale;
    }

    public void setNoDataMessage(String noDataMessage) {
        this.noDataMessage = noDataMessage;
    }

    public void setProperties(GENEEChart chartPanel, ChartRenderer renderer) {
        ChartPropertiesSupplier supplier = renderer.getChartPropertiesSupplier();
        supplier.setDefaultColor(defaultChartColor);
        supplier.setColorByChartHighlighter(colorBy.getHighlighter());
        supplier.setSizeByChartHighlighter(sizeBy.getHighlighter());
        supplier.setShapeByChartHighlighter(shapeBy.getHighlighter());
        int width;
        int height;
        // Same sizing rule as the cell sizes in updateCharts. A lone chart is initialized with the
        // holder's current size instead of chartWidth × chartHeight.
        boolean isMatrix = forcePreferredSize || datasetGrid2D.getRowCount() > 1 || datasetGrid2D.getColumnCount() > 1;
        if (isMatrix) {
            width = chartWidth;
            height = chartHeight;
        } else {
            width = chartPanelsHolder.getWidth();
            height = chartPanelsHolder.getHeight();
        }
        renderer.getChartPropertiesSupplier().init(chartPanel.getSelectionModel(), width, height);
    }

    public void setRobustZScoreTransform(boolean robustZScoreTransform) {
        this.robustZScoreTransform = robustZScoreTransform;
    }

    public void setShapeBy(OrientedVector vector) {
        shapeByMarksPanel.drop(vector, true);
    }

    public void setSynchronizeChartWithSelection(boolean synchronizeChartWithSelection) {
        this.synchronizeChartWithSelection = synchronizeChartWithSelection;
    }

    /**
     * Requests that the divider locations are updated on the next chart change.
     *
     */
    public void setUpdateDividerLocation(final boolean b) {
        updateDividerLocation = true;
    }

    public void setUpdateSelectedDatasetFunction(Function<Void, UpdateSelection> updateSelectedDatasetFunction) {
        this.updateSelectedDatasetFunction = updateSelectedDatasetFunction;
    }

    /**
     * Sets the labels for the x-axis.
     *
     * @param vector a vector whose values will be used to label the tick marks on the x-axis.
     */
    public void setXAxisLabelBy(final OrientedVector vector) {
        xAxisLabelPanel.drop(vector, true);
    }

    /**
     * Set whether to z-score transform the values before plotting.
     *
     * @param zScoreTransform <code>true</code> if we want to z-score transform the values.
     */
    public void setZScoreTransform(final boolean zScoreTransform) {
        this.zScoreTransform = zScoreTransform;
    }

    /**
     * Redraws with the last dataset and selection.
     */
    public void updateCharts(boolean transition) {
        updateCharts(modelDataset, datasetGrid2D.getSelectedModelRowIndices(), datasetGrid2D.getSelectedModelColumnIndices(), true, transition);
    }

    /**
     * Update this plot's charts for the given dataset and selection.
     *
     * @param modelDataset the dataset to plot.
     * @param selectedModelRowIndices the selected model row indices.
     * @param selectedModelColumnIndices the selected model column indices.
     * @param repaint unused.
     * @param transition should we transition from the old to the new chart?
     */
    public void updateCharts(final Dataset modelDataset, final int[] selectedModelRowIndices, final int[] selectedModelColumnIndices, final boolean repaint, boolean transition) {
        this.modelDataset = modelDataset;
        datasetGrid2D.setSelectedModelIndices(selectedModelRowIndices, selectedModelColumnIndices);
        // Create the datasetGrid based on the attributes dropped to group rows and columns
        updateGroupBy();
        chartOptionsPanel.setVisibility(datasetGrid2D.getRowCount(), datasetGrid2D.getColumnCount());
        // The first call arrives with chartPanelsValid false, because setChartType clears it. The
        // || therefore stops before chartMatrix[0] is read, and the initial zero-row matrix is
        // replaced first. The grid is also rebuilt whenever the group-by row or column count no
        // longer matches the current matrix.
        if (!chartPanelsValid || datasetGrid2D.getRowCount() != chartMatrix.length || datasetGrid2D.getColumnCount() != chartMatrix[0].length) {
            int nrows = chartMatrix.length;
            for (int row = 0; row < nrows; row++) {
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    // Old charts stop notifying this grid before they are discarded. Otherwise
                    // chartChanged would still fire for charts no longer shown.
                    chartMatrix[row][col].removeChartChangeListener(this);
                }
            }
            // A rebuilt grid never animates. A transition only runs when the existing cells are
            // reused.
            transition = false;
            chartPanelsValid = true;
            chartMatrix = new GENEEChart[datasetGrid2D.getRowCount()][datasetGrid2D.getColumnCount()];
            int nrows1 = chartMatrix.length;
            for (int row = 0; row < nrows1; row++) {
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    chartMatrix[row][col] = new GENEEChart();
                }
            }
            xAxes = new Axis[datasetGrid2D.getColumnCount()];
            int ncols = chartMatrix[0].length;
            for (int col = 0; col < ncols; col++) {
                // Each x-axis follows the coordinate mapper of the top chart in its column. Each
                // y-axis follows the first chart in its row.
                xAxes[col] = new Axis(true, chartMatrix[0][col].getCoordinateMapper());
            }
            yAxes = new Axis[datasetGrid2D.getRowCount()];
            int nrows2 = chartMatrix.length;
            for (int row = 0; row < nrows2; row++) {
                yAxes[row] = new Axis(false, chartMatrix[row][0].getCoordinateMapper());
            }
            int nrows3 = chartMatrix.length;
            for (int row = 0; row < nrows3; row++) {
                int ncols1 = chartMatrix[0].length;
                for (int col = 0; col < ncols1; col++) {
                    chartMatrix[row][col].addChartChangeListener(this);
                }
            }
            layoutChartPanelsHolderAndAxes(datasetGrid2D.getRowCount(), datasetGrid2D.getColumnCount());
            setXAxisVisible(xAxisVisible);
            setYAxisVisible(yAxisVisible);
        }
        // The snapshot must be taken before the charts are customized below, or it would capture
        // the new state.
        if (transition) {
            // creates an image of the current chart areas that start to fade out
            chartTransition.saveTransitionFrom();
        }
        // Size, color and shape vectors are updated before the converter's init and customize
        // steps, so the charts pick up the current highlighters.
        updateSizeBy();
        updateColorBy();
        updateShapeBy();
        convertToChart.init(this);
        int nrows = chartMatrix.length;
        for (int row = 0; row < nrows; row++) {
            int ncols = chartMatrix[0].length;
            for (int col = 0; col < ncols; col++) {
                Dimension size = new Dimension(chartWidth, chartHeight);
                // Cells get a fixed chartWidth × chartHeight when forced or when the grid has more
                // than one cell. A lone chart has no preferred or maximum size and a 200 × 200
                // minimum, so it fills the holder.
                boolean isMatrix = forcePreferredSize || nrows > 1 || ncols > 1;
                chartMatrix[row][col].setPreferredSize(isMatrix ? size : null);
                chartMatrix[row][col].setMaximumSize(isMatrix ? size : null);
                chartMatrix[row][col].setMinimumSize(isMatrix ? size : new Dimension(200, 200));
                chartMatrix[row][col].setNoDataMessage(noDataMessage);
            }
        }
        Dataset dataset = getDataset();
        int nrows1 = chartMatrix.length;
        for (int row = 0; row < nrows1; row++) {
            int ncols = chartMatrix[0].length;
            for (int col = 0; col < ncols; col++) {
                // centroidChart is reset before each cell. It is read through isCentroidChart and
                // written through setCentroidChart.
                centroidChart = false;
                convertToChart.customize(chartMatrix[row][col], dataset, datasetGrid2D.getRowIndices(row, col), datasetGrid2D.getColumnIndices(row, col), row, col);
            }
        }
        // Customize the label markers on the axis
        int ncols = chartMatrix[0].length;
        for (int col = 0; col < ncols; col++) {
            convertToChart.customizeXAxis(xAxes[col], chartMatrix, col);
        }
        if (yAxes != null) {
            int nrows2 = chartMatrix.length;
            for (int row = 0; row < nrows2; row++) {
                if (yAxes[row] != null) {
                    yAxes[row].setIntegerTicks(false);
                    convertToChart.customizeYAxis(yAxes[row], chartMatrix, row);
                }
            }
        }
        sizeBy.updateLegend();
        colorBy.updateLegend();
        shapeBy.updateLegend();
        // Without a transition, the scaling modes are applied now. With one, all four custom
        // limits are reset to NaN on every chart.
        if (!transition) {
            setXAxisScale();
            setYAxisScale();
        } else {
            int nrows2 = chartMatrix.length;
            for (int row = 0; row < nrows2; row++) {
                int ncols1 = chartMatrix[0].length;
                for (int col = 0; col < ncols1; col++) {
                    chartMatrix[row][col].setCustomYMin(Float.NaN);
                    chartMatrix[row][col].setCustomYMax(Float.NaN);
                    chartMatrix[row][col].setCustomXMin(Float.NaN);
                    chartMatrix[row][col].setCustomXMax(Float.NaN);
                }
            }
        }
        if (transition) {
            // runs the transition from the saved image to the new charts
            chartTransition.transition();
        }
        rowHeaderPanel.revalidate();
        columnHeaderPanel.revalidate();
        columnFooterPanel.revalidate();
        mainChartComponent.revalidate();
        mainChartComponent.repaint();
        // if no transition was done:
        if (!transition) {
            // Cached chart images are invalidated only when no transition ran.
            repaintCharts();
        }
        // Marks the dividers for recomputation on the next chart change.
        updateDividerLocation = true;
    }

    /**
     * Returns modelDataset unchanged unless some transform, ceiling or floor option is on. The
     * ceiling and floor are passed only when their option is enabled, otherwise NaN.
     */
    protected Dataset getDataset() {
        Dataset dataset = modelDataset;
        if (logScale || zScoreTransform || robustZScoreTransform || chartOptionsPanel.isCeiling() || chartOptionsPanel.isFloor() || inverseLogScale) {
            dataset = new TransformedDataset(dataset, logScale, zScoreTransform, robustZScoreTransform, chartOptionsPanel.isCeiling() ? ceiling : Float.NaN, chartOptionsPanel.isFloor() ? floor : Float.NaN, inverseLogScale);
        }
        return dataset;
    }

    /**
     * Turns the dropped group-by vectors into value suppliers restricted to the current selection
     * of their own orientation. Each dropped object is cast to OrientedVector. Null entries are
     * skipped with a message on standard error.
     */
    protected BasicVectorDatasetValuesSupplier[] getGroupByArray(List<Object> droppedDataList) {
        List<BasicVectorDatasetValuesSupplier> groupBy = new ArrayList<BasicVectorDatasetValuesSupplier>();
        for (Object obj : droppedDataList) {
            OrientedVector vector = (OrientedVector) obj;
            if (vector != null) {
                SlicedVector selectedVector = new SlicedVector(vector, vector.isRowVector() ? datasetGrid2D.getSelectedModelRowIndices() : datasetGrid2D.getSelectedModelColumnIndices());
                BasicVectorDatasetValuesSupplier supplier = new BasicVectorDatasetValuesSupplier(selectedVector, vector.isRowVector());
                groupBy.add(supplier);
            } else {
                System.err.println("Null vector");
            }
        }
        return groupBy.toArray(new BasicVectorDatasetValuesSupplier[0]);
    }

    /**
     * Minimum first, then maximum. The isMin flag decides the direction of the fold.
     */
    protected void setXAxisScale() {
        setScale(new XMinChartScaleSupplier(), xMinScaling, customXMin, true);
        setScale(new XMaxChartScaleSupplier(), xMaxScaling, customXMax, false);
    }

    protected void updateGroupBy() {
        BasicVectorDatasetValuesSupplier[] rows = getGroupByArray(attributesDragAndDropComponent.getDroppedGroupRowsByData());
        BasicVectorDatasetValuesSupplier[] columns = getGroupByArray(attributesDragAndDropComponent.getDroppedGroupColumnsByData());
        datasetGrid2D.setGroupBy(rows, columns);
    }

    protected void updateSelectedDataset() {
        updateSelectedDataset(false);
    }

    /**
     * Plot the data in the Heat Map's selected columns and rows.
     *
     * @param transition should we transition from the old to the new chart?
     */
    protected void updateSelectedDataset(boolean transition) {
        // The supplier may be replaced through setUpdateSelectedDatasetFunction. Its input type is
        // Void, hence null.
        UpdateSelection update = updateSelectedDatasetFunction.apply(null);
        modelDataset = update.modelDataset;
        updateCharts(modelDataset, update.selectedModelRowIndices, update.selectedModelColumnIndices, true, transition);
    }

    /**
     * Get the maximum y-value.
     */
    float getCeiling() {
        return ceiling;
    }

    ChartMovieControlPanel getChartMovieControlPanel() {
        return chartMovieControlPanel;
    }

    String getChartType() {
        return chartType;
    }

    /**
     * Get the minimum y-value.
     */
    float getFloor() {
        return floor;
    }

    /**
     * Get the maximum y-value scaling mode.
     */
    ScalingMode getyMaxScaling() {
        return yMaxScaling;
    }

    /**
     * Get the minimum y-value scaling mode.
     */
    ScalingMode getyMinScaling() {
        return yMinScaling;
    }

    boolean isCentroidChart() {
        return centroidChart;
    }

    /**
     * Get the <code>chartPanelsValid</code> boolean variable.
     *
     * @return <code>true</code> if our chart panels are valid.
     */
    boolean isChartPanelsValid() {
        return chartPanelsValid;
    }

    /**
     * Returns whether the values are log-transformed.
     *
     * @return whether the values are log-transformed.
     */
    boolean isLogScale() {
        return logScale;
    }

    boolean isRobustZScoreTransform() {
        return robustZScoreTransform;
    }

    /**
     * Should we update the chart when a new row or column is selected?
     */
    boolean isSynchronizeChartWithSelection() {
        return synchronizeChartWithSelection;
    }

    boolean isUseMeanForCentroid() {
        return useMeanForCentroid;
    }

    boolean iszScoreTransform() {
        return zScoreTransform;
    }

    /**
     * Invalidates the cached image of every chart.
     */
    void repaintCharts() {
        int nrows = chartMatrix.length;
        for (int row = 0; row < nrows; row++) {
            int ncols = chartMatrix[0].length;
            for (int col = 0; col < ncols; col++) {
                chartMatrix[row][col].invalidateImage();
            }
        }
    }

    void setCeiling(final float ceiling) {
        this.ceiling = ceiling;
    }

    void setCentroidChart(final boolean centroidChart) {
        this.centroidChart = centroidChart;
    }

    /**
     * Set the custom maximum y-value.
     *
     */
    void setCustomYMax(final float customYMax) {
        this.customYMax = customYMax;
    }

    /**
     * Set the custom minimum y-value.
     *
     */
    void setCustomYMin(final float customYMin) {
        this.customYMin = customYMin;
    }

    void setFloor(float floor) {
        this.floor = floor;
    }

    void setUseMeanForCentroid(final boolean useMeanForCentroid) {
        this.useMeanForCentroid = useMeanForCentroid;
    }

    /**
     * Set whether to display the x-axis.
     *
     * @param visible whether to display the x-axis.
     */
    void setXAxisVisible(final boolean visible) {
        // The x-axis shows only if both requested and allowed by the current converter.
        xAxisVisible = visible && convertToChart.isXAxisVisible();
        for (Axis axis : xAxes) {
            axis.setVisible(xAxisVisible);
        }
    }

    void setYAxisScale() {
        setScale(new YMinChartScaleSupplier(), yMinScaling, customYMin, true);
        setScale(new YMaxChartScaleSupplier(), yMaxScaling, customYMax, false);
    }

    /**
     * Sets whether to display the y-axis.
     *
     * @param visible whether to display the y-axis.
     */
    void setYAxisVisible(final boolean visible) {
        yAxisVisible = visible;
        for (Axis axis : yAxes) {
            axis.setVisible(yAxisVisible);
        }
    }

    void setYMaxScalingMode(final ScalingMode yMaxScaling) {
        this.yMaxScaling = yMaxScaling;
    }

    /**
     * Set the minimum y-value scaling mode.
     *
     * @param yMinScaling the minimum y-value scaling mode
     */
    void setyMinScaling(final ScalingMode yMinScaling) {
        this.yMinScaling = yMinScaling;
    }

    void setzScoreTransform(final boolean zScoreTransform) {
        this.zScoreTransform = zScoreTransform;
    }

    /**
     * Forces every chart to compute its scale, then refreshes and revalidates the visible axes so
     * their ticks and sizes follow those scales.
     */
    private void beforePrint() {
        int nrows = chartMatrix.length;
        for (int row = 0; row < nrows; row++) {
            int ncols = chartMatrix[0].length;
            for (int col = 0; col < ncols; col++) {
                chartMatrix[row][col].forceScale();
            }
        }
        if (xAxisVisible) {
            for (Axis axis : xAxes) {
                axis.refresh();
                axis.revalidate();
            }
        }
        if (yAxisVisible) {
            for (Axis axis : yAxes) {
                axis.refresh();
                axis.revalidate();
            }
        }
    }

    /**
     * Marks the chart panels as invalid and updates the charts.
     */
    private void dropDropChanged(final String source, final String dest) {
        // Any drop can change the grouping, so the grid is rebuilt with the current dataset and
        // selection and without a transition.
        chartPanelsValid = false;
        updateCharts(modelDataset, datasetGrid2D.getSelectedModelRowIndices(), datasetGrid2D.getSelectedModelColumnIndices(), true, false);
    }

    /**
     * Restricts v to the selected rows or columns matching its orientation, so its values line up
     * with the plotted points. null stays null.
     */
    private Vector getVectorInSelectedIndicesSpace(final OrientedVector v) {
        if (v != null) {
            boolean isRow = v.isRowVector();
            return new SlicedVector(v, isRow ? datasetGrid2D.getSelectedModelRowIndices() : datasetGrid2D.getSelectedModelColumnIndices());
        } else {
            return null;
        }
    }

    /**
     * Clears and rebuilds the chart, header and footer panels for a rows × columns grid. A single
     * chart uses BorderLayout so it fills the holder. A grid uses a FormLayout with one
     * preferred-size spec per row and column, and FormLayout positions start at 1.
     */
    private void layoutChartPanelsHolderAndAxes(int rows, int columns) {
        chartPanelsHolder.removeAll();
        columnHeaderPanel.removeAll();
        columnFooterPanel.removeAll();
        CellConstraints cc = new CellConstraints();
        if (rows == 1 && columns == 1) {
            chartPanelsHolder.setLayout(new BorderLayout());
            chartPanelsHolder.add(chartMatrix[0][0]);
        } else {
            FormLayout fl = new FormLayout(UIUtil.rep("p:none", columns, ", "), UIUtil.rep("p:none", rows, ", "));
            chartPanelsHolder.setLayout(fl);
            for (int row = 0, nrows = chartMatrix.length, y = 1; row < nrows; row++, y++) {
                for (int col = 0, x = 1, ncols = chartMatrix[0].length; col < ncols; col++, x++) {
                    chartPanelsHolder.add(chartMatrix[row][col], cc.xy(x, y));
                }
            }
        }
        layoutXAxis();
        layoutYAxis();
    }

    private void layoutXAxis() {
        CellConstraints cc = new CellConstraints();
        int ncols = chartMatrix[0].length;
        columnHeaderPanel.removeAll();
        columnFooterPanel.removeAll();
        // A single column lets the header and axis grow with the window. Several columns use fixed
        // columns of chartWidth px (for example "300px:none") so they line up with the fixed-size
        // cells.
        columnHeaderPanel.setLayout(new FormLayout(UIUtil.rep(ncols == 1 ? "p:g" : chartWidth + "px:none", ncols, ", "), "bottom:p:none"));
        columnFooterPanel.setLayout(new FormLayout(UIUtil.rep(ncols == 1 ? "fill:p:g" : chartWidth + "px:none", ncols, ", "), "top:p:none"));
        CartesianProductHeader header = new CartesianProductHeader(datasetGrid2D, true);
        if (ncols > 1) {
            header.setGridSize(chartWidth);
            header.layoutLabels();
        }
        // The column group header spans every column. The x-axes sit one per footer column, and
        // FormLayout cells are 1-based.
        columnHeaderPanel.add(header, cc.xyw(1, 1, ncols));
        for (int col = 0, x = 1; col < ncols; col++, x++) {
            columnFooterPanel.add(xAxes[col], cc.xy(x, 1));
        }
    }

    private void layoutYAxis() {
        rowHeaderPanel.removeAll();
        CellConstraints cc = new CellConstraints();
        int nrows = chartMatrix.length;
        // Two columns: the row group header, then the y-axes. Rows are chartHeight px each in a
        // grid. A single row grows and aligns to the top.
        rowHeaderPanel.setLayout(new FormLayout("r:p:g, r:p:g", UIUtil.rep(nrows == 1 ? "top:p:g" : chartHeight + "px:none", nrows, ", ")));
        rowCartesianProductHeader = new CartesianProductHeader(datasetGrid2D, false);
        if (nrows > 1) {
            rowCartesianProductHeader.setGridSize(chartHeight);
            rowCartesianProductHeader.layoutLabels();
        }
        // The row group header spans every row, and each y-axis takes its own row.
        rowHeaderPanel.add(rowCartesianProductHeader, cc.xywh(1, 1, 1, nrows));
        for (int row = 0; row < nrows; row++) {
            rowHeaderPanel.add(yAxes[row], cc.xy(2, row + 1));
        }
    }

    /**
     * Refreshes every axis, then revalidates the header panels so their sizes follow the new
     * ticks.
     */
    private void refreshAxes() {
        for (Axis axis : xAxes) {
            axis.refresh();
            axis.revalidate();
            axis.repaint();
        }
        for (Axis axis : yAxes) {
            axis.refresh();
            axis.revalidate();
            axis.repaint();
        }
        rowHeaderPanel.revalidate();
        rowHeaderPanel.repaint();
        columnHeaderPanel.revalidate();
        columnHeaderPanel.repaint();
    }

    /**
     * Applies one end (min or max) of one axis to every chart according to the scaling mode.
     * GLOBAL, ROW and COLUMN fold the autoscaled values reported by the charts and skip NaN. For
     * example, row maxima of 3, NaN and 7 give 7 for every chart in that row. If every chart in a
     * group reports NaN, the starting sentinel (±Float.MAX_VALUE) is what gets set. CUSTOM writes
     * customValue as is, which may be NaN. INDIVIDUAL writes NaN so each chart keeps its own
     * autoscale.
     */
    private void setScale(ChartScaleSupplier supplier, ScalingMode scalingMode, float customValue, boolean isMin) {
        if (scalingMode == ScalingMode.CUSTOM) {
            int nrows = chartMatrix.length;
            for (int row = 0; row < nrows; row++) {
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    GENEEChart chartPanel = chartMatrix[row][col];
                    supplier.set(chartPanel, customValue);
                }
            }
        } else if (scalingMode == ScalingMode.GLOBAL) {
            // Start at the opposite extreme so the first non-NaN value always replaces it. A
            // minimum starts at Float.MAX_VALUE and a maximum at -Float.MAX_VALUE.
            float minOrMax = isMin ? Float.MAX_VALUE : -Float.MAX_VALUE;
            int nrows = chartMatrix.length;
            for (int row = 0; row < nrows; row++) {
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    GENEEChart chartPanel = chartMatrix[row][col];
                    float value = supplier.get(chartPanel);
                    if (!Float.isNaN(value)) {
                        if (isMin) {
                            minOrMax = (value < minOrMax) ? value : minOrMax;
                        } else {
                            minOrMax = (value > minOrMax) ? value : minOrMax;
                        }
                    }
                }
            }
            int nrows1 = chartMatrix.length;
            for (int row = 0; row < nrows1; row++) {
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    GENEEChart chartPanel = chartMatrix[row][col];
                    supplier.set(chartPanel, minOrMax);
                }
            }
        } else if (scalingMode == ScalingMode.ROW) {
            int nrows = chartMatrix.length;
            for (int row = 0; row < nrows; row++) {
                float rowMinOrMax = isMin ? Float.MAX_VALUE : -Float.MAX_VALUE;
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    GENEEChart chartPanel = chartMatrix[row][col];
                    float value = supplier.get(chartPanel);
                    if (!Float.isNaN(value)) {
                        if (isMin) {
                            rowMinOrMax = (value < rowMinOrMax) ? value : rowMinOrMax;
                        } else {
                            rowMinOrMax = (value > rowMinOrMax) ? value : rowMinOrMax;
                        }
                    }
                }
                int ncols1 = chartMatrix[0].length;
                for (int col = 0; col < ncols1; col++) {
                    GENEEChart chartPanel = chartMatrix[row][col];
                    supplier.set(chartPanel, rowMinOrMax);
                }
            }
        } else if (scalingMode == ScalingMode.COLUMN) {
            int ncols = chartMatrix[0].length;
            for (int col = 0; col < ncols; col++) {
                float minOrMax = isMin ? Float.MAX_VALUE : -Float.MAX_VALUE;
                int nrows = chartMatrix.length;
                for (int row = 0; row < nrows; row++) {
                    GENEEChart chartPanel = chartMatrix[row][col];
                    float value = supplier.get(chartPanel);
                    if (!Float.isNaN(value)) {
                        if (isMin) {
                            minOrMax = (value < minOrMax) ? value : minOrMax;
                        } else {
                            minOrMax = (value > minOrMax) ? value : minOrMax;
                        }
                    }
                }
                int nrows1 = chartMatrix.length;
                for (int row = 0; row < nrows1; row++) {
                    GENEEChart chartPanel = chartMatrix[row][col];
                    supplier.set(chartPanel, minOrMax);
                }
            }
        } else if (scalingMode == ScalingMode.INDIVIDUAL) {
            int nrows = chartMatrix.length;
            for (int row = 0; row < nrows; row++) {
                int ncols = chartMatrix[0].length;
                for (int col = 0; col < ncols; col++) {
                    GENEEChart chartPanel = chartMatrix[row][col];
                    supplier.set(chartPanel, Float.NaN);
                }
            }
        } else {
            throw new IllegalArgumentException(); // should never occur
        }
    }

    /**
     * Update the way points are colored.
     */
    private void updateColorBy() {
        // A color mapping is used only when exactly one vector is dropped. Any other count sets
        // null.
        List<Object> droppedData = colorByMarksPanel.getDroppedData();
        OrientedVector v = null;
        if (droppedData.size() == 1) {
            v = (OrientedVector) droppedData.get(0);
        }
        colorBy.setVector(v);
    }

    /**
     * Updates the divider locations of the header/charts/footer split pane and the
     * horizontal split pane.
     */
    private void updateDividerLocations() {
        // Header and footer heights are capped at 200 px each. With a single chart, the chart area
        // takes everything except the header, the footer and 20 px. For example, a 600 px pane
        // with a 30 px header and 40 px footer gives 510. With a grid, the divider goes below the
        // preferred height of all charts and is clamped so the footer plus 20 px stays visible.
        // For example, 30 + 800 + 5 = 835 is clamped to 600 - 40 - 20 = 540.
        int columnHeaderPanelHeight = Math.min(200, columnHeaderPanel.getPreferredSize().height);
        int columnFooterPanelHeight = Math.min(200, columnFooterPanel.getPreferredSize().height);
        int middle = chartPanelsHolder.getPreferredSize().height;
        int totalHeight = headerChartsFooterVerticalSplitPane.getHeight();
        int dividerSize = headerChartsFooterVerticalSplitPane.getDividerSize();
        int dividerLocation;
        if (chartMatrix.length <= 1 && chartMatrix[0].length <= 1) {
            dividerLocation = totalHeight - columnHeaderPanelHeight - columnFooterPanelHeight - 20;
        } else {
            dividerLocation = columnHeaderPanelHeight + middle + dividerSize;
            if (dividerLocation >= totalHeight - columnFooterPanelHeight - 20) {
                dividerLocation = totalHeight - columnFooterPanelHeight - 20;
            }
        }
        headerChartsFooterVerticalSplitPane.setDividerLocations(new int[] {columnHeaderPanelHeight, dividerLocation});
        // The row header pane gets its preferred width plus one divider, capped at 400 px.
        // Proportional layout is switched off so this pixel location is kept instead of being
        // overridden by the 0.2 proportion set in the constructor.
        int leftDividerLocation = Math.min(400, rowHeaderPanel.getPreferredSize().width + dividerSize);
        ((JideSplitPane) horizontalSplitPane).setProportionalLayout(false);
        ((JideSplitPane) horizontalSplitPane).setDividerLocations(new int[] {leftDividerLocation});
        columnFooterPanel.revalidate();
        columnFooterPanel.repaint();
    }

    private void updateShapeBy() {
        // Same single-vector rule as updateColorBy.
        List<Object> droppedData = shapeByMarksPanel.getDroppedData();
        OrientedVector v = null;
        if (droppedData.size() == 1) {
            v = (OrientedVector) droppedData.get(0);
        }
        shapeBy.setVector(v);
    }

    private void updateSizeBy() {
        // Same single-vector rule as updateColorBy.
        List<Object> droppedData = sizeByMarksPanel.getDroppedData();
        OrientedVector v = null;
        if (droppedData.size() == 1) {
            v = (OrientedVector) droppedData.get(0);
        }
        sizeBy.setVector(v);
    }

    /**
     * The dataset and selected model indices returned by the selection function.
     */
    public static class UpdateSelection {
        Dataset modelDataset;
        int[] selectedModelRowIndices;
        int[] selectedModelColumnIndices;
        public UpdateSelection(Dataset modelDataset, int[] selectedModelRowIndices, int[] selectedModelColumnIndices) {
            this.modelDataset = modelDataset;
            this.selectedModelColumnIndices = selectedModelColumnIndices;
            this.selectedModelRowIndices = selectedModelRowIndices;
        }
    }

    /**
     * Reads the autoscaled limit of one axis end and writes the custom limit of that same end, so
     * setScale can treat all four ends alike.
     */
    private interface ChartScaleSupplier {
        float get(GENEEChart chartPanel);

        void set(GENEEChart chartPanel, float value);
    }

    private static class XMaxChartScaleSupplier implements ChartScaleSupplier {
        @Override
        public float get(GENEEChart chart) {
            return chart.getAutoscaleXMax();
        }

        @Override
        public void set(GENEEChart chartPanel, float value) {
            chartPanel.setCustomXMax(value);
        }
    }

    private static class XMinChartScaleSupplier implements ChartScaleSupplier {
        @Override
        public float get(GENEEChart chart) {
            return chart.getAutoscaleXMin();
        }

        @Override
        public void set(GENEEChart chartPanel, float value) {
            chartPanel.setCustomXMin(value);
        }
    }

    private static class YMaxChartScaleSupplier implements ChartScaleSupplier {
        @Override
        public float get(GENEEChart chart) {
            return chart.getAutoscaleYMax();
        }

        @Override
        public void set(GENEEChart chartPanel, float value) {
            chartPanel.setCustomYMax(value);
        }
    }

    private static class YMinChartScaleSupplier implements ChartScaleSupplier {
        @Override
        public float get(GENEEChart chart) {
            return chart.getAutoscaleYMin();
        }

        @Override
        public void set(GENEEChart chartPanel, float value) {
            chartPanel.setCustomYMin(value);
        }
    }
}
