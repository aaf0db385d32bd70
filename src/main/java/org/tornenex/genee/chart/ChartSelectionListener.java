/*
 * Callback notified with a ChartSelectionEvent when a chart's selection changes.
 */
package org.tornenex.genee.chart;

import java.util.EventListener;

public interface ChartSelectionListener extends EventListener {

    public void selectionChanged(ChartSelectionEvent e);
}
