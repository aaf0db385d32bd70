/*
 * Shows a ranked list model in a JTable whose columns keep their own widths and scroll sideways,
 * colouring metadata text and marking highlighted rows. The table reads a RankedListTableModel,
 * where model columns from METADATA_OFFSET on are metadata vectors. Every time a cell is painted,
 * prepareRenderer takes that cell's foreground colour and the rank column's icon from the shared
 * HighlightTrack, so track changes show on the next repaint.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.tornenex.genee.gui.ColorByIcon;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.table.TableUtil;

/**
 * Responsible for displaying the ranked list and any text descriptions in a spreadsheet format.
 */
class RankedListTable extends JTable {
    
    /**
     * Stays false while the JTable constructor builds the first columns, so addColumn only sizes
     * columns added after this constructor finishes, such as those rebuilt on a structure change.
     */
    private boolean initted = false;
    private HighlightTrack highlightTrack;

    /**
     * Constructor.
     * @param highlightTrack The highlight track for this ranked list table window.
     */
    public RankedListTable(HighlightTrack highlightTrack, TableModel thisModel) {
        super(thisModel);
        this.highlightTrack = highlightTrack;
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setMinimumSize(new Dimension());
        setFont(new Font(UIUtil.getFontName(), Font.PLAIN, 12));
        setColumnSelectionAllowed(true);
        TableUtil.setRenderers(this, true);
        setGridColor(UIUtil.LIGHT_BLUE);
        TableUtil.addHandCursorMouseMotionListener(this, URL.class);
        initted = true;
    }
    
    @Override
    public void addColumn(TableColumn c) {
        super.addColumn(c);
        if (initted) {
            TableUtil.sizeColumn(this, c);
        }
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        RankedListTableModel model = (RankedListTableModel) getModel();
        Object id = model.getVisibleRankedList().getId(row);
        // Model column 3, for example, maps to metadata vector 3 - 2 = 1; the Rank and Score
        // columns get no vector and fall back to black.
        int modelColumn = convertColumnIndexToModel(column);
        Vector vector = modelColumn >= RankedListTableModel.METADATA_OFFSET
                ? model.getMetadata().get(modelColumn - RankedListTableModel.METADATA_OFFSET)
                : null;
        Color color = null;
        if (vector != null && MetadataUtil.getBoolean(vector, "Text Color Visible")) {
            color = highlightTrack.getColorModel().getMappedValue(vector, vector.getValue(row));
        }
        if (color == null) {
            color = Color.BLACK;
        }
        JComponent jc = (JComponent) c;
        jc.setForeground(color);
        if (convertColumnIndexToModel(column) == 0) {
            Color iconColor = null;
            boolean highlighted = !highlightTrack.isEmpty() && highlightTrack.contains(id);
            if (highlighted) {
                iconColor = highlightTrack.getColor(id);
            }
            // Renderer components are reused for every cell, so the icon must be cleared here and
            // in the branch below or it would carry over into other rows and columns.
            if (iconColor != null) {
                ((JLabel) c).setHorizontalTextPosition(SwingConstants.LEFT);
                // TODO Don't create new icon each time prepareRenderer is called!
                ((JLabel) c).setIcon(new ColorByIcon(iconColor));
            } else {
                ((JLabel) c).setIcon(null);
            }
        } else if (c instanceof JLabel) {
            ((JLabel) c).setIcon(null);
        }
        return c;
    }
}
