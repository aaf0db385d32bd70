/*
 * Selection-change event that carries the ChartSelectionModel holding the current selection,
 * besides the usual source.
 */
package org.tornenex.genee.chart;

import java.util.EventObject;

public class ChartSelectionEvent extends EventObject {


    private ChartSelectionModel selectionModel;

    public ChartSelectionEvent(Object source, ChartSelectionModel selectionModel) {
        super(source);
        this.selectionModel = selectionModel;
    }

    public ChartSelectionModel getSelectionModel() {
        return selectionModel;
    }
}
