/*
 * Supplies the Swing table of heat map rows, built from a project's sorted and filtered dataset.
 * Setting a project registers a listener that swaps in that project's sorted filtered dataset
 * whenever rows change. Every dataset or visibility change goes through fireTableStructureChanged,
 * which refilters the row metadata to its "Text Visible" entries and rebuilds the column map
 * before notifying listeners. Each per-column query turns a column index into a column descriptor
 * through getType. Columns run in this order: the optional row number, the metadata columns, the
 * optional chart summary, then the optional profile.
 */
package org.tornenex.genee.table;

import chemaxon.struc.Molecule;

import javax.swing.table.AbstractTableModel;

import org.tornenex.genee.heatmap.CurveElementList;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

/**
 * Table model for the rows of a heat map. It consists of
 * 1. metadata columns,
 * 2. a row chart summary,
 * 3. a profile,
 * 4. a row number.
 */

public class HeatMapRowTableModel extends AbstractTableModel
{

    /**
     * Describes one table column: its kind, which is one of the four constants, and, for metadata
     * columns only, its position in the filtered metadata; other kinds carry -1.
     */
    static class HeatMapRowTableColumn
    {


        static final int CHART_COLUMN = 0;

        static final int META_DATA_COLUMN = 1;

        static final int NUMBER_COLUMN = 2;

        static final int PROFILE_COLUMN = 3;

        private final int metadataIndex;

        private final int type;

        public HeatMapRowTableColumn(int type, int metadataIndex)
        {
            this.type = type;
            this.metadataIndex = metadataIndex;
        }

        public int getMetadataIndex() {
            return metadataIndex;
        }

        public int getType()
        {
            return type;
        }

        /**
         * A label for the kind only; the header text comes from getColumnName, which shows
         * "Sparkline" and "Row Chart Summary" instead.
         */
        public String toString() {
            switch( type )
            {
                case NUMBER_COLUMN:
                    return "#";
                case META_DATA_COLUMN:
                    return "Metadata";
                case PROFILE_COLUMN:
                    return "Profile";
                case CHART_COLUMN:
                    return "Chart";
                default:
                    return "";
            }
        }

    }

    /**
     * Returned by getType for any index outside the current map; its kind of -1 matches no
     * constant, so getColumnClass gives null and getColumnName gives "".
     */
    private static final HeatMapRowTableColumn UNDEFINED_COLUMN = new HeatMapRowTableColumn(-1, -1);
    /**
     * Recomputed at the start of buildMap; it is true when the dataset has a CurveElementList
     * series, and it decides whether the chart column exists.
     */
    private boolean curveSummaryVisible;

    private Dataset dataset;

    /**
     * Row metadata filtered to its "Text Visible" entries; it is null while there is no dataset,
     * and then the table has no columns.
     */
    private MetadataModel metadata;

    /**
     * It defines the indexed order of the table columns
     */
    private HeatMapRowTableColumn[] modelIndexToType = new HeatMapRowTableColumn[0];

    private boolean profileVisible;

    private Project project;

    /**
     * It is called when the project has changed
     */
    private ProjectListener projectListener;

    /**
     * Whether the row number column is shown
     */
    private boolean rowNumberVisible = false;

    public HeatMapRowTableModel()
    {
        // Only row changes reload the dataset; events that don't report a row change leave the
        // table as it is.
        projectListener = new ProjectListener()
        {
            @Override
            public void projectChanged(ProjectEvent e)
            {
                if (e.isRowChanged())
                    setDataset(project.getSortedFilteredDataset());
            }
        };

    }

    @Override
    public void fireTableStructureChanged()
    {
        // Metadata must be refreshed before buildMap, because buildMap sizes its map through
        // getColumnCount, which reads this field.
        metadata = (dataset == null) ? null : MetadataUtil.filter(dataset.getRowMetadata(), "Text Visible");  
        buildMap();
        super.fireTableStructureChanged();
    }

    public Class<?> getColumnClass(int columnIndex)
    {
        HeatMapRowTableColumn column = getType(columnIndex);
        if (column.type == HeatMapRowTableColumn.NUMBER_COLUMN)
            return Integer.class;
        // The index points into the filtered metadata, not into the dataset's full row metadata.
        if (column.type == HeatMapRowTableColumn.META_DATA_COLUMN)
            return metadata.get(column.metadataIndex).getColumnClass();
        if ( column.type == HeatMapRowTableColumn.PROFILE_COLUMN )
            return Dataset.class;
        if ( column.type == HeatMapRowTableColumn.CHART_COLUMN )
            return  CurveElementList.class;
        return null;
    }

    public int getColumnCount()
    {
        // With no metadata the count is 0, even when the row number or profile flags are set.
        if ( metadata == null )
            return 0;
        // The count must equal the slots buildMap fills: with 3 metadata entries and only the row
        // number and profile visible, it gives 5 columns (#, three metadata, profile).
        int count = metadata.getMetadataCount();
        if (profileVisible)
            count++;
        if (rowNumberVisible)
            count++;
        if (curveSummaryVisible)
            count++;
        return count;
    }

