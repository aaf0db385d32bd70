/*
 * Builds and drives a Swing view of a collection of ranked lists. The view has a grid of
 * RankedListComponents with row and column headers, plus docked frames for annotations, view
 * settings, legends and a table of the selected list. setRankedLists is the central rebuild: it
 * lays the lists out with get2dArray, recreates components and headers, copies display settings
 * from the previous top-left component, and restores the selection. Collection changes, label
 * choices, highlight track changes and grid setters all end there, while property setters push
 * values to every live component. As a Drawable it stacks headers, grid rows and optional per-list
 * tables of highlighted items into one image.
 */
package org.tornenex.genee.cmap.rankedlist;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideLabel;
import com.jidesoft.swing.JideSplitPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.filter.AbstractFloatFilter;
import org.tornenex.genee.filter.RankedListFilterableAttribute;
import org.tornenex.genee.gui.CartesianProductHeader;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.DrawableSpacer;
import org.tornenex.genee.gui.DrawableWrapper;
import org.tornenex.genee.gui.JideSplitPaneSynchronizer;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.grid.AttributesDragAndDropComponent;
import org.tornenex.genee.gui.scroll.RankedListVerticalScrollBarUIHelper;
import org.tornenex.genee.heatmap.menu.HorizontalDrawableArray;
import org.tornenex.genee.heatmap.menu.VerticalDrawableArray;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.rankedlist.AverageRankedList;
import org.tornenex.genee.matrix.rankedlist.DatasetRankedList;
import org.tornenex.genee.matrix.rankedlist.RankedList;
import org.tornenex.genee.matrix.rankedlist.RankedListCollection;
import org.tornenex.genee.matrix.rankedlist.SlicedRankedList;
import org.tornenex.genee.table.TableDrawer;

/**
 * draw and getDrawableSize work on a drawable that is rebuilt from the current grid on every call,
 * whereas getComponent returns the live interactive split pane.
 */
public class RankedListController implements Drawable {

    /**
     * Built with this controller passed in; isSyncSelection reads its state rather than a field
     * here.
     */
    private RankedListOptionsPanel optionsPanel;
    /**
     * Kept as a field so that one listener instance is registered on the collection; any
     * collection change rebuilds the whole grid.
     */
    private ChangeListener modelChangeListener;

    private JScrollPane rankedListOptionsScrollPane;
    /**
     * Created lazily by showOptionsDialog and then reused for later calls.
     */
    private GENEEWindow optionsDialog;
    private RankedListDropComponent rankedListDropComponent;
    /**
     * When true, getDrawable appends a labelled table of highlighted items for each component to
     * the composed image, but only while some ids are highlighted.
     */
    private boolean includeTableInSavedImage = true;
    private String labelBy;


    private JPanel rankedListsPanel;

    private JPanel columnHeaderPanel;
    private JPanel rowHeaderPanel;

    /**
     * Starts as 0x0, so the first setRankedLists finds no prior top-left component to copy
     * settings from. Cells can be null where a wrapped grid has no list, so every loop over this
     * array checks for null.
     */
    private RankedListComponent[][] rankedListComponents = new RankedListComponent[0][0];
    private RankedListCollection rankedListCollection;
    /**
     * Holds a component of the current grid; after a rebuild, setRankedLists replaces it with the
     * new component whose list equals the old one.
     */
    private RankedListComponent selectedRankedListComponent;

    private JideSplitPane rightVerticalSplitPane;
    private JideSplitPane horizontalSplitter;
    private JideSplitPane rankedListHorizontalSplitter;

    private CartesianProductHeader[] rowProductHeaders;
    private CartesianProductHeader[] columnProductHeaders;

    /**
     * The default MAX_VALUE means get2dArray never wraps, because the column count can't be at or
     * below any collection size; setGridColumns lowers it.
     */
    private int gridColumns = Integer.MAX_VALUE;
    /**
     * Both flags are recomputed on every rebuild: row names show only for a single-column grid
     * with more than one row, and column names only for a single-row grid.
     */
    private boolean showRowNames;
    private boolean showColumnNames;

    private boolean wrapRankedLists = false;
    /**
     * Sets the check marks in the popup menu. New components made by a rebuild take their mode
     * from the old top-left component instead of from this field.
     */
    private int drawReferenceMode = 0;

    /**
     * Unlike bar sizes and colors, the mask filter and alpha are kept here because setRankedLists
     * applies these two fields to every new component.
     */
    private AbstractFloatFilter maskFilter;
    private int maskAlpha = 60;

    /**
     * When true, the unwrapped single-row grid gets one extra trailing column holding an
     * AverageRankedList.
     */
    private boolean showAverageRankedList = false;

    private List<String> labelByChoices;

