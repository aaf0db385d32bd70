/*
 * Listener callback that receives a ChartChangeEvent when a chart changes.
 */
package org.tornenex.genee.chart;

import java.util.EventListener;

public interface ChartChangeListener extends EventListener {

    public void chartChanged(ChartChangeEvent event);
}
