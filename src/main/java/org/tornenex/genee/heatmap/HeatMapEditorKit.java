/*
 * Builds and holds every Swing action that the menus and toolbars of one HeatMapPanel use. The
 * constructor creates them all once, binding panel-dependent ones to the given panel, and the
 * getters hand out those same instances. Each caller therefore shares each action's enabled state
 * and values. A static registry of per-row statistic functions is filled once at class load and
 * looked up by display name.
 */
package org.tornenex.genee.heatmap;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.tornenex.genee.chart.action.BoxPlotAction;
import org.tornenex.genee.chart.action.HistogramAction;
import org.tornenex.genee.chart.action.ProfileAction;
import org.tornenex.genee.cmap.rankedlist.RankedListAction;
import org.tornenex.genee.filter.FilterRowsAction;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.MetadataEditor;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.ZoomInAction;
import org.tornenex.genee.gui.ZoomOutAction;
import org.tornenex.genee.gui.actions.ColumnDistanceMatrixAction;
import org.tornenex.genee.gui.actions.DistanceMatrixAction;
import org.tornenex.genee.gui.actions.HierarchicalClusteringAction;
import org.tornenex.genee.gui.actions.MarkerSelectionAction;
import org.tornenex.genee.gui.actions.NewHeatMapAction;
import org.tornenex.genee.gui.actions.RowDistanceMatrixAction;
import org.tornenex.genee.gui.actions.SaveDatasetAction;
import org.tornenex.genee.heatmap.menu.AboutAction;
import org.tornenex.genee.heatmap.menu.SaveImageAction;
import org.tornenex.genee.heatmap.menu.preprocess.MaskAction;
import org.tornenex.genee.heatmap.menu.preprocess.ResetMaskAction;
import org.tornenex.genee.heatmap.menu.preprocess.UnMaskAction;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.math.stat.function.CoefficientOfVariation;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.math.stat.function.Max;
import org.tornenex.genee.math.stat.function.MaxDividedByMin;
import org.tornenex.genee.math.stat.function.MaxMinusMin;
import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.math.stat.function.Median;
import org.tornenex.genee.math.stat.function.MedianAbsoluteDeviation;
import org.tornenex.genee.math.stat.function.Stdev;
import org.tornenex.genee.table.CopyTableAction;
import org.tornenex.genee.table.SortRowsDialog;

public class HeatMapEditorKit {

    /**
     * This list is shared by every instance and keeps the order in which the functions are added
     * below. getDefaultFunctions returns this list itself, not a copy.
     */
    private static List<FloatListFunction> DEFAULT_FUNCTIONS = new ArrayList();

    /**
     * The keys are each function's toString(). Two functions with the same string would leave only
     * the later one here.
     */
    private static Map<String, FloatListFunction> nameToFunction;

    static {
        DEFAULT_FUNCTIONS.add(new CoefficientOfVariation());
        DEFAULT_FUNCTIONS.add(new Max());
        DEFAULT_FUNCTIONS.add(new MaxDividedByMin());
        DEFAULT_FUNCTIONS.add(new MaxMinusMin());
        DEFAULT_FUNCTIONS.add(new Mean());
        DEFAULT_FUNCTIONS.add(new MedianAbsoluteDeviation());
        DEFAULT_FUNCTIONS.add(new Median());
        DEFAULT_FUNCTIONS.add(new Stdev());

        // This map is built after the list is filled because it is derived from the list's
        // contents.
        nameToFunction = new HashMap();
        for (FloatListFunction f : DEFAULT_FUNCTIONS) {
            nameToFunction.put(f.toString(), f);
        }
    }

