/*
 * Makes a component a drag source: turns on its Swing drag flag when it has one, registers a
 * DragHandler as gesture listener on the default DragSource, and installs the given
 * PatchedTransferHandler, which DragHandler casts to. In headless mode nothing is set up and
 * dispose does nothing. dispose detaches the handler but leaves the transfer handler in place.
 */
package org.tornenex.genee.gui.dnd;

import java.awt.GraphicsEnvironment;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.lang.reflect.Method;

import javax.swing.JComponent;

public class DragHelper {
	private DragGestureRecognizer dragGestureRecognizer;
	private DragHandler dragHandler;

	public DragHelper(JComponent c, PatchedTransferHandler transferHandler, int dndConstants) {
		this(c, transferHandler, dndConstants, null);
	}
	
	public DragHelper(JComponent c, PatchedTransferHandler transferHandler, int dndConstants, DragSourceListener dragSourceListener) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		try {
			// setDragEnabled is found by reflection because JComponent lacks it; components
			// without it throw, and that is ignored.
			Class<?> cl = c.getClass();
			Method m = cl.getMethod("setDragEnabled", Boolean.TYPE);
			m.invoke(c, Boolean.TRUE);
		} catch (Exception x) {
		}
		dragHandler = new DragHandler();
		if (dragSourceListener != null) {
			dragHandler.addDragSourceListenerWeakly(dragSourceListener);
		}
		dragGestureRecognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(c, dndConstants, dragHandler);
		c.setTransferHandler(transferHandler);
	}

	// detaches the drag handler from the gesture recognizer
	public void dispose() {
		if (dragGestureRecognizer != null) {
			dragGestureRecognizer.removeDragGestureListener(dragHandler);
		}
	}
}
