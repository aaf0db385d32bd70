package org.tornenex.genee.heatmap;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.tornenex.genee.application.UniqueEventListenerList;

/**
 * The {@code SelectionModel} manages the current selection of a {@code Project}.
 */
abstract public class AbstractSelectionModel implements SelectionModel {
    protected EventListenerList listenerList = new UniqueEventListenerList();

    /** The model indices of the current selection. */
    protected int[] selectedIndices;

    protected Project project;

    /** The current view selection model. */
    protected javax.swing.ListSelectionModel viewSelectionModel;

    /**
     * True when the view selection has changed since selectedIndices was last computed. Model
     * reads then recompute it lazily.
     */
    protected boolean updateModelFromView;

    private boolean ignoreEvent;

    /**
     * {@code ListSelectionListener} listening for changes in the view selection.
     */
    protected ListSelectionListener viewListSelectionListener;

    /**
     * Create a {@code SelectionModel} for the given {@code Project}.
     *
     * @param project    the {@code Project} associated with this {@code SelectionModel}
     */
    AbstractSelectionModel(Project project) {
        selectedIndices = new int[0];
        this.project = project;

        // Events fired while only the adjusting flag changes are dropped, so they neither mark the
        // model stale nor notify listeners a second time.
        viewSelectionModel = new DefaultListSelectionModel() {
            public void setValueIsAdjusting(boolean isAdjusting) {
                ignoreEvent = true;
                super.setValueIsAdjusting(isAdjusting);
                ignoreEvent = false;
            }
        };

        viewListSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!ignoreEvent) {
                    updateModelFromView = true;
                    notifyListeners();
                }
            }
        };

        viewSelectionModel.addListSelectionListener(viewListSelectionListener);
    }

    /**
     * Add the SelectionListener to get notified about changes in the selection.
     *
     * @param l the {@code SelectionListener} to add
     */
    public void addSelectionListener(SelectionListener l) {
        listenerList.add(SelectionListener.class, l);
    }

    public SelectionListener[] getListeners() {
        return listenerList.getListeners(SelectionListener.class);
    }

    /**
     * Return the number of selected items in the model.
     *
     * @return the number of selected items in the model
     */
    public int getSelectedModelCount() {
        // Refreshes selectedIndices from the view first if the view has changed.
        if (updateModelFromView) {
            updateModelFromView();
        }

        return selectedIndices.length;
    }

    /**
     * Return the model indices of the current selection.
     *
     * @return the model indices of the current selection
     */
    public int[] getSelectedModelIndices() {
        if (updateModelFromView) {
            updateModelFromView();
        }

        // The stored array is returned as is, not copied.
        return selectedIndices;
    }

    public abstract int[] getSelectedViewIndices();

    public int getSelectionCount() {
        int[] selection = getSelectedModelIndices();

        return selection == null ? 0 : selection.length;
    }

    /**
     * Returns the view selection model that can be attached to the table displaying the current selection.
     *
     * @return the view selection model that can be attached to the table displaying the current selection
     */
    public ListSelectionModel getViewSelectionModel() {
        return viewSelectionModel;
    }

    /**
     * Returns true if nothing is selected in the view, otherwise false.
     *
     * @return true if nothing is selected in the view, otherwise false
     */
    public boolean isSelectionEmpty() {
        return viewSelectionModel.isSelectionEmpty();
    }

    /**
     * Returns true if the item at the given view index is selected, otherwise false.
     *
     * @param index the index in the view to check for selection status
     * @return true if the item at the given view index is selected, otherwise false
     */
    public boolean isViewIndexSelected(int index) {
        return viewSelectionModel.isSelectedIndex(index);
    }

    /**
     * Remove the SelectionListener to stop being notified about changes.
     *
     * @param l the {@code SelectionListener} to remove
     */
    public void removeSelectionListener(SelectionListener l) {
        listenerList.remove(SelectionListener.class, l);
    }

    /**
     * Set the {@code selectedIndices} to the given list.
     *
     * @param indices model indices of the selection
     */
    public void setSelectedModelIndices(int[] indices) {
        // A null selection is treated as empty.
        if (indices == null) {
            indices = new int[0];
        }

        selectedIndices = indices;
        // The model is now authoritative, and the view is synced from it afterward.
        updateModelFromView = false;
        updateViewFromModel(indices);
        notifyListeners();
    }

    /**
     * Let all listeners know that the selection changed.
     */
    protected void notifyListeners() {
        Object[] listeners = listenerList.getListenerList();
        SelectionEvent e = new SelectionEvent(project);

        // process listeners in reverse order
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SelectionListener.class) {
                ((SelectionListener) listeners[i + 1]).valueChanged(e);
            }
        }
    }

    protected abstract void updateModelFromView();

    protected abstract void updateViewFromModel(int[] indices);

    ListSelectionListener getViewListSelectionListener() {
        return viewListSelectionListener;
    }
}