    private DistanceMatrixAction columnCorrelationMatrixAction;
    private ProfileAction columnProfileAction;
    private CopyTableAction copyAction;
    private AbstractAction cutColumnDendrogramAction;
    private AbstractAction cutRowDendrogramAction;
    private Action datasetTableViewAction;
    private Action hierarchicalClusteringAction;
    private MaskAction maskColumnsAction;
    private MaskAction maskRowsAction;
    private NewHeatMapAction newHeatMapAction;
    private ResetMaskAction resetMaskColumnsAction;
    private ResetMaskAction resetMaskRowsAction;
    private DistanceMatrixAction rowCorrelationMatrixAction;
    /**
     * The histogram and save-dataset actions are created at field initialization because they take
     * no panel. They therefore exist before the constructor body runs.
     */
    private HistogramAction histogramAction = new HistogramAction();
    private Action rowProfileAction;
    private AbstractAction sortColumnsAction;
    private AbstractAction sortRowsAction;
    private UnMaskAction unMaskColumnsAction;
    private UnMaskAction unMaskRowsAction;
    private PreferencesAction preferencesAction;
    private ZoomInAction zoomInAction;
    private ZoomOutAction zoomOutAction;
    private Action markerSelectionAction;
    private Action boxPlotAction;
    private Action editColumnAnnotationsAction;
    private Action editRowAnnotationsAction;
    private FilterRowsAction filterRowsAction;
    private Action aboutAction;
    private Action rankedListAction;
    private AbstractAction rowDendrogramBranchColorAction;
    private AbstractAction columnDendrogramBranchColorAction;
    private SaveImageAction saveImageAction;
    private SaveDatasetAction saveDatasetAction = new SaveDatasetAction();

    /**
     * The panel's row and column tables, project and dendrogram panels are read here. Each
     * dendrogram action's enabled flag is set once from whether that dendrogram panel exists at
     * construction, and nothing below updates it later.
     */
    public HeatMapEditorKit(final HeatMapPanel heatMapPanel) {

        this.rankedListAction = new RankedListAction(heatMapPanel);
        saveImageAction = new SaveImageAction();
        aboutAction = new AboutAction();
        filterRowsAction = new FilterRowsAction(heatMapPanel);
        editColumnAnnotationsAction = MetadataEditor.createAction(false);
        editRowAnnotationsAction = MetadataEditor.createAction(true);
        markerSelectionAction = new MarkerSelectionAction();
        // The two flags pair by position with the two tables: false goes with the row table and
        // true with the column table.
        copyAction = new CopyTableAction(new JTable[] { heatMapPanel.getRowTable(), heatMapPanel.getColumnTable() }, new boolean[] { false, true });
        datasetTableViewAction = new DatasetTableAction(heatMapPanel.getProject());
        sortColumnsAction = new SortColumnsAction(heatMapPanel);
        sortRowsAction = new SortRowsAction(heatMapPanel);
        hierarchicalClusteringAction = new HierarchicalClusteringAction();
        // The table view action's tooltip and icon are set here after construction, so they
        // override any values the action set itself.
        datasetTableViewAction.putValue(Action.SHORT_DESCRIPTION, "Table view of selected rows and columns");
        datasetTableViewAction.putValue(Action.SMALL_ICON, IconManager.loadIcon("16x16/15407.sc_inserttable.png"));
        columnCorrelationMatrixAction = new ColumnDistanceMatrixAction();
        rowCorrelationMatrixAction = new RowDistanceMatrixAction();

        zoomInAction = new ZoomInAction("Both", "Zoom in columns and rows");
        zoomOutAction = new ZoomOutAction("Both", "Zoom out columns and rows");

        boxPlotAction = new BoxPlotAction();

        // Toolkit.getMenuShortcutKeyMask throws HeadlessException without a display, so shortcuts
        // are bound only when one exists. Both actions are named "Both", so each keystroke maps to
        // a key of its own, which the panel's action map resolves. WHEN_IN_FOCUSED_WINDOW makes
        // the shortcut work from any focused component in the window.
        if (!GraphicsEnvironment.isHeadless()) {
            // The equals key with the platform menu modifier is bound, so the unshifted "+" key
            // zooms in.
            KeyStroke ks1 = KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
            heatMapPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks1, "Zoom In");
            heatMapPanel.getActionMap().put("Zoom In", zoomInAction);
            // The accelerator value only lets menu items built from this action show and use the
            // shortcut; the input map binding above makes it work in the panel.
            zoomInAction.putValue(Action.ACCELERATOR_KEY, ks1);

        }

