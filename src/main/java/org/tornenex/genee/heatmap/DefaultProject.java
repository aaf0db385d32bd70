/*
 * Keeps an original dataset together with a derived view of it, in which rows and columns are
 * reordered by their sorters and rows are dropped by an optional row filter. `update` rebuilds the
 * view-to-model and model-to-view index maps and the sliced dataset for whichever axes changed.
 * Before the maps are replaced it turns masks and selections into model indices, and afterwards it
 * turns them back into view indices. Each public setter that changes the view first calls `update`
 * and then fires a `ProjectEvent`, so listeners always read the new view. Mask and group-by
 * setters only fire the event.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;

import org.tornenex.genee.application.UniqueEventListenerList;
import org.tornenex.genee.category.DefaultVectorColorModel;
import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.clustering.hierarchical.Node;
import org.tornenex.genee.filter.Filter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.table.ColumnSorter;
import org.tornenex.genee.table.RowSorter;

/**
 * The project behind a heat map. The view is the original dataset with its rows and columns in
 * sort order and the rows the row filter rejects left out. Masks hold view indices and selections
 * model indices; both are carried over to the new view indices whenever the view changes.
 */
public class DefaultProject implements Project {
    /**
     * Random per instance, so two projects on the same dataset still get distinct ids.
     */
    private final String id = UUID.randomUUID().toString();

    private EventListenerList listenerList = new UniqueEventListenerList();

    private Dataset originalDataset;

    /**
     * Replaced by a new slice at the end of each `update`, never changed in place.
     */
    private Dataset sortedFilteredDataset;

    private RowSorter rowSorter = new RowSorter();

    private ColumnSorter columnSorter = new ColumnSorter();

    /** Model indices in sort order, null when unsorted. */
    private int[] rowSortOrder;

    /**
     * When non-null, `update` uses this same array as `viewToModelColumns`, because columns are
     * never filtered; it is also the column order given to both `sliceView` calls.
     */
    private int[] columnSortOrder;

    /** View index --> model index. */
    private int[] viewToModelRows;

    private int[] viewToModelColumns;

    /** Model index --> view index, -1 for rows not in the view. */
    private int[] modelToViewRows;

    private int[] modelToViewColumns;

    /**
     * An empty array rather than null, so callers can iterate without a check; it is cleared when
     * the sort keys are set to null.
     */
    private ProjectSortKey[] rowGroupBy = new ProjectSortKey[0];

    private ProjectSortKey[] columnGroupBy = new ProjectSortKey[0];

    /**
     * Final because `getViewRowMask` hands out this very set, which `toView` refills during
     * `update`.
     */
    private final TIntHashSet viewRowMask = new TIntHashSet();

    private final TIntHashSet viewColumnMask = new TIntHashSet();

    private Filter rowFilter;

    /**
     * Rebuilds only the rows, since the filter never touches columns; `setRowFilter` moves this
     * listener from the old filter to the new one.
     */
    private FilterListener filterListener = new FilterListener() {
        public void filterChanged(FilterEvent event) {
            update(true, false);
            fireProjectChanged(ProjectEvent.ROW_FILTER_CHANGED);
        }
    };

    private Dendrogram rowDendrogram;

    private Dendrogram columnDendrogram;

    private List<Node> highlightedRowDendrogramNodes;

    private List<Node> highlightedColumnDendrogramNodes;

    private VectorColorModel rowColorModel;

    private VectorColorModel columnColorModel;

    /**
     * Field initializers run before the constructor body, so the sorters and selection models
     * already exist when the constructor's `update` reads them.
     */
    private RowSelectionModel rowSelectionModel = new RowSelectionModel(this);

    private ColumnSelectionModel columnSelectionModel = new ColumnSelectionModel(this);

    private ElementSelectionModel elementSelectionModel = new DefaultElementSelectionModel();

    private ListSelectionModel viewRowCategoriesSelectionModel = new DefaultListSelectionModel();

    public DefaultProject(Dataset dataset) {
        this(dataset, null, null, null);
    }

    public DefaultProject(Dataset dataset, Project parent) {
        this(dataset, null, null, parent);
    }

