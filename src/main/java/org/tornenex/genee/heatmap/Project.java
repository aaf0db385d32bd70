package org.tornenex.genee.heatmap;

import gnu.trove.set.hash.TIntHashSet;

import java.util.List;

import javax.swing.ListSelectionModel;

import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.clustering.hierarchical.Node;
import org.tornenex.genee.filter.Filter;
import org.tornenex.genee.matrix.Dataset;

/**
 * Shared state of one heat map: dataset, sort and group order, masks, filter, dendrograms and
 * selections. Indices are either model indices into the original dataset or view indices into the
 * sorted, filtered view; the convert methods map between them.
 */
public interface Project {

    String getId();

    List<Node> getHighlightedRowDendrogramNodes();
    void setHighlightedRowDendrogramNodes(List<Node> nodes);

    List<Node> getHighlightedColumnDendrogramNodes();
    void setHighlightedColumnDendrogramNodes(List<Node> nodes);

    /** Return the model row indices of the view rows in view order, only the selected ones if selectedOnly. */
    int[] getModelRowIndices(boolean selectedOnly, boolean excludeMasked);

    /** Set the selection to the given model row indices. */
    void setSelectedModelRowIndices(final int[] modelRows);

    /** Return the model column indices of the view columns in view order, only the selected ones if selectedOnly. */
    int[] getModelColumnIndices(boolean selectedOnly, boolean excludeMasked);

    /** Set the selection to the given model column indices. */
    void setSelectedModelColumnIndices(final int[] modelColumns);

    /**
     * Converts the row index in terms of the view to a row index in the
     * underlying TableModel.
     * @param viewRowIndex the index of the row in view coordinates
     * @return the index of the corresponding row in the model
     */
    int convertViewRowIndexToModel(int viewRowIndex);

    /**
     * Converts the row index in terms of the underlying
     * TableModel to a view index
     */
    int convertModelRowIndexToView(int modelRowIndex);

    /**
     * Converts the column index in terms of the view to a column index in the
     * underlying TableModel.
     */
    int convertViewColumnIndexToModel(int viewColumnIndex);

    /**
     * Converts the column index in terms of the underlying
     * TableModel to a view index
     */
    int convertModelColumnIndexToView(int modelColumnIndex);

    int getViewColumnCount();

    int getViewRowCount();

    /**
     * Keys are ProjectSortKeys, which need init(project) before they are used.
     */
    void setRowSortOrder(List<? extends ProjectSortKey> sortKeys);

    void setColumnSortOrder(List<? extends ProjectSortKey> sortKeys);

    boolean isRowSortOrderPreservesDendrogram();

    boolean isColumnSortOrderPreservesDendrogram();

    List<? extends ProjectSortKey> getRowSortKeys();

    List<? extends ProjectSortKey> getColumnSortKeys();

    /** Return the current column sort order as array of mappings view index --> model index. */
    int[] getColumnSortOrder();

    /** Return the current row sort order as array of mappings view index --> model index. */
    int[] getRowSortOrder();

    /**
     * Group-by keys decide where RowGrouper puts gaps between adjacent rows.
     */
    void setRowGroupBy(ProjectSortKey[] sortKeys);

    void setColumnGroupBy(ProjectSortKey[] sortKeys);

    ProjectSortKey[] getColumnGroupBy();

    ProjectSortKey[] getRowGroupBy();

    /**
     * Listeners receive ProjectEvents whose type says what changed.
     */
    void addProjectListener(ProjectListener listener);

    void removeProjectListener(ProjectListener listener);

    SelectionModel getRowSelectionModel();

    SelectionModel getColumnSelectionModel();

    void addColumnSelectionListener(SelectionListener listener);

    void removeColumnSelectionListener(SelectionListener listener);

    ElementSelectionModel getElementSelectionModel();

    VectorColorModel getRowColorModel();

    VectorColorModel getColumnColorModel();

    /**
     * Mask contents are view indices, while the selection setters above take model indices.
     */
    TIntHashSet getViewRowMask();

    void addToRowMask(int[] viewRows);

    void removeFromRowMask(int[] viewRows);

    void clearRowMask();

    void fireRowMetadataChanged();

    TIntHashSet getViewColumnMask();

    void addToColumnMask(int[] viewColumns);

    void removeFromColumnMask(int[] viewColumns);

    void clearColumnMask();

    void fireColumnMetadataChanged();

    /** @return the original dataset (without sorting, order might differ in view) */
    Dataset getOriginalDataset();

    /** @return the current view at the dataset (sorting, view mask, etc. applied) */
    Dataset getSortedFilteredDataset();

    /** Set the dataset for this project. */
    void setDataset(Dataset dataset);

    Dendrogram getRowDendrogram();
    void setRowDendrogram(Dendrogram dendrogram);

    Dendrogram getColumnDendrogram();
    void setColumnDendrogram(Dendrogram dendrogram);

    void setRowFilter(Filter filter);

    Filter getRowFilter();

    /**
     * Selection model for the view's row categories, separate from the row selection model.
     */
    ListSelectionModel getViewRowCategoriesSelectionModel();
}
