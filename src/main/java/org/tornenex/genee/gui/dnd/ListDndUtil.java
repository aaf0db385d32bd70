/*
 * Handles drag and drop between Swing lists. ListTransferHandler packs a JList and its selected
 * values into a ListTransferData inside a TransferableObject, offers only MOVE, and builds the
 * drag image from the values' strings. ReorderOrMoveListElementsCallback, used as a drop target
 * listener, unpacks that data on drop. It either moves the values from the source model to the end
 * of the destination model, or reorders them at the drop point when both lists share one unsorted
 * FilterableListModel. The private helpers change only FilterableListModel and DefaultListModel
 * instances, and dropNotify runs after any model change.
 */
package org.tornenex.genee.gui.dnd;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;

import org.tornenex.genee.gui.FilterableListModel;
import org.tornenex.genee.gui.TransferableObject;
import org.tornenex.genee.table.DragTextIcon;

public class ListDndUtil {

    /**
     * Called for each accepted drop with a non-null selection, with the dragged values in
     * selection order, after any model change.
     */
    public interface ListDropCallback {
        void dropNotify(JList sourceList, JList destList, Object[] transferData);
    }

    public static class ReorderOrMoveListElementsCallback implements DropTargetListener {
        /**
         * Used without a null check in drop, so it must be non-null.
         */
        private ListDropCallback listDropCallback;


        public ReorderOrMoveListElementsCallback(ListDropCallback listDropCallback) {
            this.listDropCallback = listDropCallback;
        }

        public void dragEnter(DropTargetDragEvent dtde) {
        }

