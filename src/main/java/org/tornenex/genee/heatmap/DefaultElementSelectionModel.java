package org.tornenex.genee.heatmap;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.tornenex.genee.application.UniqueEventListenerList;
import org.tornenex.genee.chart.MatrixElement;

/**
 * Default implementation of an {@link ElementSelectionModel}.
 */
public class DefaultElementSelectionModel implements ElementSelectionModel {
    /** All of the listeners for this model. */
    private EventListenerList listenerList = new UniqueEventListenerList();
    /** The currently selected elements. */
    private List<MatrixElement> selectedModelElementIndices = new ArrayList<MatrixElement>();

    /**
     * Adds the specified listener.
     * @param l the specified listener
     */
    public void addElementSelectionListener(final ElementSelectionListener l) {
        listenerList.add(ElementSelectionListener.class, l);
    }

    /**
     * Retrieves the currently selected elements.
     */
    public List<MatrixElement> getSelectedElements() {
        // Returns the stored list itself; changing it directly notifies no listener.
        return selectedModelElementIndices;
    }

    /**
     * Removes the specified listener.
     * @param l the specified listener
     */
    public void removeElementSelectionListener(final ElementSelectionListener l) {
        listenerList.remove(ElementSelectionListener.class, l);
    }

    /**
     * Selects the specified elements.
     */
    public void setSelectedElements(final List<MatrixElement> elements) {
        // The list is stored as given, not copied, and listeners are notified even when the
        // selection is unchanged.
        selectedModelElementIndices = elements;
        notifyHeatMapElementListeners();
    }

    private void notifyHeatMapElementListeners() {
        // Read once so every listener in this pass gets the same list, even if one of them sets a
        // new selection.
        final List<MatrixElement> selectedModelElementIndices = this.selectedModelElementIndices;
        final Object[] listeners = listenerList.getListenerList();
        ElementEvent elementEvent = new ElementEvent(this, selectedModelElementIndices);
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i-=2) {
            if (listeners[i] == ElementSelectionListener.class) {
                ((ElementSelectionListener)listeners[i+1]).elementSelectionChanged(elementEvent);
            }
        }
    }
}
