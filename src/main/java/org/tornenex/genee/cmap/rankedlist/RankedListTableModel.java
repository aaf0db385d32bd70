package org.tornenex.genee.cmap.rankedlist;

import chemaxon.struc.Molecule;

import javax.swing.table.AbstractTableModel;

import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.rankedlist.RankedList;

/**
 * The table model for a ranked list: rank, score and the text-visible metadata columns.
 */
class RankedListTableModel extends AbstractTableModel {

    static final int METADATA_OFFSET = 2;
    private RankedList fullRankedList;
    private RankedList visibleRankedList;
    private MetadataModel metadata;

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return Integer.class;
        } else if (columnIndex == 1) {
            return Float.class;
        } else {
            return metadata.get(columnIndex - METADATA_OFFSET).getColumnClass();
        }
    }

    @Override
    public int getColumnCount() {
        return visibleRankedList != null ? metadata.getMetadataCount() + METADATA_OFFSET : 0;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "Rank";
        } else if (columnIndex == 1) {
            return "Score";
        } else {
            return metadata.get(columnIndex - METADATA_OFFSET).getName();
        }
    }
    
    /**
     * Gets the full ranked list that this table model holds.
     * @return Full ranked list that this table model holds.
     */
    public RankedList getFullRankedList() {
        return fullRankedList;
    }
    
    @Override
    public int getRowCount() {
        return visibleRankedList != null ? visibleRankedList.size() : 0;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return 1 + fullRankedList.getIndex(visibleRankedList.getId(rowIndex));
        } else if (columnIndex == 1) {
            return visibleRankedList.getScore(rowIndex);
        } else {
            return metadata.getValue(rowIndex, columnIndex - METADATA_OFFSET);
        }
    }
    
    /**
     * Gets the visible ranked list that this table model holds.
     * @return Visible ranked list that this table model holds.
     */
    public RankedList getVisibleRankedList() {
        return visibleRankedList;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return getColumnClass(columnIndex).isAssignableFrom(Molecule.class);
    }

    /**
     * Sets the ranked lists for this table model to hold. Fires a table structure change event.
     * @param visibleRankedList Visible ranked list this table model will now hold.
     * @param fullRankedList Full ranked list this table model will now hold.
     */
    public void setRankedList(RankedList visibleRankedList, RankedList fullRankedList) {
        this.visibleRankedList = visibleRankedList;
        this.fullRankedList = fullRankedList;
        updateTextMetadata();
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    MetadataModel getMetadata() {
        return metadata;
    }

    void updateTextMetadata() {
        metadata = visibleRankedList == null ? null : MetadataUtil.filter(visibleRankedList.getMetadata(), "Text Visible");
        fireTableStructureChanged();
    }
}
