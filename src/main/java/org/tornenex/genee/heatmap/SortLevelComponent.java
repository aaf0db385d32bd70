/*
 * Ties one sort level's key combo box and order combo box to sort keys. It fills the key list,
 * selects entries to match an existing key, and reads back the chosen key and order. Index 0 of
 * the key list stands for no sort.
 */
package org.tornenex.genee.heatmap;

import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Manages one sort level: a sort key combo box and a sort order combo box.
 */
class SortLevelComponent {

    private JComboBox sortOnComboBox;
    private JComboBox sortOrderComboBox;

    SortLevelComponent(JComboBox sortOnComboBox, JComboBox sortOrderComboBox) {
        this.sortOnComboBox = sortOnComboBox;
        this.sortOrderComboBox = sortOrderComboBox;
    }


    public void setSortKeys(List<ProjectSortKey> items) {

        // Clears the list first so that repeated calls replace the entries rather than append to
        // them.
        sortOnComboBox.removeAllItems();

        for (ProjectSortKey item: items)  {
            sortOnComboBox.addItem(item);
        }
    }

    public void setPropertiesFrom(ProjectSortKey sortKey) {
        if (sortKey != null) {

            sortOrderComboBox.setSelectedItem(sortKey.getSortOrder());
            int index = -1;
            ComboBoxModel dataModel = sortOnComboBox.getModel();
            for (int i=0; i<dataModel.getSize(); i++) {
                Object element = dataModel.getElementAt(i);
                // Matches using the key's own equals, so a separately built key for the same
                // source selects the existing entry. If nothing matches, the key is appended and
                // selected.
                if (sortKey.equals(element) ) {
                    index =  i;
                    break;
                }
            }

            if (index != -1) {
                sortOnComboBox.setSelectedIndex(index);

            } else {
                sortOnComboBox.addItem(sortKey);
                sortOnComboBox.setSelectedIndex(sortOnComboBox.getItemCount() - 1);

            }

        } else {
            // A null key resets both boxes to their first entries.
            sortOnComboBox.setSelectedIndex(0);
            sortOrderComboBox.setSelectedIndex(0);
        }

    }

    public boolean isSorted() {
        // When the order box is disabled, the level always counts as sorted and getSortOrder
        // reports ASCENDING.
        if (sortOrderComboBox.isEnabled()) {
            return sortOnComboBox.getSelectedIndex() > 0;
        } else return true;
    }

    public SortOrder getSortOrder() {
        return sortOrderComboBox.isEnabled() ? (SortOrder) sortOrderComboBox.getSelectedItem() : SortOrder.ASCENDING;
    }

    public ProjectSortKey getSortKey() {
        return (ProjectSortKey) sortOnComboBox.getSelectedItem();
    }
}
