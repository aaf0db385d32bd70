/*
 * Declares a getter and setter for the selected matrix element list, plus add and remove methods
 * for ElementSelectionListeners that receive ElementEvents.
 */
package org.tornenex.genee.heatmap;

import java.util.List;

import org.tornenex.genee.chart.MatrixElement;

/**
 * Model for selected {@link MatrixElement} objects.
 */
public interface ElementSelectionModel {

    void addElementSelectionListener(ElementSelectionListener listener);

    List<MatrixElement> getSelectedElements();

    void removeElementSelectionListener(ElementSelectionListener listener);

    void setSelectedElements(List<MatrixElement> selectedElements);

}
