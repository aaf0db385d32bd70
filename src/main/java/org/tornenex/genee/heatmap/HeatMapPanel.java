package org.tornenex.genee.heatmap;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.tornenex.genee.category.CategoryLegend;
import org.tornenex.genee.category.ColumnCategoryNamesPanel;
import org.tornenex.genee.category.ColumnCategoryPanel;
import org.tornenex.genee.category.RowColorPanel;
import org.tornenex.genee.chart.MatrixElement;
import org.tornenex.genee.clustering.hierarchical.ColumnDendrogramPanel;
import org.tornenex.genee.clustering.hierarchical.DendrogramColorEditor;
import org.tornenex.genee.clustering.hierarchical.RowDendrogramPanel;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.DrawableSpacer;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.Zoomable;
import org.tornenex.genee.gui.scroll.HorizontalScrollBarUIHelper;
import org.tornenex.genee.gui.scroll.VerticalScrollBarUIHelper;
import org.tornenex.genee.heatmap.menu.HorizontalDrawableArray;
import org.tornenex.genee.heatmap.menu.VerticalDrawableArray;
import org.tornenex.genee.io.persistence.HeatMapDisplayPersistence;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.table.HeatMapColumnTable;
import org.tornenex.genee.table.HeatMapColumnTableDrawer;
import org.tornenex.genee.table.HeatMapColumnTableModel;
import org.tornenex.genee.table.HeatMapRowTable;
import org.tornenex.genee.table.HeatMapRowTableDrawer;
import org.tornenex.genee.table.HeatMapRowTableModel;

/**
 * The heat map view of a project. The element panel sits in a scroll pane with the column
 * dendrogram, column chart, column table and column color bars above it. The row dendrogram is on
 * its left and the row color bars, row chart and row table on its right, each in a scroll pane
 * that shares the vertical scroll model; the legends are in the upper left corner. Rows and
 * columns are placed by two SizesAndPositions, whose spaces are the gaps between groups.
 */
public class HeatMapPanel extends JPanel implements Zoomable, Drawable {

    /**
     * Extra pixels after the last row or column on screen; images leave them out.
     */
    private static final int BORDER = 2;

    /**
     * Each zoom step multiplies or divides the sizes by this.
     */
    private static final float ZOOM_FACTOR = 1.5f;

    private JPanel aboveRowTablePanel;
    private ColumnCategoryNamesPanel columnCategoryNamesPanel;
    private ColumnCategoryPanel columnCategoryPanel;
    private CategoryLegend columnCategoryLegend;
    private HeatMapChart columnChart;
    private JPanel columnChartHolder;
    private ColumnDendrogramPanel columnDendrogramPanel;
    private DendrogramColorEditor columnDendrogramColorEditor;
    private JPanel columnHeaderPanel;
    private JPopupMenu columnPopupMenu;
    private DefaultSizesAndPositions columnSizesAndPositions;
    private HeatMapColumnTable columnTable;
    private JPanel colorSchemeLegendHolder;
    private HeatMapElementPanel elementPanel;
    private JScrollPane elementScrollPane;
    private boolean elementSelectionEnabled = true;
    private HeatMapEditorKit heatMapEditorKit;
    private JPanel leftPanel;
    private MatrixElement mouseMovedElement = new MatrixElement(-1, -1);
    private HeatMapOptionsDialog optionsDialog;
    private boolean profileSparkLinesVisible;
    private Project project;
    private QuickColumnSearch quickColumnSearch;
    private QuickRowSearch quickRowSearch;
    private CategoryLegend rowCategoryLegend;
    private HeatMapChart rowChart;
    private JPanel rowChartHolder;
    private MetadataVerticalTableHeader rowColorHeader;
    private RowColorPanel rowColorPanel;
    private RowDendrogramPanel rowDendrogramPanel;
    private JScrollPane rowDendrogramScrollPane;
    private DendrogramColorEditor rowDendrogramColorEditor;
    private JPanel rowHeaderPanel;
    private JPanel rowPanel;
    private JPopupMenu rowPopupMenu;
    private DefaultSizesAndPositions rowSizesAndPositions;
    private HeatMapRowTable rowTable;
    private JideSplitPane splitPane;
    private boolean squareAspect;
    private HeatMapToolBar toolBar;

