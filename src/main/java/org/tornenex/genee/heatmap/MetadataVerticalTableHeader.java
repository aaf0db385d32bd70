/*
 * Shows the names of the fields returned by the subclass's getMetadata(Dataset) in a one-row
 * table, one field per column, and lets the user sort and open a popup menu from that row.
 * setProject registers a listener that, on each project change, reads the sorted filtered dataset,
 * replaces the metadata, hides the table when there are no fields, and fires a structure change so
 * the columns are rebuilt. addColumn then reapplies any fixed width set by setColumnWidth. A click
 * near the bottom of a cell toggles or adds a row sort key on the project, and a popup trigger
 * builds a MetadataPopup menu followed by any extra actions. removeNotify takes the listener off
 * and addNotify restores it with a refresh.
 */
package org.tornenex.genee.heatmap;

import com.jidesoft.grid.TableUtils;
import com.jidesoft.icons.IconsFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.tornenex.genee.category.MetadataPopup;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.table.HeatMapColumnTable;
import org.tornenex.genee.table.IconAdapter;
import org.tornenex.genee.table.JideLabelTableCellRenderer;
import org.tornenex.genee.table.SortingHelper;

@SuppressWarnings("serial")
public abstract class MetadataVerticalTableHeader extends JTable
{
    /**
     * Supplies the row sort keys and the sorted filtered dataset; null until setProject is called.
     */
    private Project project;
    private ProjectListener projectListener;
    // Set while removeNotify has taken the project listener off, until addNotify puts it back.
    private boolean detached;
    /**
     * Null until the listener first runs, so the model reports zero columns until then.
     */
    private MetadataModel metadata;
    private JPopupMenu popupMenu;
    /**
     * Appended to the popup after a separator; a null entry adds a further separator.
     */
    private Action[] popupActions;
    private HeatMapPanel heatMapPanel;
    /**
     * -1 means no fixed width has been set, so addColumn leaves new columns at their default size.
     */
    private int columnWidth = -1;

    public MetadataVerticalTableHeader(HeatMapPanel heatMapPanel)
    {
        this.heatMapPanel = heatMapPanel;
        setFillsViewportHeight(true);
        popupMenu = new JPopupMenu();

        // The model has exactly one row and one column per metadata field, and each cell holds
        // that field's column name.
        setModel(new AbstractTableModel() {            
            @Override
            public Class<String> getColumnClass(int columnIndex) { return String.class; }
            
            @Override
            public int getColumnCount() { return metadata != null ? metadata.getMetadataCount() : 0;}
            
            @Override
            public int getRowCount() { return 1; }
            
            @Override
            public Object getValueAt(int rowIndex, int columnIndex)
            {
                return metadata.getColumnName(columnIndex);
            }
        });

        projectListener = new ProjectListener() {
            @Override
            public void projectChanged(ProjectEvent e)
            {
                // The event is never read, which is why setProject and addNotify can pass null to
                // force a refresh.
                Dataset dataset = project.getSortedFilteredDataset();
                metadata = getMetadata(dataset);
                // With no fields the whole header is hidden rather than shown empty.
                setVisible(metadata.getMetadataCount() > 0);
                ((AbstractTableModel) getModel()).fireTableStructureChanged();
            }
        };
        JideLabelTableCellRenderer renderer = new JideLabelTableCellRenderer();

        setFont(new Font(UIUtil.getFontName(), Font.PLAIN, UIUtil.DEFAULT_FONT_SIZE));
        setAutoResizeMode(AUTO_RESIZE_OFF);

        renderer.setOrientation(1);
        renderer.setClockwise(false);
        setDefaultRenderer(String.class, renderer);

        setGridColor(UIUtil.LIGHT_BLUE);
        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(true);
        setMinimumSize(new Dimension());
        setIntercellSpacing(new Dimension());
        setBackground(Color.WHITE);

        MouseListener mouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.isPopupTrigger()) { return; }
                int columnIndex = columnAtPoint(e.getPoint());
                if (columnIndex < 0) { return; }
                int rowIndex = rowAtPoint(e.getPoint());
                if (rowIndex < 0) { return; }
                Rectangle rect = getCellRect(rowIndex, columnIndex, true);
                // only clicks near the bottom edge of the cell change the sort
                if (e.getY() < rect.getHeight() - 8) { return; }
                