        if (!GraphicsEnvironment.isHeadless()) {
            KeyStroke ks2 = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
            heatMapPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks2, "Zoom Out");
            heatMapPanel.getActionMap().put("Zoom Out", zoomOutAction);
            zoomOutAction.putValue(Action.ACCELERATOR_KEY, ks2);
        }

        // A null check guards against no node being selected, and the user gets an error dialog
        // instead of a cut. The action is disabled further down when there is no column dendrogram
        // panel, because getColumnDendrogramPanel() would then return null here.
        cutColumnDendrogramAction = new AbstractAction("Cut Node") {

            public void actionPerformed(ActionEvent e) {

                if (heatMapPanel.getColumnDendrogramPanel().getSelectedNode() == null) {
                    UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "Please select a dendrogram node first.");
                    return;
                }

                heatMapPanel.getColumnDendrogramPanel().cutSelectedNode();
            }
        };

        cutColumnDendrogramAction.setEnabled(heatMapPanel.getColumnDendrogramPanel() != null);

        // Mirrors the column cut action, but for the row dendrogram.
        cutRowDendrogramAction = new AbstractAction("Cut Node") {

            public void actionPerformed(ActionEvent e) {
                if (heatMapPanel.getRowDendrogramPanel().getSelectedNode() == null) {
                    UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "Please select a dendrogram node first.");
                    return;
                }

                heatMapPanel.getRowDendrogramPanel().cutSelectedNode();
            }
        };

        cutRowDendrogramAction.setEnabled(heatMapPanel.getRowDendrogramPanel() != null);

        // Each press is recorded as a page view under the action's name, "Branch Color", before
        // the row dendrogram's color editor opens.
        rowDendrogramBranchColorAction = new AbstractAction("Branch Color") {
            @Override
            public void actionPerformed(ActionEvent e) {
                TrackerUtil.trackPageView((String) getValue(Action.NAME));
                heatMapPanel.getRowDendrogramColorEditor().show();
            }
        };

        rowDendrogramBranchColorAction.setEnabled(heatMapPanel.getRowDendrogramPanel() != null);

        // Matches the row branch color action, but uses the column dendrogram's color editor. The
        // enabled flag below follows whether the column dendrogram panel exists.
        columnDendrogramBranchColorAction = new AbstractAction("Branch Color") {

            @Override
            public void actionPerformed(ActionEvent e) {
                TrackerUtil.trackPageView((String) getValue(Action.NAME));
                heatMapPanel.getColumnDendrogramColorEditor().show();
            }
        };

        columnDendrogramBranchColorAction.setEnabled(heatMapPanel.getColumnDendrogramPanel() != null);

        preferencesAction = new PreferencesAction();

        newHeatMapAction = new NewHeatMapAction();
        // The boolean is false for the column variants and true for the row variants, matching the
        // field names of each pair.
        maskColumnsAction = new MaskAction(false);
        unMaskColumnsAction = new UnMaskAction(false);
        resetMaskColumnsAction = new ResetMaskAction(false);
        maskRowsAction = new MaskAction(true);
        unMaskRowsAction = new UnMaskAction(true);
        resetMaskRowsAction = new ResetMaskAction(true);

        // The profile actions use the same convention: true for rows and false for columns.
        rowProfileAction = new ProfileAction(true);
        columnProfileAction = new ProfileAction(false);

    }

    public Action getAboutAction() {
        return aboutAction;
    }

    public Action getBoxPlotAction() {
        return boxPlotAction;
    }

    public Action getColumnCorrelationMatrixAction() {
        return columnCorrelationMatrixAction;
    }

    public AbstractAction getColumnDendrogramBranchColorAction() {
        return columnDendrogramBranchColorAction;
    }

    public Action getColumnProfileAction() {
        return columnProfileAction;
    }

    public Action getCopyAction() {
        return copyAction;
    }

    public AbstractAction getCutColumnDendrogramAction() {
        return cutColumnDendrogramAction;
    }

    public AbstractAction getCutRowDendrogramAction() {
        return cutRowDendrogramAction;
    }

    public Action getDatasetTableViewAction() {
        return datasetTableViewAction;
    }

    public Action getEditColumnAnnotationsAction() {
        return editColumnAnnotationsAction;
    }

    public Action getEditRowAnnotationsAction() {
        return editRowAnnotationsAction;
    }

    public Action getFilterRowsAction() {
        return filterRowsAction;
    }

    public Action getHierarchicalClusteringAction() {
        return hierarchicalClusteringAction;
    }

    public Action getHistogramAction() {
        return histogramAction;
    }

    public Action getMarkerSelectionAction() {
        return markerSelectionAction;
    }

    public MaskAction getMaskColumnsAction() {
        return maskColumnsAction;
    }

    public MaskAction getMaskRowsAction() {
        return maskRowsAction;
    }

    public Action getNewHeatMapAction() {
        return newHeatMapAction;
    }

    public Action getRankedListAction() {
        return rankedListAction;
    }

    public ResetMaskAction getResetMaskColumnsAction() {
        return resetMaskColumnsAction;
    }

    public ResetMaskAction getResetMaskRowsAction() {
        return resetMaskRowsAction;
    }

    public Action getRowCorrelationMatrixAction() {
        return rowCorrelationMatrixAction;
    }

    public AbstractAction getRowDendrogramBranchColorAction() {
        return rowDendrogramBranchColorAction;
    }

    public Action getRowProfileAction() {
        return rowProfileAction;
    }

    public Action getSortColumnsAction() {
        return sortColumnsAction;
    }

    public Action getSortRowsAction() {
        return sortRowsAction;
    }

    public UnMaskAction getUnMaskColumnsAction() {
        return unMaskColumnsAction;
    }

    public UnMaskAction getUnMaskRowsAction() {
        return unMaskRowsAction;
    }

    public PreferencesAction getPreferencesAction() {
        return preferencesAction;
    }

    public ZoomInAction getZoomInAction() {
        return zoomInAction;
    }

    public ZoomOutAction getZoomOutAction() {
        return zoomOutAction;
    }

    static public Collection<FloatListFunction> getDefaultFunctions() {
        return DEFAULT_FUNCTIONS;
    }

    /**
     * Looks up the name produced by a function's toString(). It returns null for any name not
     * registered in the static block.
     */
    static public FloatListFunction getFunction(String name) {
        return nameToFunction.get(name);
    }

    /**
     * The dialog is created on the first use and reused afterwards, so one dialog instance serves
     * every later opening from this action.
     */
    public static class SortColumnsAction extends AbstractAction {
        private HeatMapPanel heatmapPanel;
        private SortColumnsDialog sortColumnsDialog;

        public void actionPerformed(ActionEvent e) {
            if (sortColumnsDialog == null) {
                sortColumnsDialog = new SortColumnsDialog(heatmapPanel);
            }

            sortColumnsDialog.show();
        }

        public SortColumnsAction(HeatMapPanel heatmapPanel) {
            // The ellipsis in the name marks that the action opens a dialog instead of sorting
            // right away.
            super("Sort Columns\u2026");
            this.heatmapPanel = heatmapPanel;
            putValue(SHORT_DESCRIPTION, "Sort columns");
            putValue(SMALL_ICON, IconManager.loadIcon("16x16/10626.sort-columns.GIF"));
        }
    }

    /**
     * Like SortColumnsAction, this creates its SortRowsDialog lazily on the first use and reuses
     * that dialog for each later call.
     */
    public static class SortRowsAction extends AbstractAction {
        private HeatMapPanel heatmapPanel;
        private SortRowsDialog sortRowsDialog;

        public void actionPerformed(ActionEvent e) {
            if (sortRowsDialog == null) {
                sortRowsDialog = new SortRowsDialog(heatmapPanel);
            }

            sortRowsDialog.show();
        }

        public SortRowsAction(HeatMapPanel heatmapPanel) {
            super("Sort Rows\u2026");
            this.heatmapPanel = heatmapPanel;
            putValue(SHORT_DESCRIPTION, "Sort rows");
            putValue(SMALL_ICON, IconManager.loadIcon("16x16/10626.sort.gif"));
        }
    }

    public SaveImageAction getSaveImageAction() {
        return saveImageAction;
    }

    public SaveDatasetAction getSaveDatasetAction() {
        return saveDatasetAction;
    }
}