    public String getColumnName(int columnIndex)
    {
        HeatMapRowTableColumn column = getType(columnIndex);
        if (column.type == HeatMapRowTableColumn.NUMBER_COLUMN)
            return "#";
        if (column.type == HeatMapRowTableColumn.META_DATA_COLUMN)
            return metadata.getColumnName(column.metadataIndex);
        if ( column.type == HeatMapRowTableColumn.PROFILE_COLUMN )
            return "Sparkline";
        if ( column.type == HeatMapRowTableColumn.CHART_COLUMN )
            return  "Row Chart Summary";
        return "";
    }

    public MetadataModel getMetadata()
    {
        return metadata;
    }

    public Project getProject()
    {
        return project;
    }

    public int getRowCount()
    {
        return (dataset != null) ? dataset.getRowCount() : 0;
    }

    public HeatMapRowTableColumn getType(int columnIndex)
    {
        // A negative index or one past the map yields UNDEFINED_COLUMN rather than an exception.
        return ((columnIndex >= 0) && (columnIndex < modelIndexToType.length)) ? modelIndexToType[columnIndex] : UNDEFINED_COLUMN;
    }

    /**
     * Chart and profile columns get the whole dataset as their value, not a value for the row; the
     * row number is one-based, so row 0 shows 1.
     */
    public Object getValueAt(Dataset dataset, MetadataModel datasetMetadata, int rowIndex, HeatMapRowTableColumn column)
    {
        if ( column.type == HeatMapRowTableColumn.META_DATA_COLUMN )
            return datasetMetadata.get(column.metadataIndex).getValue(rowIndex);
        if ( column.type == HeatMapRowTableColumn.NUMBER_COLUMN )
            return rowIndex+1;
        return dataset;
    }


    public Object getValueAt(int rowIndex, int columnIndex)
    {
        HeatMapRowTableColumn column = getType(columnIndex);
        return  getValueAt(dataset, metadata, rowIndex, column);
    }

    /**
     * Gives -1 for number, chart, profile and undefined columns.
     */
    public int getVectorIndex(int columnIndex)
    {
        HeatMapRowTableColumn column = getType(columnIndex);
        return column.metadataIndex;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // A cell is editable only when its column class is Molecule or a supertype of it and its
        // value is non-null; setValueAt still drops any edit.
        return (getColumnClass(columnIndex).isAssignableFrom(Molecule.class) && (getValueAt(rowIndex, columnIndex) != null));
    }

    public boolean isRowNumberVisible()
    {
        return rowNumberVisible;
    }

    public boolean isVector(int columnIndex)
    {
        HeatMapRowTableColumn column = getType(columnIndex);
        return (column.type == HeatMapRowTableColumn.META_DATA_COLUMN);
    }

    public void setProfileVisible(boolean profileVisible)
    {
        this.profileVisible = profileVisible;
        fireTableStructureChanged();
    }

    public void setProject(Project project)
    {
        // Detaching from the previous project keeps a single project driving this model; the new
        // project must be non-null.
        if ( this.project != null )
            this.project.removeProjectListener(projectListener);
        this.project = project;
        project.addProjectListener(projectListener);
        setDataset(project.getSortedFilteredDataset());
    }

    public void setRowNumberVisible(boolean rowNumberVisible)
    {
        this.rowNumberVisible = rowNumberVisible;
        fireTableStructureChanged();
    }

    /**
     * Edits are discarded; the table is read-only in effect.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    }


    /**
     * Returns the metadata vector of the column with the given index.
     * @param  columnIndex the zero-based column index
     * @return the metadata vector if the column with that index is a metadata column, otherwise null.
     */
    Vector getAsVector(int columnIndex)
    {
        HeatMapRowTableColumn column = getType(columnIndex);
        return (column.type == HeatMapRowTableColumn.META_DATA_COLUMN) ? metadata.get(column.metadataIndex) : null;
    }

    /**
     * It defines a mapping from the table column index to the column type and metadata index.
     */
    private void buildMap()
    {

        // must be known before the column count is computed
        curveSummaryVisible = (dataset == null) ? false : (DatasetUtil.getSeriesIndex(dataset, CurveElementList.class)) != -1;

        // Sized from getColumnCount, so the slots filled below have to add up to exactly this
        // length.
        modelIndexToType = new HeatMapRowTableColumn[getColumnCount()];

        if ( modelIndexToType.length == 0 )
            return;

        int columnIndex = 0;

        if (rowNumberVisible)
        {
            modelIndexToType[columnIndex++] = new HeatMapRowTableColumn(HeatMapRowTableColumn.NUMBER_COLUMN, -1);
        }

        if ( metadata != null )
        {
            int count = metadata.getMetadataCount();
            for (int i = 0; i < count; i++)
                modelIndexToType[columnIndex++] = new HeatMapRowTableColumn(HeatMapRowTableColumn.META_DATA_COLUMN, i);
        }

        if ( curveSummaryVisible )
            modelIndexToType[columnIndex++] = new HeatMapRowTableColumn(HeatMapRowTableColumn.CHART_COLUMN, -1);

        if (profileVisible)
            modelIndexToType[columnIndex++] = new HeatMapRowTableColumn(HeatMapRowTableColumn.PROFILE_COLUMN, -1);

    }


    /**
     * Reached from setProject and from the project listener; every new dataset rebuilds the column
     * structure.
     */
    private void setDataset(Dataset dataset)
    {
        this.dataset = dataset;
        fireTableStructureChanged();
    }


}
