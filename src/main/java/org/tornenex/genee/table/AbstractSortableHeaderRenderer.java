/*
 * Renders sortable table header cells and turns header clicks into sort changes that subclasses
 * store. A mouse listener on the header maps a click to a model column name. It finds the key
 * whose toString equals that name, or asks createSortKey for a new one, and steps its order
 * through unsorted, ascending and descending. It then calls setSortingStatus, which builds the new
 * key list and passes it to setOrder or clearSorting, and optionally to setGroupBy. Rendering
 * looks up the same column name in getSortKeys and shows a primary arrow for position 0 and a
 * secondary arrow for later positions.
 */
package org.tornenex.genee.table;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.tornenex.genee.heatmap.SortOrder;

public abstract class AbstractSortableHeaderRenderer extends DefaultTableCellRenderer {
    /**
     * Icons are loaded from the classpath once, when the class is initialised, and shared by all
     * renderers.
     */
    public static final Icon ASC_ICON = new ImageIcon(AbstractSortableHeaderRenderer.class.getResource("/org/tornenex/genee/resources/primary_sorted_asc.png"));
    public static final Icon ASC_ICON2 = new ImageIcon(AbstractSortableHeaderRenderer.class.getResource("/org/tornenex/genee/resources/secondary_sorted_asc.png"));
    public static final Icon DESC_ICON = new ImageIcon(AbstractSortableHeaderRenderer.class.getResource("/org/tornenex/genee/resources/primary_sorted_desc.png"));
    public static final Icon DESC_ICON2 = new ImageIcon(AbstractSortableHeaderRenderer.class.getResource("/org/tornenex/genee/resources/secondary_sorted_desc.png"));

    /**
     * Fixed at construction; decides whether Alt-click groups and which tooltip text is shown.
     */
    private boolean allowGroup;
    private boolean sortingEnabled = true;

    public AbstractSortableHeaderRenderer(JTableHeader tableHeader, boolean allowGroup) {
        setHorizontalAlignment(SwingConstants.LEFT);
        setHorizontalTextPosition(SwingConstants.LEFT);

        // Each renderer built for a header adds its own click listener to that header.
        tableHeader.addMouseListener(new MouseHandler());
        this.allowGroup = allowGroup;
        _setToolTipText();
    }

    /**
     * Copies the header's colours and font so the cell matches the header, then picks the icon
     * from the sort key whose name matches this column's model name, or clears it when no key
     * matches.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {

        if (table != null) {
            JTableHeader header = table.getTableHeader();
            if (header != null) {
                this.setForeground(header.getForeground());
                this.setBackground(header.getBackground());
                this.setFont(header.getFont());
            }
        }

        this.setText((value == null) ? "" : value.toString());
        Border border = UIManager.getBorder("TableHeader.cellBorder");
        this.setBorder(border);

        // Converts to the model index so the lookup uses the model's column name, which does not
        // change when the user reorders columns.
        int modelColumnIndex = table.convertColumnIndexToModel(column);
        int sortKeyIndex = getSortKeyForColumnName(table.getModel().getColumnName(modelColumnIndex));
        if (sortKeyIndex == -1) {
            this.setIcon(null);
        } else {
            this.setIcon(getIcon(getSortKeys().get(sortKeyIndex), sortKeyIndex));
        }

        return this;
    }

    public boolean isSortingEnabled() {
        return sortingEnabled;
    }

    public void setSortingEnabled(boolean sortingEnabled) {
        this.sortingEnabled = sortingEnabled;
        _setToolTipText();
    }

    /**
     * A plain request (additionalSort false) replaces all keys with sortKey. An additional request
     * replaces the equal key already in the list, found with indexOf and so by equals, or appends
     * sortKey. Example: with [A asc], shift-clicking B gives [A asc, B asc], while a plain click
     * on B gives [B asc].
     */
    public void setSortingStatus(List<? extends SortKey> sortKeys, SortKey sortKey, boolean additionalSort, boolean isGroupBy) {
        // A plain click that cycled a key to UNSORTED goes to clearSorting rather than setting a
        // one-element list that holds an unsorted key.
        if (sortKey.getSortOrder() == SortOrder.UNSORTED && !additionalSort) {
            clearSorting();
        } else {
            // An additional sort on an empty list gives the same one-element list as a plain sort,
            // so it is handled as one.
            if ((additionalSort == true) && (sortKeys.size() == 0)) {
                additionalSort = false;
            }

            List<SortKey> newSortKeys = null;

            if (additionalSort == false) {
                // Arrays.asList gives a fixed-size list backed by a one-element array.
                newSortKeys = Arrays.asList(sortKey);
            } else {
                int sortKeyIndex = sortKeys.indexOf(sortKey);
                if (sortKeyIndex == -1) {
                    newSortKeys = new ArrayList<SortKey>(sortKeys);
                    newSortKeys.add(sortKey);
                } else {
                    newSortKeys = new ArrayList<SortKey>(sortKeys);
                    newSortKeys.set(sortKeyIndex, sortKey);
                }
            }

            setOrder(newSortKeys);
        }

        // Grouping runs after the order update, including when sorting was cleared, and passes
        // only the clicked key.
        if (isGroupBy) {
            setGroupBy(new SortKey[]{sortKey});
        }

        repaint();
    }

