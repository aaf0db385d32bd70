/*
 * Wires AWT drop targets that accept only JVM-local object references of allowed classes, and
 * keeps one shared translucent ghost dialog that follows the pointer during drags. setDropEnabled
 * wraps a caller's DropTargetListener so enter and over events reach it only after isSupported
 * passes and the drag has been accepted. maybeInitDrag lazily creates the static dialog on the UI
 * thread and registers a motion listener on the default DragSource that moves or hides it.
 * DragHandler sets the dialog's image, places it and hides it.
 */
package org.tornenex.genee.gui.dnd;

import com.community.xanadu.components.dnd.DnDGhostDialog;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JList;

import org.tornenex.genee.gui.UIUtil;

public class DndUtil {
	/**
	 * Shared ghost dialog; null until maybeInitDrag runs, after which it stays set.
	 */
	static DnDGhostDialog dialog;
	/**
	 * When true and the platform cannot attach an image to a drag, DragHandler shows the ghost
	 * dialog instead.
	 */
	static boolean showTranslucentDialog = true;

	/**
	 * Returns true only when the payload is non-null and its runtime class is a subtype of at
	 * least one allowed class; a null payload, an empty array or any thrown error gives false.
	 */
	public static boolean isSupported(DropTargetDragEvent dtde, Class<?>[] allowableClasses) {
		try {
			// only JVM-local object references are supported
			Object td = dtde.getTransferable().getTransferData(new DataFlavor("application/x-java-jvm-local-objectref"));
			if (td != null) {
				// For example, allowed {Number.class} with an Integer payload passes, because
				// Number.isAssignableFrom(Integer.class) is true.
				for (Class<?> c : allowableClasses) {
					if (c.isAssignableFrom(td.getClass()))
						return true;
				}
				return false;
			}
		} catch (Throwable e) {
			return false; // assume unsupported on error
		}
		return false;
	}
	
	public static void setDropEnabled(final JComponent c, final Class<?>[] cl, final int dndConstants, final DropTargetListener dropCallback) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		
		if (dropCallback == null) throw new NullPointerException("drop callback is null");
		
		// Lists get ON_OR_INSERT so a drop can land on an item or between items.
		if (c instanceof JList)
			((JList)c).setDropMode(DropMode.ON_OR_INSERT);
		
		new DropTarget(c, dndConstants, new DropTargetListener() {
			@Override
			public void dragEnter(DropTargetDragEvent dtde) {
				if (check(dtde))
					dropCallback.dragEnter(dtde);
			}

			@Override
			public void dragExit(DropTargetEvent dte) {
				// Exits are forwarded unfiltered, so the callback may see an exit for a drag it
				// never saw enter.
				dropCallback.dragExit(dte);
			}

			@Override
			public void dragOver(DropTargetDragEvent dtde) {
				if (check(dtde))
					dropCallback.dragOver(dtde);
			}

			@Override
			public void drop(DropTargetDropEvent dtde) {
				// Drops skip check(), so the callback must validate the data itself; its
				// exceptions are printed and swallowed here.
				try {
					dropCallback.drop(dtde);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void dropActionChanged(DropTargetDragEvent dtde) {
			}

			// Accepts with the configured actions or rejects; an exception while deciding also
			// rejects.
			private boolean check(DropTargetDragEvent dtde) {
				try {
					if (isSupported(dtde, cl)) {
						dtde.acceptDrag(dndConstants);
						return true;
					} else {
						dtde.rejectDrag();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dtde.rejectDrag();
				}
				return false;
			}
		}, true);
	}

	static void maybeInitDrag() {
		if (dialog == null) {
			// Built with invokeAndWait so the dialog exists before the listener is added and
			// before DragHandler uses it.
			UIUtil.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					dialog = new DnDGhostDialog();
				}
			});
			final DragSource dragSource = DragSource.getDefaultDragSource();
			dragSource.addDragSourceMotionListener(new DragSourceMotionListener() {
				@Override
				public void dragMouseMoved(DragSourceDragEvent dsde) {
					// The dialog follows the pointer only while it holds an image; otherwise it is
					// hidden.
					if (dialog != null && showTranslucentDialog) {
						if (dialog.containsImage()) {
							Point p = (Point) dsde.getLocation().clone();
							dialog.setDialogLocation(p);
						} else {
							dialog.hide();
						}
					}
				}
			});
		}
	}
}
