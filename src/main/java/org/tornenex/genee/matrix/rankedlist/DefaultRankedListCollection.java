/*
 * Holds an array of ranked lists together with list metadata and two color models, one for lists
 * and one for instances. Listeners are registered in a Swing EventListenerList. Whenever the lists
 * are replaced through setRankedLists, every registered ChangeListener receives a single
 * ChangeEvent.
 */
package org.tornenex.genee.matrix.rankedlist;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.tornenex.genee.application.UniqueEventListenerList;
import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.matrix.MetadataModel;

public class DefaultRankedListCollection implements RankedListCollection {

    private RankedList[] rankedLists;
    private MetadataModel listMetadata;
    private VectorColorModel instanceColorModel;
    private VectorColorModel listColorModel;
    private EventListenerList listenerList = new UniqueEventListenerList();

    public DefaultRankedListCollection(MetadataModel listMetadata, VectorColorModel listColorModel, VectorColorModel instanceColorModel, RankedList[] lists) {
        this.listMetadata = listMetadata;
        this.listColorModel = listColorModel;
        this.instanceColorModel = instanceColorModel;
        // The array is stored as given, so changes the caller makes to it show through
        // getRankedList and size without any notification.
        this.rankedLists = lists;
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    @Override
    public VectorColorModel getInstanceColorModel() {
        return instanceColorModel;
    }

    @Override
    public VectorColorModel getListColorModel() {
        return listColorModel;
    }

    @Override
    public MetadataModel getListMetadata() {
        return listMetadata;
    }

    @Override
    public RankedList getRankedList(int index) {
        return rankedLists[index];
    }

    @Override
    public void notifyListeners() {
        // A single event object is shared by all listeners in this round.
        ChangeEvent e = new ChangeEvent(this);
        Object[] listeners = listenerList.getListenerList();
        // The listener list is flat pairs of type and listener, so the loop steps by 2 from the
        // end; with two listeners the length is 4, and it visits i = 2 and then i = 0, so the
        // listener added last is notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).stateChanged(e);
            }
        }
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    @Override
    public void setRankedLists(RankedList[] rankedLists, MetadataModel listMetadata) {
        this.rankedLists = rankedLists;
        this.listMetadata = listMetadata;
        // Notification happens after both fields are updated, so listeners see the new lists and
        // the new metadata together.
        notifyListeners();
    }

    @Override
    public int size() {
        // Fails if rankedLists is null.
        return rankedLists.length;
    }
}
