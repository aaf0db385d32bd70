/*
 * Presents the dataset's column metadata transposed: each table column is a dataset column and
 * each row is one text metadata field, plus one trailing curve row when the dataset has a
 * CurveElementList series. A project listener swaps in the sorted, filtered dataset whenever
 * columns change. setDataset defers fireTableStructureChanged through UIUtil.invokeLater, and that
 * override recomputes the metadata and the row map before notifying listeners. The row map turns a
 * table row into either a metadata index or the curve row.
 */
package org.tornenex.genee.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.CurveElementList;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

public class HeatMapColumnTableModel extends AbstractTableModel {
    private Dataset dataset;
    private MetadataModel metadata;
    /**
     * Stays null until the first structure change, so row lookups need one to have run.
     */
    private Map<Integer,HeatMapColumnTableRowType> map;
    private Project project;
    private ProjectListener projectListener= new ProjectListener() {
        @Override
        public void projectChanged(ProjectEvent e) {
            if (e.isColumnChanged()) {
                setDataset(project.getSortedFilteredDataset());
            }
        }
    };
    private boolean curveSummaryVisible;

    @Override
    public void fireTableStructureChanged() {
        // Metadata and map must be rebuilt before listeners are notified, because they read the
        // row count and row classes from them.
        metadata= dataset!= null ? MetadataUtil.getTextColumns(dataset.getColumnMetadata()) : null;
        buildMap();
        super.fireTableStructureChanged();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Cell classes differ by row, not by column; getRowClass supplies them instead.
        return String.class;
    }

    @Override
    public int getColumnCount() {
        return dataset!= null ? dataset.getColumnCount() : 0;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return null;
    }

    public Dataset getDataset() {
        return dataset;
    }

    public Project getProject() {
        return project;
    }

    public Class<?> getRowClass(int rowIndex) {
        HeatMapColumnTableRowType row = map.get(rowIndex);
        if (row.id== HeatMapColumnTableRowType.CHART_ID) {
            return CurveElementList.class;
        } else {
            return metadata.get(row.index).getColumnClass();
        }
    }

    @Override
    public int getRowCount() {
        int count= 0;
        if (metadata!= null) {
            // Example: three text metadata fields and a curve series give four rows, the curve at
            // row 3.
            count+= metadata.getMetadataCount();
        }
        if (curveSummaryVisible) {
            count++;
        }
        return count;
    }

    public String getMetadataRowName(int rowIndex) {
        HeatMapColumnTableRowType row = map.get(rowIndex);
        if (row != null && row.id == HeatMapColumnTableRowType.META_DATA_ID) {
            return metadata.getColumnName(row.index);
        }
        return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        HeatMapColumnTableRowType row = map.get(rowIndex);
        if (row== null) {
            return null;
        }
        if (row.id== HeatMapColumnTableRowType.CHART_ID) {
            // The curve row returns the whole dataset for every column, for the curve renderer to
            // draw.
            return dataset;
        }
        // Metadata values are looked up by dataset column and by the field's name.
        return metadata.getValue(columnIndex, metadata.getColumnName(row.index));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public boolean isCurveSummaryVisible() {
        return curveSummaryVisible;
    }

    public void setProject(Project project) {
        if (this.project != null) {
            // Detaches from the previous project so its events stop updating this model.
            this.project.removeProjectListener(projectListener);
        }
        project.addProjectListener(projectListener);
        this.project= project;
        // With no dataset loaded, nothing is fired yet.
        if (project.getOriginalDataset() != null) {
            setDataset(project.getSortedFilteredDataset());
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    Vector getAsVector(int rowIndex) {
        HeatMapColumnTableRowType row= map.get(rowIndex);
        // Null for the curve row, which has no metadata vector.
        if (row.id == HeatMapColumnTableRowType.META_DATA_ID) {
            return metadata.get(row.index);
        }
        return null;
    }

    private void buildMap() {
        map= new HashMap<Integer, HeatMapColumnTableRowType>();
        int rowIndex= 0;
        if (metadata!= null) {
            for (int i= 0, size= metadata.getMetadataCount(); i< size; i++) {
                map.put(rowIndex, new HeatMapColumnTableRowType(HeatMapColumnTableRowType.META_DATA_ID, i));
                rowIndex++;
            }
        }
        // Recomputed here, so getRowCount agrees with the map only after a rebuild.
        curveSummaryVisible= dataset== null ? false : DatasetUtil.getSeriesIndex(dataset, CurveElementList.class)!= -1;
        if (curveSummaryVisible) {
            // The curve row records its own table row as its index.
            map.put(rowIndex, new HeatMapColumnTableRowType(HeatMapColumnTableRowType.CHART_ID, rowIndex));
        }
    }

    private void setDataset(Dataset dataset) {
        this.dataset = dataset;
        // The dataset changes at once, but metadata and map follow only when the deferred call
        // runs.
        UIUtil.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireTableStructureChanged();
            }
        });
    }

    private static class HeatMapColumnTableRowType {
        private static final int CHART_ID = 1;
        private static final int META_DATA_ID= 2;

        private int id;
        private int index;

        public HeatMapColumnTableRowType(int id, int index) {
            this.id= id;
            this.index= index;
        }

        @Override
        public String toString() {
            return id + ", " + index;
        }
    }
}
