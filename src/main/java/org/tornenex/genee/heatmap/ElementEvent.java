/*
 * Event raised by a source when matrix element selection changes; it keeps the given list
 * reference, and getSelectedElements returns that same list.
 */
package org.tornenex.genee.heatmap;

import java.util.EventObject;
import java.util.List;

import org.tornenex.genee.chart.MatrixElement;

public class ElementEvent  extends EventObject {

    private List<MatrixElement> elements;

    public ElementEvent(Object source, List<MatrixElement> elements) {
        super(source);
        this.elements = elements;
    }

    /**
     * The selected matrix elements.
     */
    public List<MatrixElement> getSelectedElements() {
        return elements;
    }
}
