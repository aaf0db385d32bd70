/*
 * Starts Swing component drags and follows them to the end, pairing each started export with an
 * exportDone call on the component's PatchedTransferHandler. dragGestureRecognized asks the
 * handler for a Transferable, builds a drag image, turns autoscroll off, and starts the drag with
 * a native image, with DndUtil's ghost dialog, or with no image. Source events are relayed to
 * weakly held extra listeners; dragDropEnd reports the outcome, restores autoscroll and hides the
 * dialog. The component's transfer handler must be a PatchedTransferHandler, since both entry
 * points cast to it.
 */
package org.tornenex.genee.gui.dnd;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.tornenex.genee.gui.DrawableWrapper;
import org.jdesktop.swingx.event.WeakEventListenerList;
import org.jdesktop.swingx.graphics.GraphicsUtilities;

public class DragHandler implements DragGestureListener, DragSourceListener {

	/**
	 * Offset of the drag image from the cursor; never changed from (0,0).
	 */
	private Point imageOffset = new Point();
	/**
	 * The component's autoscroll setting, saved when a drag starts and restored when it ends or
	 * fails to start.
	 */
	private boolean scrolls;
	
	/**
	 * Checked once when the class loads.
	 */
	private final static boolean DRAG_IMAGE_SUPPORTED = DragSource.isDragImageSupported();

	private WeakEventListenerList listenerList;

	/**
	 * Listeners are held weakly; the list is created on the first add.
	 */
	public void addDragSourceListenerWeakly(
			DragSourceListener l) {
		if (listenerList == null) {
			listenerList = new WeakEventListenerList();
		}
		listenerList.add(DragSourceListener.class, l);
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		DragSourceContext dsc = dsde.getDragSourceContext();
		JComponent c = (JComponent) dsc.getComponent();
		PatchedTransferHandler th = (PatchedTransferHandler) c.getTransferHandler();
		// A failed or cancelled drop reports action 0 so the handler knows nothing moved.
		if (dsde.getDropSuccess()) {
			th.exportDone(c, dsc.getTransferable(), dsde.getDropAction());
		} else {
			th.exportDone(c, dsc.getTransferable(), 0);
		}
		c.setAutoscrolls(scrolls);
		
		if (DndUtil.dialog != null)
			DndUtil.dialog.hide();
		
		// Extra listeners see the end only after exportDone and the cleanup above.
		for (DragSourceListener l : getDragSourceListeners()) {
			l.dragDropEnd(dsde);
		}
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
		for (DragSourceListener l : getDragSourceListeners()) {
			l.dragEnter(dsde);
		}
	}

	@Override
	public void dragExit(DragSourceEvent dsde) {
		for (DragSourceListener l : getDragSourceListeners()) {
			l.dragExit(dsde);
		}
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		JComponent c = (JComponent) dge.getComponent();
		PatchedTransferHandler th = (PatchedTransferHandler) c.getTransferHandler();
		// A null Transferable means nothing to drag; exportDone still runs with action 0.
		Transferable t = th.createTransferable(c);
		if (t != null) {
			scrolls = c.getAutoscrolls();
			c.setAutoscrolls(false);
			try {
				Image dragImage = null;
				// An image is built only when one will be shown, natively or in the ghost dialog.
				if (DRAG_IMAGE_SUPPORTED || DndUtil.showTranslucentDialog) {
					Icon icon = th.getVisualRepresentation(t);
					// Image choice: an ImageIcon's image as is; no icon gives the component's own
					// DragGhostImage or a paint of the whole component at its current size; any
					// other icon is painted into an ARGB buffer of its size.
					if (icon instanceof ImageIcon) {
						dragImage = ((ImageIcon) icon).getImage();
					} else if (icon == null) {
						if (c instanceof DragGhostImage) {
							dragImage = ((DragGhostImage) c).getDragImage();
						} else {
							dragImage = GraphicsUtilities.createCompatibleTranslucentImage(c.getWidth(), c.getHeight());
							Graphics2D g = (Graphics2D) dragImage.getGraphics();
							c.paint(g);
							g.dispose();
						}
					} else {
						dragImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
						Graphics g = ((BufferedImage) dragImage).createGraphics();
						icon.paintIcon(c, g, 0, 0);
						g.dispose();
					}
				}

				if (DRAG_IMAGE_SUPPORTED) {
					dge.startDrag(null, dragImage, imageOffset, t, this);
				} else if (DndUtil.showTranslucentDialog) {
					DndUtil.maybeInitDrag();
					DndUtil.dialog.setImage(dragImage);
					Point p = (Point) dge.getDragOrigin().clone();
					SwingUtilities.convertPointToScreen(p, c);
					DndUtil.dialog.setDialogLocation(p);
					dge.startDrag(null, t, this);
				} else {
					dge.startDrag(null, t, this);
				}

			} catch (Exception x) {
				// If starting fails, autoscroll, the dialog and the export state are all reset,
				// with action 0 reported.
				c.setAutoscrolls(scrolls);
				if (DndUtil.dialog != null)
					DndUtil.dialog.hide();
				th.exportDone(c, t, 0);
			}
		} else {
			th.exportDone(c, t, 0);
		}
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		for (DragSourceListener l : getDragSourceListeners()) {
			l.dragOver(dsde);
		}
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		for (DragSourceListener l : getDragSourceListeners()) {
			l.dropActionChanged(dsde);
		}
	}

	/**
	 * Copies the listeners so dispatch works on a snapshot; the raw array holds class/listener
	 * pairs, walked from the last pair to the first.
	 */
	private Collection<DragSourceListener> getDragSourceListeners() {
		if (listenerList == null) {
			return Collections.emptyList();
		} else {
			Object[] listeners = listenerList.getListenerList();
			List<DragSourceListener> tmp = new ArrayList<DragSourceListener>();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == DragSourceListener.class) {
					tmp.add((DragSourceListener) listeners[i + 1]);
				}
			}
			return tmp;
		}
	}

	/**
	 * A component not on screen is first passed to DrawableWrapper.setPropsToPrint with its
	 * preferred size, then painted into a translucent image of its current size.
	 */
	public static BufferedImage createDragImage(JComponent c) {
		if (!c.isShowing()) {
			DrawableWrapper.setPropsToPrint(c, c.getPreferredSize());
		}
		BufferedImage dragImage = GraphicsUtilities.createCompatibleTranslucentImage(c.getWidth(), c.getHeight());
		Graphics2D g = (Graphics2D) dragImage.getGraphics();
		c.paint(g);
		g.dispose();
		return dragImage;
	}
}