    /**
     * Colour models are copies of the parent's, or new ones without a parent.
     */
    public DefaultProject(Dataset dataset, Dendrogram rowDendrogram, Dendrogram columnDendrogram, Project parent) {
        this(dataset, rowDendrogram, columnDendrogram,
                parent == null ? new DefaultVectorColorModel() : DefaultVectorColorModel.copy(dataset.getRowMetadata(), parent.getRowColorModel()),
                parent == null ? new DefaultVectorColorModel() : DefaultVectorColorModel.copy(dataset.getColumnMetadata(), parent.getColumnColorModel()));
    }

    public DefaultProject(Dataset dataset, Dendrogram rowDendrogram, Dendrogram columnDendrogram, VectorColorModel rowColorModel, VectorColorModel columnColorModel) {
        this.originalDataset = dataset;
        this.rowDendrogram = rowDendrogram;
        this.columnDendrogram = columnDendrogram;
        this.rowColorModel = rowColorModel;
        this.columnColorModel = columnColorModel;
        // On this first call both view-to-model maps are still null, so `toModel` yields no masked
        // indices and only selections carried by the selection models are restored.
        update(true, true);
    }

    public String getId() {
        return id;
    }

    public List<Node> getHighlightedRowDendrogramNodes() {
        return highlightedRowDendrogramNodes;
    }

    public void setHighlightedRowDendrogramNodes(List<Node> nodes) {
        highlightedRowDendrogramNodes = nodes;
    }

    public List<Node> getHighlightedColumnDendrogramNodes() {
        return highlightedColumnDendrogramNodes;
    }

    public void setHighlightedColumnDendrogramNodes(List<Node> nodes) {
        highlightedColumnDendrogramNodes = nodes;
    }

    public int[] getModelRowIndices(boolean selectedOnly, boolean excludeMasked) {
        return getModelIndices(viewToModelRows, rowSelectionModel, viewRowMask, selectedOnly, excludeMasked);
    }

    /**
     * Only forwards to the selection model; no project event is fired here.
     */
    public void setSelectedModelRowIndices(int[] modelRows) {
        rowSelectionModel.setSelectedModelIndices(modelRows);
    }

    public int[] getModelColumnIndices(boolean selectedOnly, boolean excludeMasked) {
        return getModelIndices(viewToModelColumns, columnSelectionModel, viewColumnMask, selectedOnly, excludeMasked);
    }

    public void setSelectedModelColumnIndices(int[] modelColumns) {
        columnSelectionModel.setSelectedModelIndices(modelColumns);
    }

    /**
     * Out-of-range indices give -1; for example, view row 5 in a 3-row view gives -1.
     */
    public int convertViewRowIndexToModel(int viewRowIndex) {
        return convert(viewToModelRows, viewRowIndex);
    }

    /**
     * Also gives -1 for a model row that the row filter removed.
     */
    public int convertModelRowIndexToView(int modelRowIndex) {
        return convert(modelToViewRows, modelRowIndex);
    }

    public int convertViewColumnIndexToModel(int viewColumnIndex) {
        return convert(viewToModelColumns, viewColumnIndex);
    }

    public int convertModelColumnIndexToView(int modelColumnIndex) {
        return convert(modelToViewColumns, modelColumnIndex);
    }

    public int getViewColumnCount() {
        return viewToModelColumns.length;
    }

    /**
     * Can be smaller than the dataset's row count while a row filter rejects rows.
     */
    public int getViewRowCount() {
        return viewToModelRows.length;
    }

    public void setRowSortOrder(List<? extends ProjectSortKey> sortKeys) {
        // The keys go to the sorter before `update`, because `update` asks the sorter for the new
        // order.
        rowSorter.setSortKeys(sortKeys);
        // Non-null keys leave the current group-by untouched.
        if (sortKeys == null) {
            rowGroupBy = new ProjectSortKey[0];
        }
        update(true, false);
        fireProjectChanged(ProjectEvent.ROW_SORT_ORDER_CHANGED);
    }

    public void setColumnSortOrder(List<? extends ProjectSortKey> sortKeys) {
        columnSorter.setSortKeys(sortKeys);
        if (sortKeys == null) {
            columnGroupBy = new ProjectSortKey[0];
        }
        update(false, true);
        fireProjectChanged(ProjectEvent.COLUMN_SORT_ORDER_CHANGED);
    }

    public boolean isRowSortOrderPreservesDendrogram() {
        return rowSorter.isDendrogramValid();
    }

    public boolean isColumnSortOrderPreservesDendrogram() {
        return columnSorter.isDendrogramValid();
    }

