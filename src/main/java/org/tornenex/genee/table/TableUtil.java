/*
 * Static helpers that set up JTable behavior: hand cursors and browser opening on link columns,
 * default renderers with an optional molecule renderer and editor, a sortable header, and column
 * sizing. The sortable header builds a row order from sort keys and hands it to a
 * FilterableTableModel. The methods share no state; each installs listeners, renderers or widths
 * on the table passed in.
 */
package org.tornenex.genee.table;

import com.jidesoft.grid.TableUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.gui.BrowserLauncher;
import org.tornenex.genee.heatmap.SparklineTableCellRenderer;
import org.tornenex.genee.heatmap.URLTableCellRenderer;
import org.tornenex.genee.io.matrix.geneset.GeneSet;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.stats.Sorting;

public class TableUtil {
    private TableUtil() {
    }

    /**
     * As the mouse moves, a hand cursor is shown over a non-null cell in a column whose model
     * class is c or a subtype, and the default cursor everywhere else.
     */
    public static void addHandCursorMouseMotionListener(final JTable table, final Class<?> c) {
        table.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
            }

            public void mouseMoved(MouseEvent e) {
                // A pointer outside every column gives -1, which fails the >= 0 test.
                int columnIndex = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
                if (columnIndex >= 0 && columnIndex <= table.getColumnCount() && table.rowAtPoint(e.getPoint()) >= 0 && c.isAssignableFrom(table.getModel().getColumnClass(columnIndex))) {
                    // The row is converted to a model index before the model value is read.
                    int rowIndex = table.convertRowIndexToModel(table.rowAtPoint(e.getPoint()));
                    Object value = table.getModel().getValueAt(rowIndex, columnIndex);
                    if (value != null) {
                        table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        return;
                    }
                }
                table.setCursor(Cursor.getDefaultCursor());
            }
        });
    }

    /**
     * A click on a non-null cell in a column of class c or a subtype opens its link in the
     * browser. URL values use their string form, LinkTextPair values use getUrl, and other values
     * are ignored. Unlike the cursor listener, this reads through the table's view indices.
     */
    public static void addURLMouseListener(final JTable table, final Class<?> c) {
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                int columnIndex = table.columnAtPoint(event.getPoint());
                if (columnIndex >= 0 && c.isAssignableFrom(table.getColumnClass(columnIndex))) {
                    int rowIndex = table.rowAtPoint(event.getPoint());
                    if (rowIndex >= 0 && rowIndex < table.getRowCount()) {
                        Object value = table.getValueAt(rowIndex, columnIndex);
                        if (value != null) {
                            String url = null;
                            if (value instanceof URL) {
                                url = value.toString();
                            } else if (value instanceof LinkTextPair) {
                                url = ((LinkTextPair) value).getUrl();
                            }
                            if (url != null) {
                                BrowserLauncher.openURL(url);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Counts model columns whose class is c or a subtype, e.g. c = Number.class counts Integer and
     * Double columns.
     */
    public static int getColumnCount(TableModel tableModel, Class<?> c) {
        int count = 0;
        int cols = tableModel.getColumnCount();
        for (int j = 0; j < cols; j++) {
            if (c.isAssignableFrom(tableModel.getColumnClass(j))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Get the names of the table's columns of a specific class, sorted case-insensitively.
     *
     * @param table the table.
     * @param c     the class.
     * @return an array of Strings.
     */
    public static String[] getColumnNames(JTable table, Class<?> c) {
        List<String> names = new ArrayList<String>();
        TableModel tableModel = table.getModel();
        for (int j = 0; j < tableModel.getColumnCount(); j++) {
            // Exact class match: unlike getColumnCount, subclasses of c are not included.
            if (tableModel.getColumnClass(j) == c) {
                names.add(tableModel.getColumnName(j));
            }
        }

        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

        return names.toArray(new String[0]);
    }

    /**
     * One shared text renderer is installed for common value classes, with separate renderers for
     * Dataset, URL and molecule columns. When isRows is false the text renderer is a vertical
     * label with clockwise turned off. Otherwise it is a standard renderer that shows null as
     * empty text. Both format values through Formatter.toString.
     */
    public static void setRenderers(JTable table, boolean isRows) {
        TableCellRenderer renderer;
        if (!isRows) {
            JideLabelTableCellRenderer labelTableCellRenderer = new JideLabelTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    return super.getTableCellRendererComponent(table, Formatter.toString(value), isSelected, hasFocus, row, column);
                }
            };
            labelTableCellRenderer.setOrientation(SwingConstants.VERTICAL);
            labelTableCellRenderer.setClockwise(false);
            renderer = labelTableCellRenderer;
        } else {
            renderer = new DefaultTableCellRenderer() {
                protected void setValue(Object value) {
                    setText((value == null) ? "" : Formatter.toString(value));
                }
            };
        }

        // Registering Object.class covers any column class without its own renderer, since JTable
        // looks renderers up through superclasses.
        table.setDefaultRenderer(Collection.class, renderer);
        table.setDefaultRenderer(Object.class, renderer);
        table.setDefaultRenderer(GeneSet.class, renderer);
        table.setDefaultRenderer(int.class, renderer);
        table.setDefaultRenderer(float.class, renderer);
        table.setDefaultRenderer(double.class, renderer);
        table.setDefaultRenderer(Number.class, renderer);
        table.setDefaultRenderer(Float.class, renderer);
        table.setDefaultRenderer(Integer.class, renderer);
        table.setDefaultRenderer(Dataset.class, new SparklineTableCellRenderer());
        // URL and molecule renderers are skipped in a headless environment.
        if (!GraphicsEnvironment.isHeadless()) {
            table.setDefaultRenderer(URL.class, new URLTableCellRenderer());
            try {
                // The molecule renderer and editor are created by class name through reflection,
                // so no compile-time dependency is needed. Any Throwable, including a missing
                // class, leaves molecule columns with the default rendering.
                if (UserUtil.isBroadUser()) {
                    Object mViewRenderer = Class.forName("chemaxon.marvin.beans.MViewRenderer")
                            .newInstance();
                    table.setDefaultRenderer(MoleculeUtil.getMoleculeClass(),
                            (TableCellRenderer) mViewRenderer);

                    Object mViewEditor = Class.forName("chemaxon.marvin.beans.MViewEditor")
                            .newInstance();
                    table.setDefaultEditor(MoleculeUtil.getMoleculeClass(),
                            (TableCellEditor) mViewEditor);
                }
            } catch (Throwable x) {
                // molecule renderers are optional; failures are ignored
            }
        }
    }

    /**
     * Replaces the header renderer with one that sorts through filterTableModel. The current sort
     * keys are turned into a matrix of comparable values, sorted into a row order, and the model
     * applies that order together with the keys.
     */
    public static void setSortable(JTable table, final FilterableTableModel filterTableModel) {
        AbstractSortableHeaderRenderer sortableHeaderRenderer = new AbstractComparableSortableHeaderRenderer(table.getTableHeader(), false) {
            @Override
            public SortKey createSortKey(String columnName) {
                // Keys resolve column names against the model wrapped by the filter.
                return new TableColumnSortKey(columnName, filterTableModel.getActualModel());
            }

            @Override
            protected void clearSorting() {
                filterTableModel.setSortOrder(null, null);
            }

            // One row per unfiltered row and one column per sort level, so every row is ordered,
            // not only the visible ones; e.g. 3 rows and 2 keys give a 3 by 2 array.
            @Override
            protected Comparable<?>[][] createComparableArray(List<? extends SortKey> sortKeys) {
                int rowCount = filterTableModel.getOriginalRowCount();
                int sortLevels = sortKeys.size();
                Comparable<?>[][] items = new Comparable[rowCount][sortLevels];
                for (int sortLevel = 0; sortLevel < sortLevels; sortLevel++) {
                    SortKey sortKey = sortKeys.get(sortLevel);
                    for (int i = 0; i < rowCount; i++) {
                        items[i][sortLevel] = sortKey.getValue(i);
                    }
                }
                return items;
            }

            @Override
            protected List<? extends SortKey> getSortKeys() {
                return filterTableModel.getSortKeys();
            }

            @Override
            protected void setGroupBy(SortKey[] sortKey) {
                // Grouping is not supported and always throws.
                throw new UnsupportedOperationException();
            }

            @Override
            protected void setOrder(List<? extends SortKey> sortKeys) {
                // Each column key recomputes its column index before its values are read.
                for (SortKey key : sortKeys) {
                    if (key instanceof TableColumnSortKey) {
                        ((TableColumnSortKey) key).setColumnIndex();
                    }
                }
                Comparable<?>[][] items = createComparableArray(sortKeys);
                // Sorting.index yields row indices ordered by the comparator built from all key
                // levels.
                int[] order = Sorting.index(items, SortingHelper.createComparableArrayComparator(sortKeys), true);
                filterTableModel.setSortOrder(order, sortKeys);
            }
        };
        table.getTableHeader().setDefaultRenderer(sortableHeaderRenderer);

    }
    /**
     * Sets a column's width and preferred width to the widest renderer preferred width over at
     * most its first 100 model rows. A column identified by "#" is sized instead to fit the row
     * count as text plus 4 pixels, e.g. 1500 rows fits the label "1500". Errors are logged and
     * leave the width as it was.
     */
    public static void sizeColumn(JTable table, TableColumn c) {
        try {
            int columnIndex = c.getModelIndex();

            if ("#".equals(c.getIdentifier())) {
                c.setWidth(new JLabel("" + table.getRowCount()).getPreferredSize().width + 4);
                c.setPreferredWidth(c.getWidth());
            } else {
                TableModel model = table.getModel();
                // The renderer is chosen by the column's model class, not by any renderer set on
                // the column itself.
                TableCellRenderer renderer = table.getDefaultRenderer(model.getColumnClass(columnIndex));
                int width = 0;
                int nrows = Math.min(model.getRowCount(), 100);
                for (int i = 0; i < nrows; i++) {
                    Object value = model.getValueAt(i, columnIndex);
                    Component comp = renderer.getTableCellRendererComponent(table, value, false, false, i, columnIndex);
                    width = Math.max(width, comp.getPreferredSize().width);
                }

                // When every sampled renderer reports zero width, the current width is kept.
                if (width > 0) {
                    c.setWidth(width);
                    c.setPreferredWidth(width);
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
            System.err.println("Error setting " + c.getHeaderValue() + " width.");
        }
    }

    /**
     * Applies the widths computed by TableUtils.autoResizeAllColumns, assigning widths[j] to view
     * column j.
     */
    public static void sizeColumns(JTable table) {
        int[] widths = TableUtils.autoResizeAllColumns(table, true);
        int cols = table.getColumnCount();
        for (int j = 0; j < cols; j++) {
            table.getColumnModel().getColumn(j).setWidth(widths[j]);
        }
    }
}