    protected abstract void setGroupBy(SortKey[] keys);

    protected abstract void clearSorting();

    protected abstract SortKey createSortKey(String columnName);

    /**
     * Position 0 gets the primary arrow; later positions get the secondary arrow wrapped in an
     * IconAdapter together with the position. For example, the third key sorted descending gets
     * IconAdapter(DESC_ICON2, 2). UNSORTED or any other order gives no icon.
     */
    protected Icon getIcon(SortKey sortKey, int sortIndex) {
        if (sortKey.getSortOrder().equals(SortOrder.UNSORTED)) {
            return null;
        } else if (sortKey.getSortOrder().equals(SortOrder.ASCENDING)) {
            return (sortIndex == 0) ? ASC_ICON : new IconAdapter(ASC_ICON2, sortIndex);
        } else if (sortKey.getSortOrder().equals(SortOrder.DESCENDING)) {
            return (sortIndex == 0) ? DESC_ICON : new IconAdapter(DESC_ICON2, sortIndex);
        }

        return null;
    }

    protected abstract List<? extends SortKey> getSortKeys();

    protected abstract void setOrder(List<? extends SortKey> sortKeyList);

    /**
     * Called from the constructor and from setSortingEnabled, so the tooltip follows both flags;
     * with sorting disabled the tooltip is removed.
     */
    private void _setToolTipText() {
        if (sortingEnabled) {
            if (allowGroup) {
                setToolTipText("Click to sort. Shift-click to sort multiple columns simultaneously. Alt-click to group.");
            } else {
                setToolTipText("Click to sort. Shift-click to sort multiple columns simultaneously.");
            }
        } else {
            setToolTipText(null);
        }
    }

    /**
     * Searches linearly, comparing the column name with each key's toString. A key therefore
     * matches a column only if its toString equals the column name. Returns the first matching
     * position, or -1 when nothing matches or the subclass returns a null list.
     */
    private int getSortKeyForColumnName(String columnName) {
        List<? extends SortKey> sortKeys = getSortKeys();
        if (sortKeys != null) {
            int size = sortKeys.size();
            for (int i = 0; i < size; i++) {
                if (columnName.equals(sortKeys.get(i).toString())) {
                    return i;
                }
            }
        }

        return -1;
    }

    private class MouseHandler extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // Popup triggers, buttons other than the left one, and Ctrl-clicks do not change
            // sorting.
            if (e.isPopupTrigger() || !SwingUtilities.isLeftMouseButton(e) || e.isControlDown()) {
                return;
            }

            if (!sortingEnabled) {
                return;
            }

            // Shift adds to the current sort; Alt requests grouping only when grouping was allowed
            // at construction.
            boolean additionalSort = e.isShiftDown();
            boolean isGroupBy = allowGroup && e.isAltDown();

            JTableHeader tableHeader = (JTableHeader) e.getSource();
            TableColumnModel columnModel = tableHeader.getColumnModel();
            // getColumnIndexAtX returns -1 when the click is outside every column,
            // convertColumnIndexToModel passes a negative index through unchanged, and the check
            // below then ignores the click.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int modelColumnIndex = tableHeader.getTable().convertColumnIndexToModel(viewColumn);
            if (modelColumnIndex < 0) {
                return;
            }

            String columnName = tableHeader.getTable().getModel().getColumnName(modelColumnIndex);

            SortKey sortKey;
            SortOrder sortOrder;

            // An existing key cycles UNSORTED to ASCENDING, ASCENDING to DESCENDING, and
            // DESCENDING back to UNSORTED; a column without a key starts at ASCENDING.
            int existingSortKeyIndex = getSortKeyForColumnName(columnName);
            if (existingSortKeyIndex != -1) {
                sortKey = getSortKeys().get(existingSortKeyIndex);
                if (sortKey.getSortOrder() == SortOrder.UNSORTED) {
                    sortOrder = SortOrder.ASCENDING;
                } else if (sortKey.getSortOrder() == SortOrder.ASCENDING) {
                    sortOrder = SortOrder.DESCENDING;
                } else {
                    sortOrder = SortOrder.UNSORTED;
                }
            } else {
                sortKey = createSortKey(columnName);
                sortOrder = SortOrder.ASCENDING;
            }

            // When createSortKey returns null, the click does nothing.
            if (sortKey != null) {
                // For an existing key this changes the object already held in the subclass's list,
                // before setSortingStatus builds the new list.
                sortKey.setSortOrder(sortOrder);
                setSortingStatus(getSortKeys(), sortKey, additionalSort, isGroupBy);
            }
        }
    }
}