    public List<? extends ProjectSortKey> getRowSortKeys() {
        return rowSorter.getSortKeys();
    }

    public List<? extends ProjectSortKey> getColumnSortKeys() {
        return columnSorter.getSortKeys();
    }

    /**
     * The returned array is the one `update` also uses as `viewToModelColumns`, so a caller that
     * writes into it changes the view mapping.
     */
    public int[] getColumnSortOrder() {
        return columnSortOrder;
    }

    public int[] getRowSortOrder() {
        return rowSortOrder;
    }

    /**
     * Fires a sort order event, so gaps between groups are recomputed.
     */
    public void setRowGroupBy(ProjectSortKey[] sortKeys) {
        rowGroupBy = sortKeys == null ? new ProjectSortKey[0] : sortKeys;
        // Only fires the event; the view order is unchanged and `update` is not called.
        fireProjectChanged(ProjectEvent.ROW_SORT_ORDER_CHANGED);
    }

    public void setColumnGroupBy(ProjectSortKey[] sortKeys) {
        columnGroupBy = sortKeys == null ? new ProjectSortKey[0] : sortKeys;
        fireProjectChanged(ProjectEvent.COLUMN_SORT_ORDER_CHANGED);
    }

    public ProjectSortKey[] getColumnGroupBy() {
        return columnGroupBy;
    }

    public ProjectSortKey[] getRowGroupBy() {
        return rowGroupBy;
    }

    public void addProjectListener(ProjectListener listener) {
        listenerList.add(ProjectListener.class, listener);
    }

    public void removeProjectListener(ProjectListener listener) {
        listenerList.remove(ProjectListener.class, listener);
    }

    public SelectionModel getRowSelectionModel() {
        return rowSelectionModel;
    }

    public SelectionModel getColumnSelectionModel() {
        return columnSelectionModel;
    }

    public void addColumnSelectionListener(SelectionListener listener) {
        columnSelectionModel.addSelectionListener(listener);
    }

    public void removeColumnSelectionListener(SelectionListener listener) {
        columnSelectionModel.removeSelectionListener(listener);
    }

    public ElementSelectionModel getElementSelectionModel() {
        return elementSelectionModel;
    }

    public VectorColorModel getRowColorModel() {
        return rowColorModel;
    }

    public VectorColorModel getColumnColorModel() {
        return columnColorModel;
    }

    public TIntHashSet getViewRowMask() {
        return viewRowMask;
    }

    public void addToRowMask(int[] viewRows) {
        // No range check is done here; a view index outside the view becomes -1 in `toModel` on
        // the next `update` and is then dropped by `toView`.
        viewRowMask.addAll(viewRows);
        fireProjectChanged(ProjectEvent.ROW_MASK_CHANGED);
    }

    public void removeFromRowMask(int[] viewRows) {
        viewRowMask.removeAll(viewRows);
        fireProjectChanged(ProjectEvent.ROW_MASK_CHANGED);
    }

    public void clearRowMask() {
        viewRowMask.clear();
        fireProjectChanged(ProjectEvent.ROW_MASK_CHANGED);
    }

    /**
     * Only notifies listeners; the view is not rebuilt.
     */
    public void fireRowMetadataChanged() {
        fireProjectChanged(ProjectEvent.ROW_META_DATA_CHANGED);
    }

    public TIntHashSet getViewColumnMask() {
        return viewColumnMask;
    }

    public void addToColumnMask(int[] viewColumns) {
        viewColumnMask.addAll(viewColumns);
        fireProjectChanged(ProjectEvent.COLUMN_MASK_CHANGED);
    }

    public void removeFromColumnMask(int[] viewColumns) {
        viewColumnMask.removeAll(viewColumns);
        fireProjectChanged(ProjectEvent.COLUMN_MASK_CHANGED);
    }

    public void clearColumnMask() {
        viewColumnMask.clear();
        fireProjectChanged(ProjectEvent.COLUMN_MASK_CHANGED);
    }

    public void fireColumnMetadataChanged() {
        fireProjectChanged(ProjectEvent.COLUMN_META_DATA_CHANGED);
    }

    public Dataset getOriginalDataset() {
        return originalDataset;
    }

    public Dataset getSortedFilteredDataset() {
        return sortedFilteredDataset;
    }

