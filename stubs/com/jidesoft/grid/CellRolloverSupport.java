// Stand-in for JIDE's commercial CellRolloverSupport, written from what this program calls.
package com.jidesoft.grid;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * A cell renderer or editor that reacts when the mouse is over a cell.
 */
public interface CellRolloverSupport {

    boolean isRollover(JTable table, MouseEvent e, int row, int column);
}
