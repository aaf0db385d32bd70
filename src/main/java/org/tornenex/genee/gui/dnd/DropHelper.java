/*
 * Makes a panel a drop target for JVM-local objects of accepted classes, with live feedback;
 * subclasses take the data in drop(Object). init stores the panel and builds one
 * DropTargetListener, registered through DndUtil on the panel and any extra components, so all
 * share dragOverIndex. In single mode the whole panel is tinted; in multiple mode an indicator
 * panel is moved among the children to the insertion index worked out from their preferred sizes.
 * An exit starts a 60 ms one-shot timer that clears the feedback unless a new enter stops it
 * first.
 */
package org.tornenex.genee.gui.dnd;

import com.google.common.base.Function;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.grid.DragDropComponent;
import org.tornenex.genee.io.util.IOUtil;

public abstract class DropHelper {
	private Class<?>[] acceptDropClasses;
	private boolean allowMultiple;
	/**
	 * Insertion index among the panel's children, not counting the indicator; -1 while no
	 * indicator is shown.
	 */
	private int dragOverIndex = -1;
	private DropTargetListener dropTargetListener;
	private Timer hideDragIndicatorTimer;
	private JComponent dropPanel;
	private boolean vertical;
	private JComponent dragLocationIndicatorPanel;
	/**
	 * Half the gap widens each child's hit band.
	 */
	private int gap = 2;
	private JComponent[] additionalComponentsToSupportDragOver;

	public DropHelper(Class<?>[] acceptDropClasses, boolean vertical, boolean allowMultiple, JComponent dragLocationIndicatorPanel) {
		this.acceptDropClasses = acceptDropClasses;
		this.vertical = vertical;
		this.allowMultiple = allowMultiple;
		this.dragLocationIndicatorPanel = dragLocationIndicatorPanel;
	}
	
	// must implement
	/**
	 * @return	true if the drop was accepted, else false
	 */
	protected abstract boolean drop(Object transferData);

	public Class<?>[] getAcceptDropClasses() {
		return acceptDropClasses;
	}

	public int getDragOverIndex() {
		return dragOverIndex;
	}

	public DropTargetListener getDropTargetListener() {
		return dropTargetListener;
	}

	public int getGap() {
		return gap;
	}

	/**
	 * Single mode resets the background of the panel and every descendant to null; multiple mode
	 * removes the indicator and resets the index to -1. Requires init to have run.
	 */
	public void hideDragIndicator() {
		if (!allowMultiple)
			UIUtil.applyRecursively(dropPanel, new Function<Component, Void>() {
				@Override
				public Void apply(Component c) {
					c.setBackground(null);
					return null;
				}
			});
		else {
			dropPanel.remove(dragLocationIndicatorPanel);
			dragOverIndex = -1;
		}
		dropPanel.revalidate();
		dropPanel.repaint();
	}

	/**
	 * Must be called before the helper is used, since it creates the timer and listener.
	 */
	public void init(JComponent dropPanel, JComponent[] additionalComponentsToSupportDragOver) {
		if (dropPanel == null)
			throw new NullPointerException();
		
		this.dropPanel = dropPanel;
		this.additionalComponentsToSupportDragOver = additionalComponentsToSupportDragOver;
		_init();
	}

	public boolean isAllowMultiple() {
		return allowMultiple;
	}

	public boolean isVertical() {
		return vertical;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}
	