        public void dragOver(DropTargetDragEvent dtde) {
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        public void dragExit(DropTargetEvent dte) {
        }

        /**
         * The drop is accepted before the data is read, then finished with dropComplete(false)
         * unless the first offered flavor yields a ListTransferData. A failed read is printed and
         * ends the same way, because the data stays null.
         */
        public void drop(DropTargetDropEvent e) {


            e.acceptDrop(e.getDropAction());
            Object tmpTransferData = null;
            try {
                tmpTransferData = e.getTransferable().getTransferData(e.getCurrentDataFlavors()[0]);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (!(tmpTransferData instanceof ListTransferData)) {
                e.dropComplete(false);
                return;
            }

            Component destComponent = e.getDropTargetContext().getDropTarget().getComponent();


            ListTransferData listTransferData = (ListTransferData) tmpTransferData;
            Object[] selection = listTransferData.getSelectedValues();

            if (selection != null) {

                // The target component is cast to JList, so this listener only fits drop targets
                // on lists.
                JList list = (JList) destComponent;

                // The model that receives the data
                ListModel destModel = list.getModel();
                JList sourceList = listTransferData.getList();
                ListModel sourceModel = sourceList.getModel(); // The model the data was dragged from

                // Different models: move the elements from the source to the end of the destination.
                // Same unsorted filterable model: reorder the elements at the drop location.
                if (!(destModel == sourceModel)) {
                    for (int i = 0; i < selection.length; i++) {
                        removeElement(sourceModel, selection[i]);
                        addElement(destModel, selection[i]);
                    }
                } else if ((sourceModel instanceof FilterableListModel) && !((FilterableListModel) sourceModel).isSorted()) {
                    // locationToIndex gives -1 on an empty list; countBefore then counts nothing,
                    // and the clamp below raises the index to 0.
                    int location = list.locationToIndex(e.getLocation());
                    // Shifts the insert point back by the dragged items at or above it, minus one.
                    // Example: drop over index 5 with 3 selected items above it gives 5 - 3 + 1 = 3.
                    int index = location - Math.max(0, countBefore(sourceModel, selection, location) - 1);
                    index = Math.max(0, index);
                    // The upper bound is the underlying model's size while the selection is still
                    // in it.
                    index = Math.min(((FilterableListModel) sourceModel).getActualModel().getSize(), index);

                    // Every value is removed before any insert, so index refers to the list with
                    // the selection gone.
                    for (int i = 0; i < selection.length; i++) {
                        removeElement(sourceModel, selection[i]);
                    }
                    // Inserting at index + i keeps selection order; a selection {a, b} inserted at
                    // 3 lands at 3 and 4.
                    for (int i = 0; i < selection.length; i++) {
                        addElement(destModel, selection[i], index + i);
                    }
                }
                // Also runs when both lists share a sorted or non-filterable model, where nothing
                // was moved.
                listDropCallback.dropNotify(sourceList, list, selection);
            }
            // A null selection still completes as a success, with no model change and no callback.
            e.dropComplete(true);

        }
    }

    /**
     * Inserts at a position; a model of any other type is left unchanged without notice.
     */
    private static void addElement(ListModel sourceModel, Object selection, int index) {
        if (sourceModel instanceof FilterableListModel) {
            ((FilterableListModel) sourceModel).addElement(index, selection);
        } else if (sourceModel instanceof DefaultListModel) {
            ((DefaultListModel) sourceModel).insertElementAt(selection, index);
        }
    }

    /**
     * Appends to the end; a model of any other type is left unchanged.
     */
    private static void addElement(ListModel sourceModel, Object selection) {
        if (sourceModel instanceof FilterableListModel) {
            ((FilterableListModel) sourceModel).addElement(selection);
        } else if (sourceModel instanceof DefaultListModel) {
            ((DefaultListModel) sourceModel).addElement(selection);
        }
    }

    /**
     * Counts the rows from 0 through location inclusive whose values are in the selection, matched
     * by equals through List.contains, and stops at the model size. Example: rows a, b, c, d,
     * selection {b, d} and location 2 give 1.
     */
    private static int countBefore(ListModel model, Object[] selection, int location) {
        List<Object> selected = Arrays.asList(selection);
        int count = 0;
        for (int i = 0; i <= location && i < model.getSize(); i++) {
            if (selected.contains(model.getElementAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes by value rather than index; for a DefaultListModel only the first equal element is
     * removed.
     */
    private static void removeElement(ListModel sourceModel, Object selection) {
        if (sourceModel instanceof FilterableListModel) {
            ((FilterableListModel) sourceModel).removeElement(selection);
        } else if (sourceModel instanceof DefaultListModel) {
            ((DefaultListModel) sourceModel).removeElement(selection);
        }
    }


    public static class ListTransferHandler extends PatchedTransferHandler {
        public int getSourceActions(JComponent c) {

            return MOVE;
        }

        public Icon getVisualRepresentation(Transferable t) {
            // Casts to TransferableObject, so t must be the kind createTransferable below builds.
            TransferableObject<ListTransferData> tt = (TransferableObject) t;
            Object[] selection = tt.getData().getSelectedValues();
            List<String> stringSelection = new ArrayList<String>();
            if (selection != null) {
                int size = selection.length;
                for (int i = 0; i < size; i++) {
                    stringSelection.add(String.valueOf(selection[i]));
                }
            }

            // Each value is shown through String.valueOf, so a null value appears as "null"; a
            // null selection gives an empty text list.
            return new DragTextIcon(stringSelection, false);
        }


        protected Transferable createTransferable(JComponent c) {

            // Returns null for anything but a JList.
            if (!(c instanceof JList)) {
                return null;
            }

            JList list = (JList) c;
            return new TransferableObject<ListTransferData>(new ListTransferData(list, list.getSelectedValues()));
        }
    }

    /**
     * Carries the source list itself with its selection, so the drop side can reach the source
     * model. The array is stored as given.
     */
    public static class ListTransferData implements Serializable {
        private JList list;
        private Object[] selectedValues;

        public ListTransferData(JList list, Object[] selectedValues) {
            this.list = list;
            this.selectedValues = selectedValues;
        }

        public JList getList() {
            return list;
        }

        public Object[] getSelectedValues() {
            return selectedValues;
        }
    }
}
