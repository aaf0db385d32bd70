/*
 * Shows the heat map's column metadata as a table whose model, a HeatMapColumnTableModel, is bound
 * to the panel's project. Rows whose class is URL act as links: a click opens the cell value in a
 * browser, and hovering over a non-null value shows a hand cursor. Rendering picks a renderer from
 * the row's class, scales the font to the column size, bolds the column of the element under the
 * mouse, colors text from the project's column color model, and marks quick-search highlights and
 * selected columns. The table does not handle zoom keystrokes itself, and popup triggers show the
 * panel's column popup menu.
 */
package org.tornenex.genee.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.tornenex.genee.chart.MatrixElement;
import org.tornenex.genee.gui.BrowserLauncher;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.ZoomInAction;
import org.tornenex.genee.gui.ZoomOutAction;
import org.tornenex.genee.heatmap.CurveElementList;
import org.tornenex.genee.heatmap.CurveTableCellRenderer;
import org.tornenex.genee.heatmap.DefaultSizesAndPositions;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ZoomActions;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

public class HeatMapColumnTable extends BasicHeatMapColumnTable
{
    private HeatMapPanel heatMapPanel;
    /**
     * Set from outside; prepareRenderer uses only its column, and only while its row is not -1.
     */
    private MatrixElement mouseMovedElement;