    /**
     * Sort keys, filter, masks and selections are applied to the new dataset; masks and selections
     * keep the model indices that still exist in it.
     */
    public void setDataset(Dataset dataset) {
        // `update` still reads the old maps for masks before replacing them, so mask entries whose
        // model index no longer exists map to -1 and are dropped.
        originalDataset = dataset;
        update(true, true);
        // Both metadata events are fired, and no sort or filter event, even though both axes were
        // rebuilt.
        fireProjectChanged(ProjectEvent.ROW_META_DATA_CHANGED);
        fireProjectChanged(ProjectEvent.COLUMN_META_DATA_CHANGED);
    }

    public Dendrogram getRowDendrogram() {
        return rowDendrogram;
    }

    public void setRowDendrogram(Dendrogram dendrogram) {
        rowDendrogram = dendrogram;
        fireProjectChanged(ProjectEvent.ROW_DENDROGRAM);
    }

    public Dendrogram getColumnDendrogram() {
        return columnDendrogram;
    }

    public void setColumnDendrogram(Dendrogram dendrogram) {
        columnDendrogram = dendrogram;
        fireProjectChanged(ProjectEvent.COLUMN_DENDROGRAM);
    }

    public void setRowFilter(Filter filter) {
        // Detaching first stops a replaced filter from rebuilding this project when it changes
        // later.
        if (rowFilter != null) {
            rowFilter.removeFilterListener(filterListener);
        }
        rowFilter = filter;
        if (filter != null) {
            filter.addFilterListener(filterListener);
        }
        update(true, false);
        fireProjectChanged(ProjectEvent.ROW_FILTER_CHANGED);
    }

    public Filter getRowFilter() {
        return rowFilter;
    }

    public ListSelectionModel getViewRowCategoriesSelectionModel() {
        return viewRowCategoriesSelectionModel;
    }

    /**
     * Rebuilds the view of the given axes: sort order first, then the row filter, which is given
     * the sorted dataset and accepts or rejects its rows by index while the project's row view is
     * the sorted, unfiltered one. Masks and selections then move to the new view indices of their
     * model indices.
     */
    private void update(boolean rows, boolean columns) {
        // These snapshots must be taken before any map is reassigned, otherwise the masks would be
        // read through the new maps. Both axes are captured, but only rebuilt axes are restored.
        int[] maskedModelRows = toModel(viewRowMask, viewToModelRows);
        int[] selectedModelRows = rowSelectionModel.getSelectedModelIndices();
        int[] maskedModelColumns = toModel(viewColumnMask, viewToModelColumns);
        int[] selectedModelColumns = columnSelectionModel.getSelectedModelIndices();
        int rowCount = originalDataset.getRowCount();
        int columnCount = originalDataset.getColumnCount();

        // Columns are rebuilt before rows because the row filter's `init` slices with
        // `columnSortOrder`, which must already be current.
        if (columns) {
            columnSortOrder = columnSorter.getSortedIndices(this);
            viewToModelColumns = columnSortOrder != null ? columnSortOrder : IOUtil.seqInt(columnCount);
            modelToViewColumns = inverse(viewToModelColumns, columnCount);
        }
        if (rows) {
            rowSortOrder = rowSorter.getSortedIndices(this);
            viewToModelRows = rowSortOrder != null ? rowSortOrder : IOUtil.seqInt(rowCount);
            modelToViewRows = inverse(viewToModelRows, rowCount);
            // The filter applies only if it is set, not empty and enabled; otherwise every sorted
            // row stays in the view.
            if (rowFilter != null && !rowFilter.isEmpty() && rowFilter.isEnabled()) {
                rowFilter.init(DatasetUtil.sliceView(originalDataset, rowSortOrder, columnSortOrder));
                TIntArrayList accepted = new TIntArrayList();
                for (int i = 0; i < viewToModelRows.length; i++) {
                    // `i` is a row position in the sorted view, and its model row is kept. For
                    // example, with the sorted view [4,0,2] and `i` = 0 and 2 accepted,
                    // `viewToModelRows` becomes [4,2], and the inverse maps model 4 to 0, model 2
                    // to 1, and every other row to -1.
                    if (rowFilter.accept(i)) {
                        accepted.add(viewToModelRows[i]);
                    }
                }
                viewToModelRows = accepted.toArray();
                modelToViewRows = inverse(viewToModelRows, rowCount);
            }
        }
        // With no sort and no rejected row the view equals the model rows, so null is passed for
        // rows; otherwise the kept model rows in view order are passed.
        boolean rowsAsModel = rowSortOrder == null && viewToModelRows.length == rowCount;
        sortedFilteredDataset = DatasetUtil.sliceView(originalDataset, rowsAsModel ? null : viewToModelRows, columnSortOrder);

        // Only the rebuilt axes get their masks and selections back, so the other axis keeps its
        // sets as they were.
        if (columns) {
            toView(maskedModelColumns, modelToViewColumns, viewColumnMask);
            // Drops selected model indices the dataset no longer has; for example, selected
            // columns {1,7} over a new 5-column dataset become {1}.
            columnSelectionModel.setSelectedModelIndices(inRange(selectedModelColumns, columnCount));
        }
        if (rows) {
            toView(maskedModelRows, modelToViewRows, viewRowMask);
            rowSelectionModel.setSelectedModelIndices(inRange(selectedModelRows, rowCount));
        }
    }

