/*
 * Puts a radio group at the top of a popup menu for choosing the column a search applies to: an
 * All item, then one item per given column name, then a separator. Items are inserted at indices
 * 0, 1, 2 and on, so items already in the menu end up below the separator. Every item shares the
 * one action listener.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class SearchFieldSelectorPopupMenuCustomizer {
    public SearchFieldSelectorPopupMenuCustomizer(JPopupMenu menu, Collection<String> filterColumnNames, 
            ActionListener menuActionListener, String selectedFilterColumnName) {
        ButtonGroup buttonGroup = new ButtonGroup();
        int menuIdx = 0;

        //all columns
        JRadioButtonMenuItem allColumns = new JRadioButtonMenuItem("All");
        // A null selection counts as All.
        if("All".equals(selectedFilterColumnName) || selectedFilterColumnName == null) {
            allColumns.setSelected(true);
        }
        buttonGroup.add(allColumns);
        menu.add(allColumns, menuIdx++);
        allColumns.addActionListener(menuActionListener);

        //columns by name
        for(String name : filterColumnNames) {
            JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(name);
            if(name.equals(selectedFilterColumnName)) {
                menuItem.setSelected(true);
            }
            menu.add(menuItem, menuIdx++);
            menuItem.addActionListener(menuActionListener);
            buttonGroup.add(menuItem);
        }

        menu.add(new JPopupMenu.Separator(), menuIdx);
    }
}
