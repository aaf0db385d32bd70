// Stand-in for JIDE's commercial TableModelWrapper, written from what this program calls.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * A table model that shows another model (filtered, sorted and so on).
 */
public interface TableModelWrapper extends TableModel {

    TableModel getActualModel();
}