    private void fireProjectChanged(int type) {
        Object[] listeners = listenerList.getListenerList();
        ProjectEvent e = new ProjectEvent(this, type);
        // Swing's listener list is a flat array of class and listener pairs; walking it backwards
        // from the last pair notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ProjectListener.class) {
                ((ProjectListener) listeners[i + 1]).projectChanged(e);
            }
        }
    }

    /**
     * Model indices of the view in view order; selectedOnly keeps the selected view indices,
     * excludeMasked drops the masked ones.
     */
    private static int[] getModelIndices(int[] viewToModel, SelectionModel selectionModel, TIntHashSet viewMask, boolean selectedOnly, boolean excludeMasked) {
        TIntArrayList modelIndices = new TIntArrayList();
        // With `selectedOnly`, the loop runs over the selected view indices in the order the
        // selection model returns them; otherwise it runs over every view index.
        int[] selection = selectedOnly ? selectionModel.getSelectedViewIndices() : null;
        int count = selectedOnly ? selection.length : viewToModel.length;
        for (int i = 0; i < count; i++) {
            int viewIndex = selectedOnly ? selection[i] : i;
            // For example, with `viewToModel` [4,2,0], all rows, and mask {1} with `excludeMasked`
            // set, the result is [4,0].
            if (!excludeMasked || !viewMask.contains(viewIndex)) {
                modelIndices.add(viewToModel[viewIndex]);
            }
        }
        return modelIndices.toArray();
    }

    private static int convert(int[] map, int index) {
        // Negative indices also give -1, so -1 passes through unchanged.
        return index >= 0 && index < map.length ? map[index] : -1;
    }

    /**
     * Model indices absent from the view stay -1. For example, [2,0] with `modelCount` 3 gives
     * [1,-1,0]. Every entry of `viewToModel` must be below `modelCount`, or the write throws.
     */
    private static int[] inverse(int[] viewToModel, int modelCount) {
        int[] modelToView = new int[modelCount];
        Arrays.fill(modelToView, -1);
        for (int i = 0; i < viewToModel.length; i++) {
            modelToView[viewToModel[i]] = i;
        }
        return modelToView;
    }

    private static int[] toModel(TIntHashSet viewIndices, int[] viewToModel) {
        // Null only before the first build, when there is no view to convert from.
        if (viewToModel == null) {
            return new int[0];
        }
        TIntArrayList modelIndices = new TIntArrayList();
        for (int viewIndex : viewIndices.toArray()) {
            // View indices outside the old view come out as -1, and `toView` later discards them.
            modelIndices.add(convert(viewToModel, viewIndex));
        }
        return modelIndices.toArray();
    }

    /** Refills the mask in place, so holders of the set see the new view indices. */
    private static void toView(int[] modelIndices, int[] modelToView, TIntHashSet viewIndices) {
        viewIndices.clear();
        for (int modelIndex : modelIndices) {
            int viewIndex = convert(modelToView, modelIndex);
            // Drops model indices that the filter removed or that lie outside the new dataset.
            if (viewIndex != -1) {
                viewIndices.add(viewIndex);
            }
        }
    }

    private static int[] inRange(int[] modelIndices, int modelCount) {
        // Keeps the input order and keeps duplicates; only indices at or above `modelCount` are
        // removed.
        TIntArrayList kept = new TIntArrayList();
        for (int modelIndex : modelIndices) {
            if (modelIndex < modelCount) {
                kept.add(modelIndex);
            }
        }
        return kept.toArray();
    }
}