                // Shift is passed on as the additional-sort flag, and Alt replaces the project's
                // group-by keys with just this key.
                boolean additionalSort = e.isShiftDown();
                boolean isAltDown = e.isAltDown();
                
                List<? extends ProjectSortKey> sortKeys = project.getRowSortKeys();
                // The probe key is only used to find an existing key for this field's name; a
                // found key has its order toggled in place, otherwise a new ascending key is
                // created.
                int sortKeyIndex = sortKeys.indexOf(new SortKeys.VectorSortKey(metadata.get(columnIndex).getName(), SortOrder.ASCENDING, true));
                ProjectSortKey sortKey;
                ProjectSortKey[] groupByKeys = project.getRowGroupBy();                
                if (sortKeyIndex != -1)
                {
                    sortKey = sortKeys.get(sortKeyIndex);
                    SortOrder sortOrder = SortingHelper.toggleSortOrder(sortKey);
                    sortKey.setSortOrder(sortOrder);
                }
                else
                {
                    sortKey = new SortKeys.VectorSortKey(metadata.get(columnIndex).getName(), SortOrder.ASCENDING, true);                        
                }

                if (isAltDown)
                {
                    groupByKeys = new ProjectSortKey[] {sortKey};
                }
                SortingHelper.setSortOrder(project, sortKey, additionalSort, true, groupByKeys);
            }
        };
        addMouseListener(mouseListener);
    }

    @Override
    public void addColumn(TableColumn column)
    {
        super.addColumn(column);
        // Columns rebuilt after fireTableStructureChanged come through here, so a width from
        // setColumnWidth survives metadata changes.
        if (columnWidth != -1)
        {
            setColumnSize(column.getModelIndex(), columnWidth);
        }
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        UIUtil.registerToolTip(this);
        // The listener is re-registered and the metadata refreshed only after a removeNotify, to
        // catch changes made while detached; removing it first keeps it from being added twice.
        if (detached && project != null)
        {
            project.removeProjectListener(projectListener);
            project.addProjectListener(projectListener);
            projectListener.projectChanged(null);
        }
        detached = false;
    }

    public MetadataModel getMetadata()
    {
        return metadata;
    }
    
    @Override
    public String getToolTipText(MouseEvent e)
    {
        int column = columnAtPoint(e.getPoint());
        // Gives the field name under the pointer, or no tooltip outside the columns.
        return column == -1 ? null : metadata.getColumnName(column);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        // Column indexes past the current column count get no component.
        if (column >= getColumnCount()) { return null; }
        Component c = super.prepareRenderer(renderer, row, column);
        JLabel label = (JLabel) c;
        label.setToolTipText(metadata.getColumnName(column));
        List<? extends ProjectSortKey> sortKeys = project.getRowSortKeys();
        // A null key list is treated as empty, so every field then gets an UNSORTED key.
        if (sortKeys == null)
        {
            sortKeys = Collections.emptyList();
        }
        // If the field has no key in the project, an UNSORTED key for it is passed to getIcon
        // instead.
        int sortIndex = sortKeys.indexOf(new SortKeys.VectorSortKey(metadata.get(column).getName(), SortOrder.UNSORTED, true));
        ProjectSortKey sortKey = sortIndex != -1 ?
                sortKeys.get(sortIndex) :
                    new SortKeys.VectorSortKey(metadata.get(column).getName(), SortOrder.UNSORTED, true);
        Icon icon = SortingHelper.getIcon(project.getRowSortKeys(), sortKey);

        int columnWidth = getColumnModel().getColumn(column).getWidth();
        if (icon != null)
        {
            // An icon taller than the column is scaled to the column width in height and then
            // rotated; a 16 by 16 icon in a 10-pixel column becomes 16 by 10, then 10 by 16 after
            // rotation.
            if (icon.getIconHeight() > columnWidth)
            {
                ImageIcon imageIcon = null;
                if (icon instanceof ImageIcon)
                {
                    imageIcon = (ImageIcon) icon;
                }
                else
                {
                    // Any icon that is not an ImageIcon must be an IconAdapter wrapping an
                    // ImageIcon, or these casts throw.
                    imageIcon = new ImageIcon(((ImageIcon) ((IconAdapter) icon).getIcon()).getImage());
                }
                icon = IconsFactory.getScaledImage(label, imageIcon, icon.getIconWidth(), columnWidth);
            }            
            icon = IconsFactory.createRotatedImage(label, icon, 90);
        }
        label.setIcon(icon);
        
        // The font size is the column width minus one, kept between 6 and 16: width 10 gives 9,
        // width 30 gives 16, width 4 gives 6.
        float fontSize = Math.min(columnWidth - 1, 16);
        if (fontSize < 6) { fontSize = 6; }          
        int fontStyle = Font.PLAIN;
        
        c.setFont(getFont().deriveFont(fontStyle, fontSize));
        return c;
    }

    @Override
    public void processMouseEvent(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            // One menu is reused, so it is cleared before each show.
            popupMenu.removeAll();
            int categoryPopupColumn = columnAtPoint(e.getPoint());

            // Find the metadata index of the column at the popup position
            int modelColumn = -1;
            MetadataModel fullMetadata = project.getSortedFilteredDataset().getRowMetadata();
            int mdCount = fullMetadata.getMetadataCount();
            for (int i = 0, count = 0; i < mdCount; i++)
            {
                if (MetadataUtil.isColorVisible(fullMetadata.get(i)))
                {
                    if (categoryPopupColumn == count)
                    {
                        modelColumn = i; break;
                    }
                    count++;
                }
            }
            new MetadataPopup(heatMapPanel, project, fullMetadata, modelColumn, popupMenu, true);

            if (popupActions != null)
            {
                popupMenu.addSeparator();
                for (Action action: popupActions)
                {
                    if (action == null)
                    {
                        popupMenu.addSeparator();
                    }
                    else
                    {
                        popupMenu.add(action);
                    }
                }
            }

            popupMenu.show(e.getComponent(), e.getX(), e.getY());
            // Returning here keeps popup-trigger events away from the mouse listeners.
            return;
        }
        super.processMouseEvent(e);
    }

    @Override
    public void removeNotify()
    {
        super.removeNotify();
        UIUtil.unregisterToolTip(this);
        // Without this, a header that is off screen would keep refreshing on every project change.
        if (project != null)
        {
            project.removeProjectListener(projectListener);
        }
        detached = true;
    }

    public void setColumnWidth(int width)
    {
        // Stored so that columns created later get the same width.
        this.columnWidth = width;
        int cc = getColumnCount();
        for (int j = 0; j < cc; j++)
        {
            setColumnSize(j, width);
        }
        // Row height is recomputed for the new width before relayout.
        HeatMapColumnTable.sizeTableRowHeight(this);
        revalidate();
        repaint();
    }

    public void setPopupActions(Action[] popupActions)
    {
        this.popupActions = popupActions;
    }

    public void setProject(Project project)
    {
        // The listener moves from the old project to the new one and runs once at once; a null
        // project leaves the current metadata in place.
        if (this.project != null)
        {
            this.project.removeProjectListener(projectListener);
        }
        this.project = project;
        if (this.project != null)
        {
            this.project.addProjectListener(projectListener);
            projectListener.projectChanged(null);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e)
    {
        // The TableUtils preference is read before the model change and set again afterwards, so a
        // column rebuild does not lose it.
        String tablePref = TableUtils.getTablePreferenceByName(this);
        super.tableChanged(e);
        if (defaultRenderersByColumnClass != null) // still null while JTable itself is being constructed
        {
            HeatMapColumnTable.sizeTableRowHeight(this);
        }
        TableUtils.setTablePreferenceByName(this, tablePref);
    }

    protected abstract MetadataModel getMetadata(Dataset dataset);

    /**
     * Empty so that JTable does not install its table header as the enclosing scroll pane's column
     * header.
     */
    @Override
    protected void configureEnclosingScrollPane() {}

    /**
     * Sets min, max, preferred and current width to the same value and turns resizing off, so
     * neither the user nor layout can change it; j is a view column index.
     */
    private void setColumnSize(int j, int columnSize)
    {
        TableColumn c = getColumnModel().getColumn(j);
        c.setResizable(false);
        c.setMinWidth(columnSize);
        c.setMaxWidth(columnSize);
        c.setPreferredWidth(columnSize);
        c.setWidth(columnSize);
    }
}