    public HeatMapPanel(Project project) {
        this.project = project;
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        rowSizesAndPositions = new DefaultSizesAndPositions(project.getViewRowCount());
        rowSizesAndPositions.setSpaceSizes(new RowGrouper().group(project));
        columnSizesAndPositions = new DefaultSizesAndPositions(project.getViewColumnCount());
        columnSizesAndPositions.setSpaceSizes(new ColumnGrouper().group(project));

        elementPanel = new HeatMapElementPanel(rowSizesAndPositions, columnSizesAndPositions);
        elementPanel.setProject(project);
        elementPanel.setMaskedRowIndices(project.getViewRowMask());
        elementPanel.setMaskedColumnIndices(project.getViewColumnMask());
        ElementMouseListener elementMouseListener = new ElementMouseListener();
        elementPanel.addMouseListener(elementMouseListener);
        elementPanel.addMouseMotionListener(elementMouseListener);

        quickRowSearch = new QuickRowSearch(project);
        quickColumnSearch = new QuickColumnSearch(project);

        columnTable = new HeatMapColumnTable(this);
        columnTable.setViewSizesAndPositions(columnSizesAndPositions);
        columnTable.getColumnModel().setSelectionModel(project.getColumnSelectionModel().getViewSelectionModel());
        rowTable = new HeatMapRowTable(this);

        columnCategoryNamesPanel = new ColumnCategoryNamesPanel(this);
        columnCategoryNamesPanel.setProject(project);
        columnCategoryPanel = new ColumnCategoryPanel(columnCategoryNamesPanel);
        columnCategoryPanel.setSizesAndPositions(columnSizesAndPositions);
        columnCategoryPanel.setCategoryColorModel(project.getColumnColorModel());
        columnCategoryPanel.setProject(project);
        columnCategoryPanel.addPropertyChangeListener("sizePerClass", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                columnCategoryNamesPanel.setSizePerClass(columnCategoryPanel.getSizePerClass());
            }
        });

        rowColorPanel = new RowColorPanel();
        rowColorPanel.setSizesAndPositions(rowSizesAndPositions);
        rowColorPanel.setCategoryColorModel(project.getRowColorModel());
        rowColorPanel.setProject(project);
        rowColorHeader = new MetadataVerticalTableHeader(this) {
            protected MetadataModel getMetadata(Dataset dataset) {
                return MetadataUtil.getCategoryColumns(dataset.getRowMetadata());
            }
        };
        rowColorHeader.setProject(project);
        rowColorHeader.setColumnWidth(rowColorPanel.getSizePerClass());
        rowColorPanel.addPropertyChangeListener("sizePerClass", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                rowColorHeader.setColumnWidth(rowColorPanel.getSizePerClass());
            }
        });

        // A dendrogram is shown only while the view order is the dendrogram's leaf order.
        if (project.getRowDendrogram() != null) {
            rowDendrogramPanel = new RowDendrogramPanel(project.getRowDendrogram(), rowSizesAndPositions, elementPanel);
            rowDendrogramPanel.recomputeIndicesAndPosition();
            rowDendrogramColorEditor = new DendrogramColorEditor(rowDendrogramPanel);
        }
        if (project.getColumnDendrogram() != null) {
            columnDendrogramPanel = new ColumnDendrogramPanel(project.getColumnDendrogram(), columnSizesAndPositions, elementPanel);
            columnDendrogramPanel.recomputeIndicesAndPosition();
            columnDendrogramColorEditor = new DendrogramColorEditor(columnDendrogramPanel);
        }
        rowSizesAndPositions.addSizesAndPositionsListener(new SizesAndPositionsListener() {
            public void sizesAndPositionsChanged(SizesAndPositionsEvent e) {
                rowColorPanel.revalidate();
                rowColorPanel.repaint();
                if (rowDendrogramPanel != null) {
                    rowDendrogramPanel.revalidate();
                    rowDendrogramPanel.repaintImage();
                }
            }
        });
        columnSizesAndPositions.addSizesAndPositionsListener(new SizesAndPositionsListener() {
            public void sizesAndPositionsChanged(SizesAndPositionsEvent e) {
                columnCategoryPanel.revalidate();
                columnCategoryPanel.repaint();
                if (columnDendrogramPanel != null) {
                    columnDendrogramPanel.revalidate();
                    columnDendrogramPanel.repaintImage();
                }
            }
        });

        rowChartHolder = new JPanel(new BorderLayout());
        rowChartHolder.setBackground(Color.WHITE);
        columnChartHolder = new JPanel(new BorderLayout());
        columnChartHolder.setBackground(Color.WHITE);

        rowCategoryLegend = new CategoryLegend(true, 10);
        rowCategoryLegend.setProject(project);
        columnCategoryLegend = new CategoryLegend(false, 10);
        columnCategoryLegend.setProject(project);

        heatMapEditorKit = new HeatMapEditorKit(this);
        toolBar = new HeatMapToolBar(this);
        new PresetColorSchemesShortcuts(this);

        rowPopupMenu = new JPopupMenu();
        rowPopupMenu.add(heatMapEditorKit.getCopyAction());
        rowPopupMenu.addSeparator();
        rowPopupMenu.add(heatMapEditorKit.getMaskRowsAction());
        rowPopupMenu.add(heatMapEditorKit.getUnMaskRowsAction());
        rowPopupMenu.addSeparator();
        rowPopupMenu.add(heatMapEditorKit.getSortRowsAction());
        rowPopupMenu.add(heatMapEditorKit.getEditRowAnnotationsAction());
        columnPopupMenu = new JPopupMenu();
        columnPopupMenu.add(heatMapEditorKit.getCopyAction());
        columnPopupMenu.addSeparator();
        columnPopupMenu.add(heatMapEditorKit.getMaskColumnsAction());
        columnPopupMenu.add(heatMapEditorKit.getUnMaskColumnsAction());
        columnPopupMenu.addSeparator();
        columnPopupMenu.add(heatMapEditorKit.getSortColumnsAction());
        columnPopupMenu.add(heatMapEditorKit.getEditColumnAnnotationsAction());

        layoutComponents();
        updateDendrogramVisibility();

        // Added last, so the project notifies it before the tables and the element panel, and
        // their rebuild sees the new lengths and gaps. The column table rebuilds only later, on
        // the event queue, so it takes new annotations here before the new gaps size it.
        project.addProjectListener(new ProjectListener() {
            public void projectChanged(ProjectEvent e) {
                int type = e.getType();
                if (type == ProjectEvent.COLUMN_META_DATA_CHANGED) {
                    ((HeatMapColumnTableModel) columnTable.getModel()).fireTableStructureChanged();
                }
                if (type == ProjectEvent.ROW_SORT_ORDER_CHANGED || type == ProjectEvent.ROW_FILTER_CHANGED || type == ProjectEvent.ROW_META_DATA_CHANGED) {
                    updateSizesAndPositions(rowSizesAndPositions, project.getViewRowCount(), new RowGrouper().group(project));
                }
                if (type == ProjectEvent.COLUMN_SORT_ORDER_CHANGED || type == ProjectEvent.COLUMN_META_DATA_CHANGED) {
                    updateSizesAndPositions(columnSizesAndPositions, project.getViewColumnCount(), new ColumnGrouper().group(project));
                }
                if (type == ProjectEvent.ROW_MASK_CHANGED) {
                    elementPanel.setMaskedRowIndices(project.getViewRowMask());
                } else if (type == ProjectEvent.COLUMN_MASK_CHANGED) {
                    elementPanel.setMaskedColumnIndices(project.getViewColumnMask());
                } else if (type == ProjectEvent.ROW_META_DATA_CHANGED) {
                    updateChart(true);
                    rowCategoryLegend.removeAll();
                    rowCategoryLegend.setProject(project);
                } else if (type == ProjectEvent.COLUMN_META_DATA_CHANGED) {
                    updateChart(false);
                    columnCategoryLegend.removeAll();
                    columnCategoryLegend.setProject(project);
                }
                updateDendrogramVisibility();
                resetWidths();
                revalidate();
                repaint();
            }
        });
        // Charts are hooked after it, as the ones it makes later are, so each chart hears an
        // event before this listener replaces it.
        updateChart(true);
        updateChart(false);
    }

    /**
     * The extent of the elements on screen.
     */
    public static int getSize(SizesAndPositions sizesAndPositions) {
        return getSizeNoBorder(sizesAndPositions) + BORDER;
    }

    /**
     * The extent of the elements, from the start of the first to the end of the last. For
     * example, 3 elements of size 10 with a gap of 5 after the first give 35.
     */
    public static int getSizeNoBorder(SizesAndPositions sizesAndPositions) {
        int length = sizesAndPositions.getLength();
        return length == 0 ? 0 : (int) Math.ceil(sizesAndPositions.getPosition(length - 1) + sizesAndPositions.getSize());
    }

    public void clearColumnSelection() {
        project.getColumnSelectionModel().getViewSelectionModel().clearSelection();
    }

    public void clearRowSelection() {
        project.getRowSelectionModel().getViewSelectionModel().clearSelection();
    }

    public void draw(Graphics g, Rectangle clip) {
        getDrawable().draw(g, clip);
    }

    public void flipColumnDendrogram() {
        int[] range = columnDendrogramPanel.flip();
        if (range != null) {
            project.setColumnSortOrder(Arrays.asList(new SortKeys.CustomSortKey(flip(project.getModelColumnIndices(false, false), range), SortOrder.UNSORTED)));
            columnDendrogramPanel.repaintImage();
        }
    }

    /**
     * Reverses the selected node's leaves in the dendrogram and the view rows under them in the
     * project. The unsorted custom key keeps the order valid for the dendrogram.
     */
    public void flipRowDendrogram() {
        int[] range = rowDendrogramPanel.flip();
        if (range != null) {
            project.setRowSortOrder(Arrays.asList(new SortKeys.CustomSortKey(flip(project.getModelRowIndices(false, false), range), SortOrder.UNSORTED)));
            rowDendrogramPanel.repaintImage();
        }
    }

    public HeatMapColorScheme getColorScheme() {
        return elementPanel.getColorScheme();
    }

    public ColumnCategoryPanel getColumnCategoryPanel() {
        return columnCategoryPanel;
    }

    public DendrogramColorEditor getColumnDendrogramColorEditor() {
        return columnDendrogramColorEditor;
    }

    /**
     * @return the column dendrogram panel, or null when the project has no column dendrogram
     */
    public ColumnDendrogramPanel getColumnDendrogramPanel() {
        return columnDendrogramPanel;
    }

    public JPopupMenu getColumnPopupMenu() {
        return columnPopupMenu;
    }

    public float getColumnSize() {
        return columnSizesAndPositions.getSize();
    }

    public SizesAndPositions getColumnSizesAndPositions() {
        return columnSizesAndPositions;
    }

    public HeatMapColumnTable getColumnTable() {
        return columnTable;
    }

    public Dimension getDrawableSize() {
        return getDrawable().getDrawableSize();
    }

    public ElementPainter getElementPainter() {
        return elementPanel.getElementPainter();
    }

    public HeatMapElementPanel getElementPanel() {
        return elementPanel;
    }

    public Color getGridColor() {
        return elementPanel.getGridColor();
    }

    public HeatMapEditorKit getHeatMapEditorKit() {
        return heatMapEditorKit;
    }

    public BoundedRangeModel getHorizontalBoundedRangeModel() {
        return elementScrollPane.getHorizontalScrollBar().getModel();
    }

    public Project getProject() {
        return project;
    }

    public QuickColumnSearch getQuickColumnSearch() {
        return quickColumnSearch;
    }

    public QuickRowSearch getQuickRowSearch() {
        return quickRowSearch;
    }

    public RowColorPanel getRowCategoryPanel() {
        return rowColorPanel;
    }

    public DendrogramColorEditor getRowDendrogramColorEditor() {
        return rowDendrogramColorEditor;
    }

    /**
     * @return the row dendrogram panel, or null when the project has no row dendrogram
     */
    public RowDendrogramPanel getRowDendrogramPanel() {
        return rowDendrogramPanel;
    }

    public JPopupMenu getRowPopupMenu() {
        return rowPopupMenu;
    }

    public float getRowSize() {
        return rowSizesAndPositions.getSize();
    }

    public SizesAndPositions getRowSizesAndPositions() {
        return rowSizesAndPositions;
    }

    public HeatMapRowTable getRowTable() {
        return rowTable;
    }

    public HeatMapToolBar getToolBar() {
        return toolBar;
    }

    public BoundedRangeModel getVerticalBoundedRangeModel() {
        return elementScrollPane.getVerticalScrollBar().getModel();
    }

    /**
     * @return a new Dimension holding the size the heat map can show: its viewport's height and
     *         the width it may take beside the row side
     */
    public Dimension getVisibleSize() {
        Dimension size = elementScrollPane.getViewport().getExtentSize();
        int room = getHeatMapRoom();
        if (room > 0) {
            size.width = room - elementScrollPane.getVerticalScrollBar().getPreferredSize().width;
        }
        return size;
    }

    public void grabColumnSearchFocus() {
        toolBar.grabColumnSearchFocus();
    }

    public void grabRowSearchFocus() {
        toolBar.grabRowSearchFocus();
    }

    /**
     * Takes the parent's color scheme, element painter and display settings.
     */
    public void initFromParent(HeatMapPanel parent) {
        setColorScheme(DefaultHeatMapColorScheme.copy(parent.getColorScheme()));
        setElementPainter(parent.getElementPainter().copy());
        HeatMapDisplayPersistence.configure(this, new HeatMapDisplayPersistence(parent));
    }

    /**
     * Rebuilds the cached heat map image on the next paint, for example after the color scheme has
     * been edited.
     */
    public void invalidateImage() {
        elementPanel.invalidateImage();
        getColorScheme().getLegend().repaint();
    }

    public void invertColumnSelection() {
        invertSelection(project.getColumnSelectionModel().getViewSelectionModel(), project.getViewColumnCount());
    }

    public void invertRowSelection() {
        invertSelection(project.getRowSelectionModel().getViewSelectionModel(), project.getViewRowCount());
    }

    public boolean isDrawGrid() {
        return elementPanel.isDrawGrid();
    }

    public boolean isDrawValues() {
        return elementPanel.isDrawValues();
    }

    public boolean isProfileSparkLinesFilled() {
        return ((SparklineTableCellRenderer) rowTable.getDefaultRenderer(Dataset.class)).isFilled();
    }

    public boolean isProfileSparkLinesVisible() {
        return profileSparkLinesVisible;
    }

    public boolean isSquareAspect() {
        return squareAspect;
    }

    /**
     * Scrolls the heat map so the column at the view index is visible; the rows stay put.
     */
    public void scrollToColumn(int column) {
        if (column >= 0 && column < columnSizesAndPositions.getLength()) {
            Rectangle visible = elementPanel.getVisibleRect();
            elementPanel.scrollRectToVisible(new Rectangle((int) columnSizesAndPositions.getPosition(column), visible.y,
                    (int) Math.ceil(columnSizesAndPositions.getSize()), visible.height));
        }
    }

    /**
     * Scrolls the heat map so the row at the view index is visible; the columns stay put.
     */
    public void scrollToRow(int row) {
        if (row >= 0 && row < rowSizesAndPositions.getLength()) {
            Rectangle visible = elementPanel.getVisibleRect();
            elementPanel.scrollRectToVisible(new Rectangle(visible.x, (int) rowSizesAndPositions.getPosition(row),
                    visible.width, (int) Math.ceil(rowSizesAndPositions.getSize())));
        }
    }

    public void selectAllColumns() {
        if (project.getViewColumnCount() > 0) {
            project.getColumnSelectionModel().getViewSelectionModel().setSelectionInterval(0, project.getViewColumnCount() - 1);
        }
    }

    public void selectAllRows() {
        if (project.getViewRowCount() > 0) {
            project.getRowSelectionModel().getViewSelectionModel().setSelectionInterval(0, project.getViewRowCount() - 1);
        }
    }

    /**
     * Component that goes above the row table, for example a legend.
     */
    public void setAboveRowTableCustomComponent(JComponent c) {
        aboveRowTablePanel.removeAll();
        if (c != null) {
            aboveRowTablePanel.add(c);
        }
        aboveRowTablePanel.revalidate();
        aboveRowTablePanel.repaint();
    }

    /**
     * Replaces the color scheme; its legend takes the old one's place in the corner.
     */
    public void setColorScheme(HeatMapColorScheme colorScheme) {
        elementPanel.setColorScheme(colorScheme);
        colorSchemeLegendHolder.removeAll();
        colorSchemeLegendHolder.add(colorScheme.getLegend());
        colorSchemeLegendHolder.revalidate();
        colorSchemeLegendHolder.repaint();
    }

    public void setColumnPopupMenu(JPopupMenu columnPopupMenu) {
        this.columnPopupMenu = columnPopupMenu;
    }

    public void setColumnSize(float size) {
        setSizes(squareAspect ? size : getRowSize(), size);
    }

    public void setDrawGrid(boolean drawGrid) {
        elementPanel.setDrawGrid(drawGrid);
    }

    public void setDrawValues(boolean drawValues) {
        elementPanel.setDrawValues(drawValues);
    }

    public void setElementPainter(ElementPainter elementPainter) {
        elementPanel.setElementPainter(elementPainter);
    }

    /**
     * When enabled, a click or drag on the heat map also sets the project's element selection.
     */
    public void setElementSelectionEnabled(boolean elementSelectionEnabled) {
        this.elementSelectionEnabled = elementSelectionEnabled;
    }

    public void setGridColor(Color gridColor) {
        elementPanel.setGridColor(gridColor);
    }

    /**
     * Marks the element under the mouse in the row and column tables and fires the
     * "mouseMovedPosition" property with a MatrixElement. Indices are model indices, -1 for none.
     */
    public void setMouseMovedPosition(int row, int column) {
        MatrixElement oldElement = mouseMovedElement;
        mouseMovedElement = new MatrixElement(row, column);
        if (!mouseMovedElement.equals(oldElement)) {
            columnTable.setMouseMovedElement(mouseMovedElement);
            rowTable.setMouseMovedElement(mouseMovedElement);
            columnTable.repaint();
            rowTable.repaint();
            firePropertyChange("mouseMovedPosition", oldElement, mouseMovedElement);
        }
    }

    public void setRowPopupMenu(JPopupMenu rowPopupMenu) {
        this.rowPopupMenu = rowPopupMenu;
    }

    public void setRowSize(float size) {
        setSizes(size, squareAspect ? size : getColumnSize());
    }

    public void setShowRowProfileSparkLines(boolean visible, boolean filled) {
        profileSparkLinesVisible = visible;
        ((SparklineTableCellRenderer) rowTable.getDefaultRenderer(Dataset.class)).setFilled(filled);
        ((HeatMapRowTableModel) rowTable.getModel()).setProfileVisible(visible);
    }

    /**
     * While set, rows and columns are sized together.
     */
    public void setSquareAspect(boolean squareAspect) {
        this.squareAspect = squareAspect;
    }

    public void setToolTipProvider(DatasetElementToolTipProvider toolTipProvider) {
        elementPanel.setToolTipProvider(toolTipProvider);
    }

    /**
     * The options dialog is created on first use and reused.
     */
    public void showOptionsDialog() {
        if (optionsDialog == null) {
            optionsDialog = new HeatMapOptionsDialog(this, elementPanel);
        }
        optionsDialog.show();
    }

    /**
     * Zooms rows, columns or both in or out by one step; with square aspect both always change.
     */
    public void zoom(boolean in, boolean rows, boolean columns) {
        float factor = in ? ZOOM_FACTOR : 1 / ZOOM_FACTOR;
        setSizes(rows || squareAspect ? getRowSize() * factor : getRowSize(), columns || squareAspect ? getColumnSize() * factor : getColumnSize());
    }

    public void zoomIn() {
        zoom(true, true, true);
    }

    public void zoomOut() {
        zoom(false, true, true);
    }

    /**
     * The image, top to bottom: the color scheme legend, the column dendrogram, chart, table and
     * color bars, then the row dendrogram, heat map, row color bars, row chart and row table side
     * by side. Everything above the heat map is indented by the row dendrogram's width.
     */
    private Drawable getDrawable() {
        Drawable rowDendrogram = rowDendrogramPanel != null && rowDendrogramPanel.isVisible() ? rowDendrogramPanel : null;
        int left = rowDendrogram != null ? rowDendrogram.getDrawableSize().width : 0;
        List<Drawable> rows = new ArrayList<Drawable>();
        if (getColorScheme().getLegend().isVisible() && getColorScheme().getLegend() instanceof Drawable) {
            rows.add((Drawable) getColorScheme().getLegend());
        }
        if (columnDendrogramPanel != null && columnDendrogramPanel.isVisible()) {
            rows.add(new HorizontalDrawableArray(new DrawableSpacer(left, 0), columnDendrogramPanel));
        }
        if (columnChart != null) {
            rows.add(new HorizontalDrawableArray(new DrawableSpacer(left, 0), columnChart));
        }
        HeatMapColumnTableDrawer columnTableDrawer = new HeatMapColumnTableDrawer(columnTable, columnSizesAndPositions);
        rows.add(new HorizontalDrawableArray(new DrawableSpacer(left, 0), columnTableDrawer));
        if (columnCategoryPanel.isVisible()) {
            rows.add(new HorizontalDrawableArray(new DrawableSpacer(left, 0), columnCategoryPanel));
        }
        // The row table draws its header above its first row, so it gets room there.
        rows.add(new DrawableSpacer(0, rowTable.getFontMetrics(rowTable.getFont()).getHeight()));
        HeatMapRowTableDrawer rowTableDrawer = new HeatMapRowTableDrawer(rowTable, rowSizesAndPositions, -1);
        rows.add(new HorizontalDrawableArray(rowDendrogram, elementPanel, rowColorPanel.isVisible() ? rowColorPanel : null, rowChart, rowTableDrawer));
        return new VerticalDrawableArray(rows);
    }

    private static int[] flip(int[] order, int[] range) {
        for (int i = range[0], j = range[1]; i < j; i++, j--) {
            int tmp = order[i];
            order[i] = order[j];
            order[j] = tmp;
        }
        return order;
    }

    /**
     * Tall enough for the column header, for the row table's header with the component above
     * it, and for the color scheme legend with the column color bar names.
     */
    private int getHeaderHeight() {
        return Math.max(columnHeaderPanel.getPreferredSize().height,
                Math.max(rowHeaderPanel.getPreferredSize().height + aboveRowTablePanel.getPreferredSize().height,
                        colorSchemeLegendHolder.getPreferredSize().height + 4 + columnCategoryNamesPanel.getPreferredSize().height));
    }

    /**
     * The width the heat map's scroll pane may take: what the legends leave, less the row side's
     * preferred width but at least half of it; -1 before the first layout.
     */
    private int getHeatMapRoom() {
        int room = splitPane.getWidth() - leftPanel.getPreferredSize().width - 2 * splitPane.getDividerSize();
        return room > 0 ? Math.max(room / 2, room - rowPanel.getPreferredSize().width) : -1;
    }

    /**
     * The split pane keeps its widths until told to take the preferred ones again, and the
     * scroll panes keep their preferred sizes until invalidated.
     */
    private void resetWidths() {
        elementPanel.invalidate();
        rowPanel.invalidate();
        rowHeaderPanel.invalidate();
        splitPane.resetToPreferredSizes();
        splitPane.revalidate();
    }

    private static void invertSelection(ListSelectionModel selectionModel, int count) {
        selectionModel.setValueIsAdjusting(true);
        for (int i = 0; i < count; i++) {
            if (selectionModel.isSelectedIndex(i)) {
                selectionModel.removeSelectionInterval(i, i);
            } else {
                selectionModel.addSelectionInterval(i, i);
            }
        }
        selectionModel.setValueIsAdjusting(false);
    }

    private void layoutComponents() {
        CellConstraints cc = new CellConstraints();

        // above the heat map
        columnHeaderPanel = new JPanel(new FormLayout("l:p", "p, p, p, p"));
        columnHeaderPanel.setBackground(Color.WHITE);
        if (columnDendrogramPanel != null) {
            columnHeaderPanel.add(columnDendrogramPanel, cc.xy(1, 1));
        }
        columnHeaderPanel.add(columnChartHolder, cc.xy(1, 2));
        columnHeaderPanel.add(columnTable, cc.xy(1, 3));
        columnHeaderPanel.add(columnCategoryPanel, cc.xy(1, 4));

        // above the row color bars, the row chart and the row table; each cell is as wide as the
        // component below it
        rowHeaderPanel = new JPanel(new FormLayout("p, p, l:p", "b:p"));
        rowHeaderPanel.setBackground(Color.WHITE);
        JPanel rowColorHeaderHolder = new JPanel(new BorderLayout()) {
            public Dimension getPreferredSize() {
                return new Dimension(rowColorPanel.isVisible() ? rowColorPanel.getPreferredSize().width : 0, super.getPreferredSize().height);
            }
        };
        rowColorHeaderHolder.setBackground(Color.WHITE);
        rowColorHeaderHolder.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        rowColorHeaderHolder.add(rowColorHeader);
        rowHeaderPanel.add(rowColorHeaderHolder, cc.xy(1, 1));
        JPanel rowChartSpacer = new JPanel() {
            public Dimension getPreferredSize() {
                return new Dimension(rowChartHolder.getPreferredSize().width, 0);
            }
        };
        rowHeaderPanel.add(rowChartSpacer, cc.xy(2, 1));
        rowHeaderPanel.add(rowTable.getTableHeader(), cc.xy(3, 1));

        splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        leftPanel = new JPanel(new BorderLayout());
        rowPanel = new JPanel(new FormLayout("p, p, l:p", "t:p"));
        // The heat map is no wider than it needs to be, so the row table stays beside it.
        elementScrollPane = new JScrollPane(elementPanel) {
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                int room = getHeatMapRoom();
                if (room > 0) {
                    size.width = Math.min(size.width, room);
                }
                return size;
            }
        };
        elementScrollPane.setBorder(BorderFactory.createEmptyBorder());
        elementScrollPane.getViewport().setBackground(Color.WHITE);
        elementScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        elementScrollPane.getVerticalScrollBar().setUI(VerticalScrollBarUIHelper.createScrollBarUI(quickRowSearch, rowSizesAndPositions));
        elementScrollPane.getHorizontalScrollBar().setUI(HorizontalScrollBarUIHelper.createScrollBarUI(quickColumnSearch, columnSizesAndPositions));
        elementScrollPane.setColumnHeaderView(new HeaderHeightPanel(columnHeaderPanel));
        elementScrollPane.getColumnHeader().setBackground(Color.WHITE);
        elementScrollPane.setMinimumSize(new Dimension());

        // right of the heat map; scrolls vertically with it
        rowPanel.setBackground(Color.WHITE);
        rowPanel.add(rowColorPanel, cc.xy(1, 1));
        rowPanel.add(rowChartHolder, cc.xy(2, 1));
        rowPanel.add(rowTable, cc.xy(3, 1));
        final JScrollPane rowScrollPane = UIUtil.createNoBorderScrollPane(rowPanel);
        rowScrollPane.getViewport().setBackground(Color.WHITE);
        rowScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        rowScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        rowScrollPane.getVerticalScrollBar().setModel(elementScrollPane.getVerticalScrollBar().getModel());
        final JPanel rowColumnHeader = new HeaderHeightPanel(rowHeaderPanel);
        aboveRowTablePanel = new JPanel(new BorderLayout());
        aboveRowTablePanel.setBackground(Color.WHITE);
        rowColumnHeader.add(aboveRowTablePanel, BorderLayout.CENTER);
        rowScrollPane.setColumnHeaderView(rowColumnHeader);
        rowScrollPane.setMinimumSize(new Dimension());
        // The wheel scrolls the heat map, which the row side follows.
        rowScrollPane.setWheelScrollingEnabled(false);
        rowScrollPane.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                elementScrollPane.dispatchEvent(SwingUtilities.convertMouseEvent(rowScrollPane, e, elementScrollPane));
            }
        });

        // upper left corner: legends, and the names of the column color bars beside them
        // the legend takes the corner's width
        colorSchemeLegendHolder = new JPanel(new BorderLayout()) {
            public Dimension getPreferredSize() {
                return new Dimension(0, super.getPreferredSize().height);
            }
        };
        colorSchemeLegendHolder.setBackground(Color.WHITE);
        colorSchemeLegendHolder.add(getColorScheme().getLegend());
        JPanel legendPanel = new JPanel(new FormLayout("f:p:g", "p, 4px, p, p"));
        legendPanel.setBackground(Color.WHITE);
        legendPanel.add(colorSchemeLegendHolder, cc.xy(1, 1));
        legendPanel.add(columnCategoryLegend, cc.xy(1, 3));
        legendPanel.add(rowCategoryLegend, cc.xy(1, 4));
        final JPanel corner = new JPanel(new BorderLayout()) {
            public Dimension getPreferredSize() {
                int width = Math.max(200, columnCategoryNamesPanel.getPreferredSize().width);
                return new Dimension(width, getHeaderHeight());
            }
        };
        corner.setBackground(Color.WHITE);
        JScrollPane legendScrollPane = UIUtil.createNoBorderScrollPane(legendPanel);
        legendScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        legendScrollPane.setMinimumSize(new Dimension());
        corner.add(legendScrollPane, BorderLayout.CENTER);
        corner.add(columnCategoryNamesPanel, BorderLayout.SOUTH);
        leftPanel.setBackground(Color.WHITE);
        leftPanel.setMinimumSize(new Dimension());
        leftPanel.add(corner, BorderLayout.NORTH);
        // the row side's header and the corner take each new height of the heat map's header
        columnHeaderPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                rowColumnHeader.revalidate();
                corner.revalidate();
            }
        });
        // below the corner, left of the heat map; scrolls vertically with it, and the strip at the
        // bottom stands for the heat map's horizontal scroll bar so both viewports are equally high
        if (rowDendrogramPanel != null) {
            rowDendrogramScrollPane = UIUtil.createNoBorderScrollPane(rowDendrogramPanel);
            rowDendrogramScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            rowDendrogramScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            rowDendrogramScrollPane.getVerticalScrollBar().setModel(elementScrollPane.getVerticalScrollBar().getModel());
            rowDendrogramScrollPane.setMinimumSize(new Dimension());
            leftPanel.add(rowDendrogramScrollPane, BorderLayout.CENTER);
            JPanel strip = new JPanel() {
                public Dimension getPreferredSize() {
                    return new Dimension(0, elementScrollPane.getHorizontalScrollBar().getPreferredSize().height);
                }
            };
            strip.setBackground(Color.WHITE);
            leftPanel.add(strip, BorderLayout.SOUTH);
        }

        SizesAndPositionsListener resetListener = new SizesAndPositionsListener() {
            public void sizesAndPositionsChanged(SizesAndPositionsEvent e) {
                resetWidths();
            }
        };
        rowSizesAndPositions.addSizesAndPositionsListener(resetListener);
        columnSizesAndPositions.addSizesAndPositionsListener(resetListener);
        splitPane.add(leftPanel, JideBoxLayout.FIX);
        splitPane.add(elementScrollPane, JideBoxLayout.FLEXIBLE);
        splitPane.add(rowScrollPane, JideBoxLayout.VARY);

        add(toolBar, BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);
        add(new SelectionPanel(project), BorderLayout.SOUTH);
    }

    /**
     * Gives both headers and the corner one height, so the rows left and right of the heat map
     * line up with it.
     */
    private class HeaderHeightPanel extends JPanel {
        HeaderHeightPanel(JComponent header) {
            super(new BorderLayout());
            setBackground(Color.WHITE);
            add(header, BorderLayout.SOUTH);
        }

        public Dimension getPreferredSize() {
            return new Dimension(super.getPreferredSize().width, getHeaderHeight());
        }
    }

    /**
     * A chart shows the annotations that have a chart style; it is rebuilt when that list changes
     * and left out while it is empty.
     */
    private void updateChart(boolean rows) {
        Dataset dataset = project.getSortedFilteredDataset();
        List<String> names = MetadataUtil.getNames(MetadataUtil.getChartColumns(rows ? dataset.getRowMetadata() : dataset.getColumnMetadata()));
        HeatMapChart chart = rows ? rowChart : columnChart;
        if (chart != null ? chart.getMetadataColumnNames().equals(names) : names.isEmpty()) {
            return;
        }
        if (chart != null) {
            chart.setProject(null);
        }
        chart = names.isEmpty() ? null : new HeatMapChart(rows ? rowSizesAndPositions : columnSizesAndPositions, names, rows);
        JPanel holder = rows ? rowChartHolder : columnChartHolder;
        holder.removeAll();
        if (chart != null) {
            chart.setProject(project);
            holder.add(chart);
        }
        holder.revalidate();
        holder.repaint();
        if (rows) {
            rowChart = chart;
        } else {
            columnChart = chart;
        }
    }

    private void updateDendrogramVisibility() {
        if (rowDendrogramPanel != null) {
            boolean visible = project.isRowSortOrderPreservesDendrogram() && project.getViewRowCount() == project.getOriginalDataset().getRowCount();
            rowDendrogramPanel.setVisible(visible);
            rowDendrogramScrollPane.setVisible(visible);
        }
        if (columnDendrogramPanel != null) {
            columnDendrogramPanel.setVisible(project.isColumnSortOrderPreservesDendrogram());
        }
    }

    /**
     * Takes a new length, if it changed, and the group gaps.
     */
    private static void updateSizesAndPositions(DefaultSizesAndPositions sizesAndPositions, int length, float[] spaces) {
        int type = SizesAndPositionsEvent.SPACES_CHANGED;
        if (sizesAndPositions.getLength() != length) {
            sizesAndPositions.setLength(length);
            type |= SizesAndPositionsEvent.LENGTH_CHANGED;
        }
        sizesAndPositions.setSpaceSizes(spaces);
        sizesAndPositions.notifyListeners(type);
    }

    /**
     * Sets both sizes. The element panel skips the column notification when the rows change too,
     * so its image is rebuilt once.
     */
    private void setSizes(float rowSize, float columnSize) {
        boolean rowsChanged = rowSize != getRowSize();
        boolean columnsChanged = columnSize != getColumnSize();
        rowSizesAndPositions.setSize(rowSize);
        columnSizesAndPositions.setSize(columnSize);
        if (columnsChanged) {
            elementPanel.setIgnoreColumnSizesAndPositionsEvent(rowsChanged);
            columnSizesAndPositions.notifyListeners(SizesAndPositionsEvent.SIZE_CHANGED);
            elementPanel.setIgnoreColumnSizesAndPositionsEvent(false);
        }
        if (rowsChanged) {
            rowSizesAndPositions.notifyListeners(SizesAndPositionsEvent.SIZE_CHANGED);
        }
    }

    /**
     * Pressing and dragging selects the rows and columns between the pressed and the current
     * element (Shift extends from the last press, the menu shortcut key adds to the selection);
     * releasing sets the element selection. Moving sets the mouse moved position.
     */
    private class ElementMouseListener extends MouseInputAdapter {
        private boolean add;
        private int anchorColumn = -1;
        private int anchorRow = -1;
        private int column;
        private boolean pressed;
        private int row;

        public void mouseDragged(MouseEvent e) {
            if (pressed) {
                row = Math.max(0, Math.min(rowSizesAndPositions.getIndex(e.getY(), false), rowSizesAndPositions.getLength() - 1));
                column = Math.max(0, Math.min(columnSizesAndPositions.getIndex(e.getX(), false), columnSizesAndPositions.getLength() - 1));
                select();
            }
        }

        public void mouseExited(MouseEvent e) {
            setMouseMovedPosition(-1, -1);
        }

        public void mouseMoved(MouseEvent e) {
            int row = rowSizesAndPositions.getIndex(e.getY(), true);
            int column = columnSizesAndPositions.getIndex(e.getX(), true);
            setMouseMovedPosition(row == -1 ? -1 : project.convertViewRowIndexToModel(row), column == -1 ? -1 : project.convertViewColumnIndexToModel(column));
        }

        public void mousePressed(MouseEvent e) {
            int row = rowSizesAndPositions.getIndex(e.getY(), true);
            int column = columnSizesAndPositions.getIndex(e.getX(), true);
            pressed = !e.isPopupTrigger() && SwingUtilities.isLeftMouseButton(e) && row != -1 && column != -1;
            if (pressed) {
                elementPanel.requestFocusInWindow();
                this.row = row;
                this.column = column;
                if (!e.isShiftDown() || anchorRow == -1 || anchorRow >= rowSizesAndPositions.getLength() || anchorColumn >= columnSizesAndPositions.getLength()) {
                    anchorRow = row;
                    anchorColumn = column;
                }
                add = (e.getModifiers() & UIUtil.getMenuShortcutKeyMask()) != 0;
                select();
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (pressed && elementSelectionEnabled) {
                List<MatrixElement> elements = new ArrayList<MatrixElement>();
                for (int i = Math.min(anchorRow, row), lastRow = Math.max(anchorRow, row); i <= lastRow; i++) {
                    for (int j = Math.min(anchorColumn, column), lastColumn = Math.max(anchorColumn, column); j <= lastColumn; j++) {
                        elements.add(new MatrixElement(project.convertViewRowIndexToModel(i), project.convertViewColumnIndexToModel(j)));
                    }
                }
                project.getElementSelectionModel().setSelectedElements(elements);
            }
            pressed = false;
        }

        private void select() {
            ListSelectionModel rows = project.getRowSelectionModel().getViewSelectionModel();
            ListSelectionModel columns = project.getColumnSelectionModel().getViewSelectionModel();
            if (add) {
                rows.addSelectionInterval(anchorRow, row);
                columns.addSelectionInterval(anchorColumn, column);
            } else {
                rows.setSelectionInterval(anchorRow, row);
                columns.setSelectionInterval(anchorColumn, column);
            }
        }
    }
}