    public HeatMapColumnTable(HeatMapPanel heatMapPanel)
    {
        super(new HeatMapColumnTableModel());
        this.heatMapPanel = heatMapPanel;
        ((HeatMapColumnTableModel) getModel()).setProject(heatMapPanel.getProject());
        setDefaultRenderer(CurveElementList.class, new CurveTableCellRenderer(heatMapPanel, false));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                int rowIndex = convertRowIndexToModel(rowAtPoint(event.getPoint()));
                // Rejects clicks that fall outside the rows.
                if (rowIndex < 0 || rowIndex >= getRowCount()) {
                    return;
                }
                // Only rows whose metadata class is URL react to clicks.
                if (!URL.class.isAssignableFrom(((HeatMapColumnTableModel)getModel()).getRowClass(rowIndex))) {
                    return;
                }
                int columnIndex = convertColumnIndexToModel(columnAtPoint(event.getPoint()));
                if (columnIndex < 0 || columnIndex >= getColumnCount()) {
                    return;
                }
                Object value = getModel().getValueAt(rowIndex, columnIndex);
                if (value != null) {
                    // The cell's string form is handed to the browser as the address.
                    BrowserLauncher.openURL(value.toString());
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });
        addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                int rowIndex = convertRowIndexToModel(rowAtPoint(e.getPoint()));
                // Same row, class and value tests as the click handler, so the hand cursor appears
                // only where a click would open a link.
                if (rowIndex >= 0 && rowIndex < getRowCount() &&
                        URL.class.isAssignableFrom(((HeatMapColumnTableModel)getModel()).getRowClass(rowIndex))) {
                    int columnIndex = convertColumnIndexToModel(columnAtPoint(e.getPoint()));
                    if (columnIndex >= 0 && columnIndex < getColumnCount() && getModel().getValueAt(rowIndex, columnIndex) != null) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        return;
                    }
                }
                // Any other position restores the default cursor.
                setCursor(Cursor.getDefaultCursor());
            }
        });
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        HeatMapColumnTableModel model = (HeatMapColumnTableModel)getModel();
        // Each row holds one metadata field, so the default renderer is chosen by row class; a
        // renderer set on the column still takes precedence.
        Class<?> c = model.getRowClass(row);
        TableColumn tableColumn = getColumnModel().getColumn(column);
        TableCellRenderer renderer = tableColumn.getCellRenderer();
        if (renderer == null) {
            renderer = getDefaultRenderer(c);
        }
        return renderer;
    }

    public Project getProject() {
        return heatMapPanel.getProject();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        HeatMapColumnTableModel model = (HeatMapColumnTableModel)getModel();
        Dataset dataset = model.getDataset();
        // Maps the pointer's x coordinate to the data column indices under it; the tooltip gets
        // one line per index.
        int[] indices = DefaultSizesAndPositions.getIndices(viewSizesAndPositions, e.getPoint().x);
        StringBuffer buf = new StringBuffer();
        buf.append("<html>");
        int rowIndex = rowAtPoint(e.getPoint());
        // Null for the curve row, since only metadata rows have a name.
        String metadataName = model.getMetadataRowName(rowIndex);
        for (int index : indices) {
            buf.append(DatasetUtil.getToolTipText(dataset, -1, index, null, metadataName));
            buf.append("<br>");
        }
        return buf.toString();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // Out-of-range columns or a missing renderer yield no component instead of reaching the
        // superclass.
        if (column < 0 || column >= getColumnCount() || renderer == null) {
            return null;
        }
        Component c = super.prepareRenderer(renderer, row, column);
        // Font tracks the column size minus one, capped at 16: size 12 gives 11, size 30 gives 16.
        float fontSize = Math.min(viewSizesAndPositions.getSize() - 1, 16f);
        int fontStyle = Font.PLAIN;
        if (mouseMovedElement != null && mouseMovedElement.getRow() != -1) {
            // The mouse element carries a model column, so it is converted to a view index before
            // comparing with the rendered column.
            if (((HeatMapColumnTableModel)getModel()).getProject().convertModelColumnIndexToView(mouseMovedElement.getColumn()) == column) {
                fontStyle = Font.BOLD;
            }
        }
        c.setFont(getFont().deriveFont(fontStyle, fontSize));
        int modelRow = convertRowIndexToModel(row);
        Vector vector = ((HeatMapColumnTableModel)getModel()).getAsVector(modelRow);
        Color color = null;
        // Only metadata rows flagged "Text Color Visible" get a mapped color; all others, and
        // unmapped values, fall back to black.
        if (vector != null && MetadataUtil.getBoolean(vector, "Text Color Visible")) {
            Object value = vector.getValue(column);
            color = heatMapPanel.getProject().getColumnColorModel().getMappedValue(vector, value);
        }
        if (color == null) {
            color = Color.BLACK;
        }
        JComponent jc = (JComponent)c;
        jc.setForeground(color);
        // Background and border are reset on every call because Swing reuses renderer components
        // across cells.
        jc.setBackground(Color.WHITE);
        jc.setBorder(null);
        if (heatMapPanel.getQuickColumnSearch().isHighlighted(column)) {
            jc.setBorder(BorderFactory.createLineBorder(UIUtil.HIGHLIGHT_COLOR, 1));
        }
        // Selection is applied last, so a selected column's background replaces the white set
        // above.
        if (((HeatMapColumnTableModel)getModel()).getProject().getColumnSelectionModel().isViewIndexSelected(column)) {
            jc.setBackground(UIUtil.SELECTION_COLOR);
        }
        return c;
    }

    @Override
    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        if (ks.equals(ZoomActions.ZOOM_IN_ROWS_KEY_STROKE) ||
                ks.equals(ZoomActions.ZOOM_IN_COLUMNS_KEY_STROKE) ||
                ks.equals(ZoomActions.ZOOM_OUT_ROWS_KEY_STROKE) ||
                ks.equals(ZoomActions.ZOOM_OUT_COLUMNS_KEY_STROKE) ||
                ks.equals(ZoomInAction.ZOOM_IN_KEY_STROKE) ||
                ks.equals(ZoomOutAction.ZOOM_OUT_KEY_STROKE)) {
            // Returning false leaves zoom keystrokes unhandled by the table's own bindings.
            return false;
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    @Override
    public void processMouseEvent(MouseEvent e) {
        // Popup triggers open the panel's column menu at the pointer instead of reaching the
        // table's default handling.
        if (e.isPopupTrigger() && heatMapPanel.getColumnPopupMenu() != null) {
            heatMapPanel.getColumnPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        } else {
            super.processMouseEvent(e);
        }
    }

    public void setMouseMovedElement(MatrixElement mouseMovedElement) {
        this.mouseMovedElement = mouseMovedElement;
    }
}