    /**
     * The order of steps matters. The table model must exist before the table, every docking frame
     * is added before loadLayoutData, legends are hidden after it, and the first setRankedLists
     * runs only after every panel and split pane it touches has been created.
     */
    public RankedListController(RankedListCollection rankedListCollection,
                                RankedList prototypeRankedList,
                                List<String> labelByChoices,
                                String labelBy) {


        this.rankedListCollection = rankedListCollection;
        this.labelBy = labelBy;
        this.labelByChoices = labelByChoices;

        // The filterable attributes are the prototype's metadata attributes plus one
        // AdvancedQueryAttribute appended last. The same array feeds both the drop component and
        // the drag component.
        List<RankedListMetadataDragComponent.RankedListAttribute> rankedListAttributes =
                RankedListMetadataDragComponent.createAttributes(prototypeRankedList);

        List<RankedListFilterableAttribute> filterableAttributes = new ArrayList<RankedListFilterableAttribute>();
        filterableAttributes.addAll(rankedListAttributes);
        filterableAttributes.add(new RankedListMetadataDragComponent.AdvancedQueryAttribute("Advanced", prototypeRankedList));

        modelChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setRankedLists();
            }
        };

        RankedListFilterableAttribute[] attributes = filterableAttributes.toArray(new RankedListFilterableAttribute[0]);
        rankedListDropComponent = new RankedListDropComponent(prototypeRankedList, attributes,
                rankedListCollection.getInstanceColorModel());


        // Must be created before the table that is built around it further down.
        rankedListTableModel = new RankedListTableModel();

        // The listener is added after setSelectedItem, so the initial selection doesn't fire it
        // and doesn't trigger an early rebuild.
        UIUtil.setElements(rankedListDropComponent.getLabelRankedListsByComboBox(), labelByChoices);
        rankedListDropComponent.getLabelRankedListsByComboBox().setSelectedItem(labelBy);
        rankedListDropComponent.getLabelRankedListsByComboBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                RankedListController.this.labelBy = (String) rankedListDropComponent.getLabelRankedListsByComboBox().getSelectedItem();

                RankedListCollection col = getRankedListCollection();

                // Only DatasetRankedList entries take the new label choice; lists of other types
                // are left as they are.
                for (int i = 0, n = col.size(); i < n; i++) {
                    RankedList rl = col.getRankedList(i);
                    if (rl instanceof DatasetRankedList) {
                        ((DatasetRankedList) rl).setLabelBy(RankedListController.this.labelBy);
                    }
                }

                // A rebuild is needed so that components and header labels read the new names.
                setRankedLists();
            }
        });

        rankedListTable = new RankedListTable(rankedListDropComponent.getHighlightTrack(), rankedListTableModel);

        horizontalSplitter = new JideSplitPane(JSplitPane.HORIZONTAL_SPLIT);


        // The helper shares the table and the highlight track. setSelectedRankedListComponent
        // later gives it the same list, full or sliced, that the table shows.
        rankedListVerticalScrollBarUIHelper =
                new RankedListVerticalScrollBarUIHelper(rankedListTable, rankedListDropComponent.getHighlightTrack(), prototypeRankedList);

        JScrollPane tableScrollPane = new JScrollPane(rankedListTable);
        tableScrollPane.getVerticalScrollBar().setUI(RankedListVerticalScrollBarUIHelper.createScrollBarUI(rankedListVerticalScrollBarUIHelper));
        // A zero minimum size lets the enclosing split and dock containers shrink this pane fully.
        tableScrollPane.setMinimumSize(new Dimension());

        rankedListsPanel = new JPanel();

        dockableHolderPanel = new DockableHolderPanel();
        dockingManager = dockableHolderPanel.getDockingManager();
        AttributesDragAndDropComponent.configureDockingManager(dockingManager);

        JComponent dragComponent =
                new RankedListMetadataDragComponent(prototypeRankedList, attributes).getComponent();

        JComponent[] legends =
                new JComponent[]{
                        new ColorByLegend(rankedListDropComponent.getHighlightTrack()),
                        new SizeByLegend(rankedListDropComponent.getHighlightTrack())};

        // Both legends listen to the same highlight track. The first frame is titled Color and the
        // second Size; both are hidden once the layout has loaded.
        DockableFrame[] legendFrames = new DockableFrame[legends.length];
        for (int i = 0; i < legends.length; i++) {
            JComponent legend = legends[i];

            DockableFrame frame =
                    AttributesDragAndDropComponent.createDockableFrame(4, i + 1,
                            i == 0 ? "Color" : "Size", null);
            JScrollPane sp = AttributesDragAndDropComponent.createScrollPane(legend, frame);
            sp.setBackground(UIManager.getColor("Panel.background"));
            frame.getContentPane().add(sp);
            dockingManager.addFrame(frame);
            legendFrames[i] = frame;
        }

        rankedListDropComponent.getComponent().setMinimumSize(new Dimension());

        JPanel tableAndLabelPanel = new JPanel(new BorderLayout());
        tableAndLabelPanel.setMinimumSize(new Dimension());
        selectedLabel = UIUtil.createBoldLabel(" ");
        tableAndLabelPanel.add(selectedLabel, BorderLayout.NORTH);
        tableAndLabelPanel.add(tableScrollPane);

        // On any highlight track change, the current selection is reapplied with force so that the
        // table is refilled against the new highlighted ids, and then the whole grid is rebuilt.
        rankedListDropComponent.getHighlightTrack().addHighlightTrackListener(new HighlightTrackListener() {
            public void trackChanged(HighlightTrackEvent e) {
                setSelectedRankedListComponent(selectedRankedListComponent, true);
                rankedListTable.revalidate();
                rankedListTable.repaint();
                setRankedLists();
            }
        });


        // Built from this controller; its scroll pane goes into the options dialog when that
        // dialog is first shown.
        optionsPanel = new RankedListOptionsPanel(this);

        rankedListOptionsScrollPane =
                UIUtil.createNoBorderScrollPane(optionsPanel);

        dockingManager.addFrame(AttributesDragAndDropComponent.createDockableFrame(8,
                0, "Annotations",
                UIUtil.createNoBorderScrollPane(dragComponent)));

        dockingManager.addFrame(AttributesDragAndDropComponent.createDockableFrame(4,
                0, "View",
                UIUtil.createNoBorderScrollPane(rankedListDropComponent.getComponent())));

        DockableFrame f = AttributesDragAndDropComponent.createDockableFrame(2, 0, "Selected Ranked List Table", tableAndLabelPanel);
        f.setDockedHeight(200);
        dockingManager.addFrame(f);

        // Called only after all the frames below have been added to the docking manager.
        dockingManager.loadLayoutData();

        // Hiding the legends after the layout has loaded leaves them hidden whatever the loaded
        // layout held.
        for (int i = 0; i < legendFrames.length; i++) {
            legendFrames[i].getDockingManager().hideFrame(legendFrames[i].getKey());
        }


        horizontalSplitter.addPane(dockableHolderPanel);


        columnHeaderPanel = new JPanel();
        rowHeaderPanel = new JPanel();

        // From here on, every collection change rebuilds the grid through modelChangeListener.
        rankedListCollection.addChangeListener(modelChangeListener);

        rightVerticalSplitPane = new JideSplitPane(JSplitPane.VERTICAL_SPLIT);


        JScrollPane rankedListScrollPane = UIUtil.createNoBorderScrollPane(rankedListsPanel);

        JScrollPane columnHeaderScrollPane = UIUtil.createNoBorderScrollPane(columnHeaderPanel);
        // Sharing the grid's horizontal model makes the column header scroll sideways with the
        // grid, while the NEVER policies keep the header pane from showing scroll bars of its own.
        columnHeaderScrollPane.getHorizontalScrollBar()
                .setModel(rankedListScrollPane.getHorizontalScrollBar().getModel());

        columnHeaderScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        columnHeaderScrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        rightVerticalSplitPane.addPane(columnHeaderScrollPane);
        rightVerticalSplitPane.addPane(rankedListScrollPane);

        JideSplitPane leftVerticalSplitPane = new JideSplitPane(JSplitPane.VERTICAL_SPLIT);

        JScrollPane rowHeaderScrollPane = UIUtil.createNoBorderScrollPane(rowHeaderPanel);
        rowHeaderScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        rowHeaderScrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // In the same way, the row header shares the grid's vertical model and follows its
        // vertical scrolling.
        rowHeaderScrollPane.getVerticalScrollBar().setModel(rankedListScrollPane.getVerticalScrollBar().getModel());


        // The blank top pane sits level with the column header, so the row headers line up with
        // the grid rows beside them.
        leftVerticalSplitPane.addPane(new JPanel());
        leftVerticalSplitPane.addPane(rowHeaderScrollPane);

        rankedListHorizontalSplitter = new JideSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        rankedListHorizontalSplitter.addPane(leftVerticalSplitPane);
        rankedListHorizontalSplitter.addPane(rightVerticalSplitPane);


        horizontalSplitter.addPane(rankedListHorizontalSplitter);
        // This is the first build. No components exist yet, so no display settings are copied from
        // a prior one.
        setRankedLists();
        // Runs only after the first grid has been built.
        optionsPanel.setPropertiesFromSavedSettings(null);

        // Constructed with both vertical split panes; no reference to it is kept.
        new JideSplitPaneSynchronizer(leftVerticalSplitPane, rightVerticalSplitPane);

    }

    public String getLabelBy() {
        return labelBy;
    }

    public void setLabelBy(String labelBy) {
        this.labelBy = labelBy;
    }

    /**
     * Removes and disposes the docking frames. The collection change listener remains registered
     * on the collection.
     */
    public void dispose() {
        dockingManager.removeAllFrames();
        dockingManager.dispose();
    }

    /**
     * A new composite is built for each call, so the image reflects the grid and highlights at
     * that moment.
     */
    public void draw(Graphics g, Rectangle clip) {
        getDrawable().draw(g, clip);
    }

    public Component getComponent() {
        return horizontalSplitter;
    }

    /**
     * This also rebuilds the composite, so the size matches a later draw only if the state doesn't
     * change in between.
     */
    public Dimension getDrawableSize() {
        return getDrawable().getDrawableSize();
    }

    public int getGridColumns() {
        return gridColumns;
    }

    public AbstractFloatFilter getMaskFilter() {
        return maskFilter;
    }

    public ChangeListener getModelChangeListener() {
        return modelChangeListener;
    }

    public RankedListCollection getRankedListCollection() {
        return rankedListCollection;
    }

    public RankedListComponent[][] getRankedListComponents() {
        return rankedListComponents;
    }

    public RankedListDropComponent getRankedListDropComponent() {
        return rankedListDropComponent;
    }

    public RankedListComponent getSelectedRankedListComponent() {
        return selectedRankedListComponent;
    }

    public boolean isIncludeTableInSavedImage() {
        return includeTableInSavedImage;
    }

    public boolean isShowHighlightedInstancesOnly() {
        return showHighlightedInstancesOnly;
    }

    public boolean isSyncSelection() {
        return optionsPanel.isSyncSelection();
    }

    public boolean isWrapRankedLists() {
        return wrapRankedLists;
    }

    /**
     * Bar sizes, line thickness, gradient, ranks and colors aren't stored in this class. They
     * survive a rebuild only because setRankedLists copies them from the old top-left component to
     * every new component.
     */
    public void setBarHeight(int value) {
        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setBarHeight(value);
                }
            }
        }

        revalidateAndRepaintAll();
    }

    public void setBarWidth(int value) {
        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setBarWidth(value);
                }
            }
        }

        revalidateAndRepaintAll();
    }

    /**
     * Unlike the size setters, this method and the three color setters don't revalidate or
     * repaint.
     */
    public void setDrawGradient(boolean b) {
        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setDrawGradient(b);
                }
            }
        }
    }

    public void setDrawRanks(boolean b) {
        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setDrawRanks(b);
                }
            }
        }

        revalidateAndRepaintAll();

    }

    /**
     * Stores the mode so that the popup check marks match it, then pushes the mode to every
     * component.
     */
    public void setDrawReferenceMode(int mode) {

        drawReferenceMode = mode;

        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setDrawReferenceMode(drawReferenceMode);
                }
            }
        }

        revalidateAndRepaintAll();
    }

    /**
     * Values below 1 are clamped, so a request for 0 columns becomes 1. With doLayout false the
     * new values take effect only at the next rebuild.
     */
    public void setGridColumns(boolean wrapRankedLists, int columns, boolean doLayout) {
        if (columns < 1) {
            columns = 1;
        }

        this.wrapRankedLists = wrapRankedLists;
        gridColumns = columns;

        if (doLayout) {
            setRankedLists();
        }
    }

    public void setIncludeTableInSavedImage(boolean includeTableInSavedImage) {
        this.includeTableInSavedImage = includeTableInSavedImage;
    }

    public void setLineThickness(float value) {
        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setLineThickness(value);
                }
            }
        }

        revalidateAndRepaintAll();
    }

    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;

        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setMaskAlpha(maskAlpha);
                }
            }
        }

        revalidateAndRepaintAll();
    }

    public void setMaskFilter(AbstractFloatFilter maskFilter) {
        this.maskFilter = maskFilter;
        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setMaskFilter(maskFilter);
                }
            }
        }

        revalidateAndRepaintAll();
    }

    public void setNegativeColor(Color color) {
        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setNegativeColor(color);
                }
            }
        }
    }

    public void setNullColor(Color color) {
        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setNullColor(color);
                }
            }
        }
    }

    public void setPositiveColor(Color color) {
        for (RankedListComponent[] array : rankedListComponents) {
            for (RankedListComponent c : array) {
                if (c != null) {
                    c.setPositiveColor(color);
                }
            }
        }
    }

    /**
     * Only takes effect the next time setSelectedRankedListComponent fills the table; the current
     * table isn't refreshed here.
     */
    public void setShowHighlightedInstancesOnly(boolean showHighlightedInstancesOnly) {
        this.showHighlightedInstancesOnly = showHighlightedInstancesOnly;
    }

    /**
     * The first call builds the dialog around the shared options scroll pane; later calls only
     * show it again.
     */
    public void showOptionsDialog() {
        if (optionsDialog == null) {
            optionsDialog = Application.createDialog(getComponent(), "Ranked List Options");
            optionsDialog.getContentPane().add(rankedListOptionsScrollPane);
            optionsDialog.pack();
        }
        optionsDialog.setVisible(true);
    }

    /**
     * Divider positions follow the headers' preferred sizes, capped at 100 px. A row header that
     * prefers a width of 140 puts the left divider at 100, and one that prefers 60 puts it at 60.
     * The top divider is set the same way from the column header's preferred height.
     */
    void revalidateAndRepaintAll() {
        rowHeaderPanel.revalidate();
        rowHeaderPanel.repaint();
        columnHeaderPanel.revalidate();
        columnHeaderPanel.repaint();
        rankedListsPanel.revalidate();
        rankedListsPanel.repaint();

        rankedListHorizontalSplitter.setDividerLocations(new int[]{Math.min(100, rowHeaderPanel.getPreferredSize().width)});
        rightVerticalSplitPane.setDividerLocations(new int[]{Math.min(100, columnHeaderPanel.getPreferredSize().height)});
    }

    /**
     * With force false, reselecting the current component does nothing; with force true, the table
     * is refilled for the same component. A null argument changes nothing, not even the table.
     */
    void setSelectedRankedListComponent(RankedListComponent rankedListComponent, boolean force) {
        if (force || rankedListComponent != selectedRankedListComponent) {

            if (rankedListComponent != null) {
                if (this.selectedRankedListComponent != null) {
                    // The previous selection loses its whole border, including any titled border.
                    this.selectedRankedListComponent.setBorder(null);
                }
                this.selectedRankedListComponent = rankedListComponent;

                // The 2 px selection line is wrapped around the name title whenever getBorder
                // returns one.
                Border selectionBorder = BorderFactory.createLineBorder(UIUtil.SELECTION_COLOR, 2);
                Border border = getBorder(rankedListComponent);
                if (border != null) {
                    selectionBorder = BorderFactory.createCompoundBorder(selectionBorder, border);
                }
                rankedListComponent.setBorder(selectionBorder);

                selectedLabel.setText(rankedListComponent.getRankedList().getName());

            // The table shows only the highlighted ids, as a SlicedRankedList, when that option is
            // on and the track holds any highlights; otherwise it shows the whole list. The model
            // keeps the full list alongside, and the scroll bar helper gets that full list sliced
            // by the same ids.
            if (showHighlightedInstancesOnly &&
                    rankedListDropComponent.getHighlightTrack().getAllInstanceIds().size() > 0) {


                this.rankedListTableModel.setRankedList(
                        new SlicedRankedList(rankedListComponent.getRankedList(),
                                rankedListDropComponent.getHighlightTrack().getAllInstanceIds()),
                        rankedListComponent.getRankedList());
                this.rankedListVerticalScrollBarUIHelper.setRankedList(
                        new SlicedRankedList(this.rankedListTableModel.getFullRankedList(),
                                rankedListDropComponent.getHighlightTrack().getAllInstanceIds()));

            } else {
                this.rankedListTableModel.setRankedList(rankedListComponent.getRankedList(), rankedListComponent.getRankedList());
                this.rankedListVerticalScrollBarUIHelper.setRankedList(rankedListComponent.getRankedList());
            }
            }

        }

    }

    private JLabel selectedLabel;
    private RankedListVerticalScrollBarUIHelper rankedListVerticalScrollBarUIHelper;

    private RankedListTable rankedListTable;
    private RankedListTableModel rankedListTableModel;
    private DockableHolderPanel dockableHolderPanel;
    private DockingManager dockingManager;

    /**
     * Wrapping applies only when it is enabled and the column count is at most the number of
     * lists; the lists then fill the grid row by row. For example, 7 lists in 3 columns give
     * gridRows = ceil(7/3) = 3, with rows holding 3, 3 and 1 lists and the last row padded with
     * nulls. Otherwise the result is a single row, or 0x0 for an empty collection.
     */
    private RankedList[][] get2dArray() {
        RankedList[][] array;
        if (wrapRankedLists &&
                gridColumns <= rankedListCollection.size()) {
            int gridRows = (int) Math.ceil((double) rankedListCollection.size() / gridColumns);
            array = new RankedList[gridRows][gridColumns];

            int i = 0;
            int j = 0;
            for (int k = 0, n = rankedListCollection.size(); k < n; k++) {
                array[i][j] = rankedListCollection.getRankedList(k);

                j++;
                // After the last column of a row, j reaches gridColumns: with 3 columns, placing
                // at j = 2 makes j = 3, and 3 % 3 == 0, so the next list goes to column 0 of the
                // next row.
                if (j % gridColumns == 0) {
                    j = 0;
                    i++;
                }
            }

            // drop trailing rows that hold no lists
            int nullCount = 0;
            for (int k = array.length - 1; (k >= 0) && (array[k][0] == null); k--) {
                nullCount++;
            }

            if (nullCount > 0) {
                RankedList[][] tmpArray = new RankedList[array.length - nullCount][];
                for (int k = 0, n = tmpArray.length; k < n; k++) {
                    tmpArray[k] = array[k];
                }

                array = tmpArray;
            }
        } else {
            // In the unwrapped case, 3 lists with averaging on give a row of 4 cells, where cell 3
            // holds an AverageRankedList over those 3 lists. The wrapped branch never adds an
            // average.
            array = rankedListCollection.size() == 0 ? new RankedList[0][0]
                    : new RankedList[1][rankedListCollection.size() + (showAverageRankedList ? 1 : 0)];
            List<RankedList> averageList = new ArrayList<RankedList>();
            for (int j = 0, n = rankedListCollection.size(); j < n; j++) {
                RankedList rl = rankedListCollection.getRankedList(j);
                array[0][j] = rl;
                if (showAverageRankedList) {
                    averageList.add(rl);

                }
            }

            if (showAverageRankedList) {
                array[0][rankedListCollection.size()] = new AverageRankedList(averageList.toArray(new RankedList[0]));
            }
        }
        return array;
    }

    /**
     * Titles the component with its list name only when neither row nor column name labels are
     * shown, which is a grid with more than one row and more than one column. The caller wraps
     * this border inside the selection line.
     */
    private Border getBorder(RankedListComponent rankedListComponent) {
        return (showRowNames || showColumnNames ? null :
                new TitledBorder(BorderFactory.createEmptyBorder(),
                        rankedListComponent.getRankedList().getName()));
    }

    /**
     * Stacks drawables from top to bottom. First comes the column header panel, then one row per
     * grid row built from the row header panel's matching child followed by that row's components.
     * Last, when enabled and some ids are highlighted, comes a label, a table and a 30 px spacer
     * for each component.
     */
    private Drawable getDrawable() {

        List<Drawable> rows = new ArrayList<Drawable>();

        rows.add(new DrawableWrapper(columnHeaderPanel));

        for (int i = 0; i < rankedListComponents.length; i++) {
            RankedListComponent[] array = rankedListComponents[i];
            HorizontalDrawableArray horizontalDrawable = new HorizontalDrawableArray(array);

            List<Drawable> tmp = new ArrayList<Drawable>();
            tmp.add((new DrawableWrapper(rowHeaderPanel.getComponent(i))));
            tmp.addAll(Arrays.asList(horizontalDrawable.getArray()));

            rows.add(new HorizontalDrawableArray(tmp.toArray(new Drawable[0])));
        }

        if (includeTableInSavedImage) {
            List<Drawable> tables = new ArrayList<Drawable>();
            if (rankedListDropComponent.getHighlightTrack().getAllInstanceIds().size() > 0) {

                List<TableDrawer> tableDrawers = new ArrayList<TableDrawer>();
                for (RankedListComponent[] array : rankedListComponents) {
                    for (RankedListComponent c : array) {
                        if (c != null) {
                            // Each component gets its own table model limited to the highlighted
                            // ids. This doesn't depend on the interactive table or on
                            // showHighlightedInstancesOnly.
                            RankedListTableModel tableModel = new RankedListTableModel();
                            tableModel.setRankedList(
                                    new SlicedRankedList(c.getRankedList(),
                                            rankedListDropComponent.getHighlightTrack().getAllInstanceIds()),
                                    c.getRankedList());

                            JTable table = new JTable(tableModel);
                            table.setGridColor(UIUtil.LIGHT_BLUE);

                            TableDrawer tableDrawer = new TableDrawer(table) {
                                @Override
                                protected float getPosition(int row) {
                                    return table.getCellRect(row, 0, true).y;
                                }

                                @Override
                                protected float getRowSize() {
                                    return table.getRowHeight();
                                }

                                @Override
                                protected int getRowEnd(Rectangle clip) {
                                    // JTable.rowAtPoint returns -1 for a point outside all rows,
                                    // as the end of a clip that holds the whole table is.
                                    int row = table.rowAtPoint(new Point(0, clip.y + clip.height));
                                    return row == -1 ? table.getRowCount() : row;
                                }

                                @Override
                                protected int getRowStart(Rectangle clip) {
                                    return table.rowAtPoint(new Point(0, clip.y));
                                }

                                @Override
                                public void draw(Graphics g, Rectangle clip) {
                                    // Table content is drawn 25 px lower, and the translation is
                                    // undone afterwards so later drawables aren't shifted. The
                                    // reported size adds 2 px of height.
                                    g.translate(0, 25);
                                    super.draw(g, clip);
                                    g.translate(0, -25);
                                }

                                @Override
                                public Dimension getDrawableSize() {
                                    Dimension d = super.getDrawableSize();
                                    d.height += 2;
                                    return d;
                                }
                            };
                            tableDrawer.init();
                            tableDrawers.add(tableDrawer);

                            String name = c.getRankedList().getName();

                            // The name is cut to 60 characters for the label; the tooltip carries
                            // the same cut name.
                            name = IOUtil.truncate(name, 60);

                            JLabel label = new JLabel(name);
                            label.setToolTipText(name);

                            tables.add(new DrawableWrapper(label));
                            tables.add(tableDrawer);
                            tables.add(new DrawableSpacer(0, 30));
                        }
                    }
                }

                // Every table gets the widest value seen for each column: widths {50, 80} and {70,
                // 60} give {70, 80} for both tables.
                int[] columnWidths = tableDrawers.get(0).getColumnWidths();
                for (TableDrawer td : tableDrawers) {
                    int[] w = td.getColumnWidths();
                    for (int i = 0; i < columnWidths.length; i++) {
                        columnWidths[i] = Math.max(w[i], columnWidths[i]);
                    }
                }
                for (TableDrawer td : tableDrawers) {
                    td.setColumnWidths(columnWidths);
                }

                for (int i = 0; i < tables.size(); i++) {
                    rows.add(tables.get(i));
                }
            }
        }
        return new VerticalDrawableArray(rows.toArray(new Drawable[0]));
    }

    private void moveList(RankedListComponent[] rankedListComponents, int elementIndex, int newIndex) {
        if (elementIndex == newIndex) {
            return;
        }

        if (newIndex < 0) {
            throw new IllegalArgumentException("new index out of range");
        }

        newIndex = Math.min(newIndex, rankedListsPanel.getComponentCount() - 1);
        newIndex = Math.max(newIndex, 0);

        RankedListComponent element = rankedListComponents[elementIndex];

        rankedListsPanel.remove(elementIndex);
        rankedListsPanel.add(element, newIndex);

        rankedListsPanel.invalidate();
        rankedListsPanel.validate();
        rankedListsPanel.repaint();

    }

    /**
     * Throws away and rebuilds all components and headers, in this order: keep the old top-left
     * component, compute the grid, create components, copy display settings onto them, build the
     * row headers and then the column headers, lay everything out, and restore the selection.
     */
    private void setRankedLists() {
        RankedListComponent priorPrototypeRankedListComponent = rankedListComponents.length > 0 ? rankedListComponents[0][0] : null;

        RankedList[][] rankedLists = get2dArray();

        // any mouse motion over a ranked list item causes a highlight
        MouseAdapter activeRankedListMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Scrolls the table to the first id under the pointer, looked up in the table's
                // visible list, which is the sliced one when only highlighted items are shown.
                RankedListComponent source = (RankedListComponent) e.getSource();

                Set<Object> ids = source.getHighligtedInstances(e);

                if (ids.size() > 0) {
                    Object id = ids.iterator().next();

                    int index = rankedListTableModel.getVisibleRankedList().getIndex(id);
                    Rectangle rect = rankedListTable.getCellRect(index, 0, true);
                    rankedListTable.scrollRectToVisible(rect);
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                RankedListComponent source = (RankedListComponent) e.getSource();

                Set<Object> ids = source.getHighligtedInstances(e);

                // A hand cursor appears only while the pointer is over at least one item.
                source.setCursor(ids.size() > 0 ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());

                highlight(ids);
            }

            // A press that opens the popup doesn't change the selection.
            @Override
            public void mousePressed(MouseEvent e) {
                if (!showPopup(e)) {
                    RankedListComponent source = (RankedListComponent) e.getSource();
                    setSelectedRankedListComponent(source, false);
                }
            }

            // The popup is checked on release as well, because Swing reports the popup trigger on
            // press on some platforms and on release on others.
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            // A non-empty set is always passed on. An empty set is passed on only when the track
            // currently holds highlights, so moving over empty space triggers no repaint when
            // nothing is highlighted.
            private void highlight(Set<Object> ids) {
                if (ids.size() > 0) {
                    rankedListDropComponent.getHighlightTrack().addHighlightedIds(ids, true);
                    revalidateAndRepaintAll();
                } else if (!rankedListDropComponent.getHighlightTrack().isHighlightedIdsEmpty()) {
                    rankedListDropComponent.getHighlightTrack().addHighlightedIds(ids, true);
                    revalidateAndRepaintAll();
                }
            }

            // The menu is rebuilt on each trigger, so its check marks reflect drawReferenceMode at
            // that moment. The three items aren't grouped; each one just sets the whole grid to
            // its mode.
            private boolean showPopup(final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu popupMenu = new JPopupMenu();
                    popupMenu.add(new AbstractAction("Set as reference") {
                        public void actionPerformed(ActionEvent actionEvent) {
                            // The reference is the list of the component that received the
                            // triggering event.
                            RankedListComponent source = (RankedListComponent) e.getSource();
                            RankedList rankedList = source.getRankedList();
                            rankedListDropComponent.getHighlightTrack().setReferenceRankedList(rankedList);
                        }
                    });
                    popupMenu.addSeparator();
                    popupMenu.add(new AbstractAction("Clear reference") {
                        public void actionPerformed(ActionEvent actionEvent) {
                            rankedListDropComponent.getHighlightTrack().setReferenceRankedList(null);
                        }
                    });

                    JCheckBoxMenuItem useAngle = new JCheckBoxMenuItem("Use angle", drawReferenceMode == RankedListComponent.DRAW_REFERENCE_ANGLE);
                    JCheckBoxMenuItem usePoints = new JCheckBoxMenuItem("Use points", drawReferenceMode == RankedListComponent.DRAW_REFERENCE_BARPLOT);
                    JCheckBoxMenuItem useLineLength = new JCheckBoxMenuItem("Use line length", drawReferenceMode == RankedListComponent.DRAW_REFERENCE_LINE);

                    useAngle.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            setDrawReferenceMode(RankedListComponent.DRAW_REFERENCE_ANGLE);
                        }
                    });
                    usePoints.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            setDrawReferenceMode(RankedListComponent.DRAW_REFERENCE_BARPLOT);
                        }
                    });
                    useLineLength.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            setDrawReferenceMode(RankedListComponent.DRAW_REFERENCE_LINE);
                        }
                    });

                    popupMenu.addSeparator();
                    popupMenu.add(useAngle);
                    popupMenu.add(usePoints);
                    popupMenu.add(useLineLength);
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                    return true;
                }
                return false;
            }
        };

        MouseListener lineMouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {

            }
        };

        rankedListsPanel.removeAll();

        // Column specs are sized from the first row's length, which every row shares, and row
        // specs from the number of rows.
        rankedListsPanel.setLayout(new FormLayout(
                UIUtil.createStringForFormLayout("2px", "p:none", rankedLists.length == 0 ? 0 : rankedLists[0].length),
                UIUtil.createStringForFormLayout("2px", "p:none", rankedLists.length)));

        rankedListComponents = rankedLists.length == 0 ? new RankedListComponent[0][0]
                : new RankedListComponent[rankedLists.length][rankedLists[0].length];

        // The selected list is read from the field before the rebuild. The local declared below
        // shadows the field until the final call to setSelectedRankedListComponent.
        RankedList selectedRankedList = selectedRankedListComponent == null ? null : selectedRankedListComponent.getRankedList();

        CellConstraints cc = new CellConstraints();

        RankedListComponent selectedRankedListComponent = null;

        showRowNames = rankedLists.length > 1 && rankedLists[0].length == 1;
        showColumnNames = rankedLists.length == 1;

        // Cell (i, j) goes to grid position x = 2j + 1, y = 2i + 1, so the list at row 1, column 2
        // lands in cell (5, 3).
        for (int i = 0, y = 1, nrows = rankedLists.length; i < nrows; i++, y += 2) {
            for (int j = 0, x = 1, ncols = rankedLists[0].length; j < ncols; j++, x += 2) {
                if (rankedLists[i][j] != null) {

                    RankedListComponent rankedListComponent = new RankedListComponent(rankedLists[i][j],
                            rankedListDropComponent.getHighlightTrack());

                    // Matching uses equals, so a list that is equal in the rebuilt grid keeps the
                    // selection.
                    if (rankedLists[i][j].equals(selectedRankedList)) {
                        selectedRankedListComponent = rankedListComponent;
                    }

                    rankedListComponents[i][j] = rankedListComponent;

                    rankedListComponent.addMouseListener(activeRankedListMouseListener);
                    rankedListComponent.addMouseMotionListener(activeRankedListMouseListener);

                    rankedListComponent.addMouseListener(lineMouseListener);

                    rankedListsPanel.add(rankedListComponent, cc.xy(x, y));
                }
            }
        }

        // Mask filter and alpha come from the controller's fields; every other setting is copied
        // from the old top-left component. On the first build there is no old component, so new
        // components keep their own defaults.
        if (priorPrototypeRankedListComponent != null) {
            Color nullColor = priorPrototypeRankedListComponent.getNullColor();
            Color posColor = priorPrototypeRankedListComponent.getPositiveColor();
            Color negColor = priorPrototypeRankedListComponent.getNegativeColor();
            int barWidthValue = priorPrototypeRankedListComponent.getBarWidth();
            int barHeightValue = priorPrototypeRankedListComponent.getBarHeight();
            boolean drawGradient = priorPrototypeRankedListComponent.isDrawGradient();
            boolean drawRanks = priorPrototypeRankedListComponent.isDrawRanks();
            float lineThicknessValue = priorPrototypeRankedListComponent.getLineThickness();

            int drawReferenceMode = priorPrototypeRankedListComponent.getDrawReferenceMode();

            for (RankedListComponent[] array : rankedListComponents) {
                for (RankedListComponent rl : array) {
                    if (rl != null) {
                        rl.setNullColor(nullColor);
                        rl.setPositiveColor(posColor);
                        rl.setNegativeColor(negColor);
                        rl.setMaskFilter(maskFilter);
                        rl.setMaskAlpha(maskAlpha);
                        rl.setBarWidth(barWidthValue);
                        rl.setBarHeight(barHeightValue);
                        rl.setLineThickness(lineThicknessValue);
                        rl.setDrawGradient(drawGradient);
                        rl.setDrawRanks(drawRanks);

                        rl.setDrawReferenceMode(drawReferenceMode);
                    }
                }
            }
        }

        rowHeaderPanel.removeAll();
        rowHeaderPanel.setLayout(new FormLayout(
                "p:none, p:none",
                UIUtil.createStringForFormLayout("2px", "p:none", rankedLists.length)));

        // Each row header reports the preferred height of its row's first component. It reads that
        // component through the field each time it is asked, so it follows the current array.
        rowProductHeaders = new CartesianProductHeader[rankedLists.length];

        for (int i = 0, y = 1, nrows = rankedLists.length; i < nrows; i++, y += 2) {
            final int _i = i;

            CartesianProductHeader rowProductHeader =
                    new CartesianProductHeader(rankedListDropComponent.getHighlightTrack(), false) {
                        @Override
                        public Dimension getPreferredSize() {
                            Dimension d = super.getPreferredSize();
                            d.height = rankedListComponents[_i][0].getPreferredSize().height;
                            return d;
                        }
                    };

            rowProductHeaders[i] = rowProductHeader;

            // The rotated name label goes into column 1 and is sized to the row height; the
            // product header always goes into column 2.
            if (showRowNames) {
                JideLabel label = new JideLabel(rankedLists[i][0].getName());
                label.setToolTipText(label.getText());
                label.setOrientation(SwingConstants.VERTICAL);
                label.setClockwise(false);
                Dimension size = label.getPreferredSize();
                size.height = rankedListComponents[i][0].getPreferredSize().height;
                label.setPreferredSize(size);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                rowHeaderPanel.add(label, cc.xy(1, y));
            }

            rowHeaderPanel.add(rowProductHeader, cc.xy(2, y));


            rowProductHeader.setLeftBorder(1);
            rowProductHeader.setRightBorder(1);
            rowProductHeader.setMinorSpacing(2);
            // The header's grid size follows the bar height of the row's first component.
            rowProductHeader.setGridSize(rankedListComponents[i][0].getBarHeight());
            rowProductHeader.layoutLabels();
        }


        columnProductHeaders = new CartesianProductHeader[rankedLists.length == 0 ? 0 : rankedLists[0].length];

        columnHeaderPanel.removeAll();
        columnHeaderPanel.setLayout(new FormLayout(
                UIUtil.createStringForFormLayout("2px", "p:none", rankedLists.length == 0 ? 0 : rankedLists[0].length),
                "p:none, p:none"));

        for (int j = 0, x = 1, ncols = rankedLists.length == 0 ? 0 : rankedLists[0].length; j < ncols; j++, x += 2) {
            final int _j = j;

            CartesianProductHeader columnProductHeader =
                    new CartesianProductHeader(rankedListDropComponent.getHighlightTrack(), true) {
                        @Override
                        public Dimension getPreferredSize() {
                            Dimension d = super.getPreferredSize();
                            d.width = rankedListComponents[0][_j].getPreferredSize().width;
                            return d;
                        }
                    };

            columnProductHeader.setRotated(true);

            final HighlightTrack highlightTrack = rankedListDropComponent.getHighlightTrack();
            // Uses the highlight track's maximum size when a size-by attribute is set, otherwise
            // its default line width, truncated to int. For example, a bar width of 10 and a max
            // size of 4.5 give a grid size of 10 + 4 = 14.
            int maxLineWidth = (int)(highlightTrack.getSizeBy() != null ? highlightTrack.getMaxSize() : highlightTrack.getDefaultLineWidth());

            columnProductHeader.setLeftBorder(1);
            columnProductHeader.setRightBorder(1);
            columnProductHeader.setMinorSpacing(2);
            columnProductHeader.setGridSize(rankedListComponents[0][j].getBarWidth() + maxLineWidth);
            columnProductHeader.layoutLabels();

            // Each column label has the width of that column's first component and sits in row 1,
            // above the product header in row 2.
            if (showColumnNames) {
                JideLabel label = new JideLabel(rankedLists[0][j].getName());
                label.setToolTipText(label.getText());
                Dimension size = label.getPreferredSize();
                size.width = rankedListComponents[0][_j].getPreferredSize().width;
                label.setPreferredSize(size);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                columnHeaderPanel.add(label, cc.xy(x, 1));
            }

            columnHeaderPanel.add(columnProductHeader, cc.xy(x, 2));

            columnProductHeaders[j] = columnProductHeader;
        }

        revalidateAndRepaintAll();

        // Restores the previous selection when an equal list survived the rebuild; otherwise it
        // selects the top-left component, or nothing for an empty grid. force false is enough
        // because a freshly created component is never the same object as the old field.
        setSelectedRankedListComponent(selectedRankedListComponent == null ?
                (rankedListComponents.length == 0 ? null : rankedListComponents[0][0]) : selectedRankedListComponent,
                false);
    }

    /**
     * Read when setSelectedRankedListComponent fills the table; it has no effect on the per-list
     * tables in the saved image.
     */
    private boolean showHighlightedInstancesOnly = false;
}
