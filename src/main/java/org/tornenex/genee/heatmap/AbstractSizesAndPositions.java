/*
 * Stores the SizesAndPositionsListener registrations for a SizesAndPositions implementation and
 * sends change notices to them. A subclass calls notifyListeners with an int type, which is
 * wrapped in an event whose source is this object and passed to each listener registered under
 * that class.
 */
package org.tornenex.genee.heatmap;

import javax.swing.event.EventListenerList;

import org.tornenex.genee.application.UniqueEventListenerList;

/**
 * Abstract class which maintains all the listeners and notifies the listeners about changes.
 */
public abstract class AbstractSizesAndPositions implements SizesAndPositions {
	/**
	 * List where all the listeners are stored.
	 */
	protected EventListenerList listenerList = new UniqueEventListenerList();

	public void removeSizesAndPositionsListener(SizesAndPositionsListener l) {
		this.listenerList.remove(SizesAndPositionsListener.class, l);
	}

	public void addSizesAndPositionsListener(SizesAndPositionsListener l) {
		this.listenerList.add(SizesAndPositionsListener.class, l);
	}

	public void notifyListeners(int type) {
		SizesAndPositionsEvent event = new SizesAndPositionsEvent(this, type);
		notifyListeners(event);
	}

	private void notifyListeners(SizesAndPositionsEvent e) {
		Object[] listeners = this.listenerList.getListenerList();
		// EventListenerList stores alternating class and listener entries, so the loop steps by
		// two from the last pair back to the first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SizesAndPositionsListener.class) {
				((SizesAndPositionsListener) listeners[i + 1]).sizesAndPositionsChanged(e);
			}
		}
	}
}