	private void _init() {
		hideDragIndicatorTimer = new Timer(60, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				hideDragIndicator();
			}
		});
		hideDragIndicatorTimer.setInitialDelay(60);
		hideDragIndicatorTimer.setRepeats(false);
		hideDragIndicatorTimer.setCoalesce(true);
	
		dropTargetListener = new DropTargetListener() {
				@Override
				public void dragEnter(DropTargetDragEvent dtde) {
					hideDragIndicatorTimer.stop();
				}
	
				@Override
				public void dragExit(DropTargetEvent dte) {
					// Starts only if not running, so repeated exits do not push the hide back.
					if (!hideDragIndicatorTimer.isRunning())
						hideDragIndicatorTimer.start();
				}
	
				@Override
				public void dragOver(DropTargetDragEvent e) {
					Object transferData = null;
					try {
						transferData = e.getTransferable().getTransferData(new DataFlavor("application/x-java-jvm-local-objectref"));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					final int oldDragOverIndex = dragOverIndex;
					// For a DragDropComponent wrapper the wrapped data's class is checked instead.
					Class<?> cl = transferData instanceof DragDropComponent ? ((DragDropComponent) transferData).getData().getClass() : transferData.getClass();
					if (IOUtil.isAssignableFrom(acceptDropClasses, cl)) {
						Point location = e.getLocation();
						if (vertical) {
							if (dropPanel.getComponentCount() > 0) {
								boolean found = false;
								// Children are laid out as bands from y=0, each its preferred
								// height plus gap/2. With heights 20 and 30 and gap 2, the bands
								// are [0,21) and [21,52): y=25 gives index 1, y=60 falls past both
								// and gives 2, an append. The indicator's band counts for position
								// but not for the index.
								Point point = SwingUtilities.convertPoint(e.getDropTargetContext().getComponent(), location, dropPanel);
								int y1 = 0;
								int index = 0;
								int cc = dropPanel.getComponentCount();
								for (int i = 0; i < cc && !found; i++) {
									Component m = dropPanel.getComponent(i);
									int height = m.getPreferredSize().height;
									int y2 = y1 + height + gap / 2;
									if (point.y >= y1 && point.y < y2) {
										dragOverIndex = index;
										found = true;
									}
									if (m != dragLocationIndicatorPanel)
										++index;
									y1 = y2;
								}
								if (!found) {
									dragOverIndex = index;
								}
							}
						} else {   // horizontal
							if (dropPanel.getComponentCount() > 0) {
								boolean found = false;
								// Same band walk along x; with no children the index is 0.
								Point point = SwingUtilities.convertPoint(e.getDropTargetContext().getComponent(), location, dropPanel);
								int x1 = 0;
								int index = 0;
								final int cc = dropPanel.getComponentCount();
								for (int i = 0; i < cc && !found; i++) {
									Component c = dropPanel.getComponent(i);
									int width = c.getPreferredSize().width;
									int x2 = x1 + width + gap / 2;
									if (point.x >= x1 && point.x < x2) {
										dragOverIndex = index;
										found = true;
									}
									if (c != dragLocationIndicatorPanel)
										++index;
									x1 = x2;
								}
								if (!found) {
									dragOverIndex = index;
								}
							} else
								dragOverIndex = 0;
						}
						// Clamps to 0 when no index was found.
						if (dragOverIndex < 0)
							dragOverIndex = 0;
						
						// Accepted drags are always taken as a copy.
						e.acceptDrag(DnDConstants.ACTION_COPY);
						
						if (!allowMultiple)
							UIUtil.applyRecursively(dropPanel, new Function<Component, Void>() {
								@Override
								public Void apply(Component c) {
									c.setBackground(UIUtil.DRAG_OVER_COLOR);
									return null;
								}
							});
						else if (dragOverIndex != -1 && oldDragOverIndex != dragOverIndex) {
							// Runs only when the index changed. The indicator is removed before
							// being re-added, and the index is capped because the child count can
							// shrink after removal.
							dropPanel.remove(dragLocationIndicatorPanel);
							if (dragOverIndex > dropPanel.getComponentCount())
								dragOverIndex = dropPanel.getComponentCount();
							dropPanel.add(dragLocationIndicatorPanel, dragOverIndex);
							dropPanel.revalidate();
						}
	
					} else {
						// An unaccepted class clears the feedback and rejects the drag.
						hideDragIndicator();
						e.rejectDrag();
					}
					dropPanel.repaint();
				}
	
				@Override
				public void drop(DropTargetDropEvent e) {
					// Caps the index to the child count, which still includes the indicator until
					// the finally block removes it.
					dragOverIndex = Math.min(dropPanel.getComponentCount(), dragOverIndex);
					try {
						Object transferData = e.getTransferable().getTransferData(new DataFlavor("application/x-java-jvm-local-objectref"));
						// Accepted only if the subclass's drop returns true; the finally block
						// clears the feedback in every case.
						if (DropHelper.this.drop(transferData)) {
							e.acceptDrop(DnDConstants.ACTION_COPY);
							e.dropComplete(true);
						} else {
							System.out.println("Drop failed");
							e.dropComplete(false);
						}
					} catch (Exception x) {
						x.printStackTrace();
						e.dropComplete(false);
					} finally {
						hideDragIndicator();
					}
				}
	
				@Override
				public void dropActionChanged(DropTargetDragEvent dtde) {
				}
			}
		;
		// Extra components share the same listener, so dragging over them drives the panel's
		// feedback.
		if (additionalComponentsToSupportDragOver != null) {
			for (JComponent c : additionalComponentsToSupportDragOver)
				DndUtil.setDropEnabled(c, acceptDropClasses, DnDConstants.ACTION_COPY, dropTargetListener);
		}
		DndUtil.setDropEnabled(dropPanel, acceptDropClasses, DnDConstants.ACTION_COPY, dropTargetListener);
	}
}
