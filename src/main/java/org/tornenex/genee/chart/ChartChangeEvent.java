/*
 * Event object that carries only the source of a chart change.
 */
package org.tornenex.genee.chart;

import java.util.EventObject;

public class ChartChangeEvent extends EventObject {

    public ChartChangeEvent(Object source) {
        super(source);
    }




}
