/*
 * Keeps a group of result tree nodes, one parent and any number of children, showing matching heat
 * map views. Every change to the group runs doLink, which collects the HeatMapPanel of each node
 * and hands that set to ten listener objects. Each listener detaches from the old panels, attaches
 * to the new ones, and most then copy state from one panel to the rest: cell sizes, row and column
 * selections, element selection, masks, filters, sort orders, scroll position and mouse position.
 * While copying, a listener unregisters itself, so its own writes to the other panels do not call
 * it back.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.set.hash.TIntHashSet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoundedRangeModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.ViewableGENEETreeNode;
import org.tornenex.genee.chart.MatrixElement;
import org.tornenex.genee.filter.AbstractFilter;
import org.tornenex.genee.gui.UIUtil;

public class GENEEResultNodeGroup {
	/**
	 * Client property key. A panel with any value under this key neither sends its row and column
	 * sizes to the other panels nor receives theirs.
	 */
	public static final Object NO_SIZE_SYNC = new Object();

	/**
	 * Non-parent members of the group. It is a HashSet, so adding a node twice has no effect and
	 * iteration order is not insertion order.
	 */
	private Set<ProjectGENEEResultTreeNode> childNodes;
	private MyListSelectionListener columnListSelectionListener;
	private ColumnProjectListener columnProjectListener;
	private ScrollListener columnScrollListener;
	private MySizesAndPositionsListener columnSizesAndPositionsListener;
	private MyElementSelectionListener elementSelectionListener;
	private MyMouseMovedPositionListener mouseMovedPositionListener;
	/**
	 * Stays out of childNodes: setParentNode removes the new parent from the children before
	 * storing it.
	 */
	private ProjectGENEEResultTreeNode parentNode;
	private MyListSelectionListener rowListSelectionListener;
	private RowProjectListener rowProjectListener;
	private ScrollListener rowScrollListener;
	private MySizesAndPositionsListener rowSizesAndPositionsListener;

	/**
	 * The row and column scroll listeners are shared. Each list selection listener and the element
	 * selection listener get a reference to them, so they can detach scroll syncing while they
	 * work.
	 */
	public GENEEResultNodeGroup() {
		childNodes = new HashSet<ProjectGENEEResultTreeNode>();
		rowSizesAndPositionsListener = new MySizesAndPositionsListener(true);
		columnSizesAndPositionsListener = new MySizesAndPositionsListener(false);
		mouseMovedPositionListener = new MyMouseMovedPositionListener();
		rowProjectListener = new RowProjectListener();
		columnProjectListener = new ColumnProjectListener();
		rowScrollListener = new ScrollListener(true);
		columnScrollListener = new ScrollListener(false);
		rowListSelectionListener = new MyListSelectionListener(true, rowScrollListener);
		columnListSelectionListener = new MyListSelectionListener(false, columnScrollListener);
		elementSelectionListener =
				new MyElementSelectionListener(
						rowListSelectionListener,
						columnListSelectionListener,
						rowScrollListener,
						columnScrollListener
				);
	}

	/*=========================================
	 * Public methods
	 *=========================================*/
	public void addChild(ProjectGENEEResultTreeNode node) {
		// Each membership change relinks every listener against the new panel set.
		childNodes.add(node);
		doLink();
	}

	public void dispose() {
		parentNode = null;
		// After clearing, doLink hands all listeners an empty set, so they detach from every panel
		// and sync nothing.
		childNodes.clear();
		doLink();
	}

	/*=========================================
	 * Getters and setters
	 *=========================================*/
	public Collection<ProjectGENEEResultTreeNode> getChildNodes() {
		// Returns the live set, not a copy, so changes made through it bypass doLink.
		return childNodes;
	}

	public ProjectGENEEResultTreeNode getParentNode() {
		return parentNode;
	}

	public void removeChild(ProjectGENEEResultTreeNode node) {
		childNodes.remove(node);
		doLink();
	}

	public void setParentNode(ProjectGENEEResultTreeNode node) {
		// Dropping the node from the children first keeps it from being both parent and child.
		childNodes.remove(node);
		parentNode = node;
		if (parentNode == null && childNodes.size() > 0) {
			// With a null parent and children such as {A, B}, whichever child the HashSet yields
			// first becomes parent and leaves the children. Passing null therefore keeps a parent
			// as long as any child remains.
			ProjectGENEEResultTreeNode newParent = childNodes.iterator().next();
			parentNode = newParent;
			childNodes.remove(newParent);
		}
		doLink();
	}

	/**
	 * Rebuilds every listener's panel set from the current parent and children. Each setPanels
	 * call also resyncs from the first panel of a HashSet, so the source of that initial copy is
	 * not necessarily the parent's panel.
	 */
	private void doLink() {
		List<ProjectGENEEResultTreeNode> tmp = new ArrayList<ProjectGENEEResultTreeNode>();

		// A null parent is reported on standard error, and linking still goes on with the children
		// alone.
		if (parentNode != null)
			tmp.add(parentNode);
		else
			System.err.println("Parent node is null");
		tmp.addAll(childNodes);

		// One panel set instance is shared by all listeners. Duplicate panels collapse here, and
		// the parent-first order of tmp is lost.
		Collection<HeatMapPanel> panels = getPanels(tmp);
		columnSizesAndPositionsListener.setPanels(panels);
		columnListSelectionListener.setPanels(panels);
		columnProjectListener.setPanels(panels);
		columnScrollListener.setPanels(panels);
		rowSizesAndPositionsListener.setPanels(panels);
		rowListSelectionListener.setPanels(panels);
		rowProjectListener.setPanels(panels);
		rowScrollListener.setPanels(panels);
		elementSelectionListener.setPanels(panels);
		mouseMovedPositionListener.setPanels(panels);
	}

	/*=========================================
	 * Static methods
	 *=========================================*/
	private static Set<HeatMapPanel> getPanels(Collection<ProjectGENEEResultTreeNode> nodes) {
		// Casts each node's display component to HeatMapPanel. A node whose component is some
		// other type causes a ClassCastException here.
		Set<HeatMapPanel> set = new HashSet<HeatMapPanel>();
		for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
			ViewableGENEETreeNode p = (ProjectGENEEResultTreeNode) iterator.next();
			set.add((HeatMapPanel) p.getDisplayInfo().getComponent());
		}
		return set;
	}

	/**
	 * Copies length, size and space sizes from source to target. With a null event, all three are
	 * copied. Otherwise only the parts the event flags as changed are copied. The source itself is
	 * skipped.
	 */
	private static void syncSizesAndPositions(
			SizesAndPositions source,
			SizesAndPositions sizesAndPositions,
			SizesAndPositionsEvent e
	) {
		if (sizesAndPositions != source) {
			if (e == null || e.isLengthChanged())
				sizesAndPositions.setLength(source.getLength());
			if (e == null || e.isSizeChanged())
				sizesAndPositions.setSize(source.getSize());
			if (e == null || e.isSpacesChanged()) {
				sizesAndPositions.setSpaceSizes(source.getSpaceSizes());
			}
			// The target fires the same event type it would have received, or type 4 when there
			// was no event.
			sizesAndPositions.notifyListeners(e != null ? e.getType() : 4);
		}
	}

	/**
	 * Keeps the column mask and column sort order of each panel's project equal to those of the
	 * project that last changed.
	 */
	private static class ColumnProjectListener implements ProjectListener {
		private Collection<HeatMapPanel> panels;

		public ColumnProjectListener() {
			panels = Collections.emptyList();
		}

		public void addProjectListener() {
			// A LinkedHashSet registers this listener once per distinct project, even when several
			// panels share one project.
			Set<Project> projects = new LinkedHashSet<Project>();
			for (HeatMapPanel p : panels)
				projects.add(p.getProject());
			for (Project p : projects)
				p.addProjectListener(this);
		}

		@Override
		public void projectChanged(ProjectEvent e) {
			Project sourceProject = (Project) e.getSource();
			sync(sourceProject, e);
		}

		public void removeProjectListener() {
			for (HeatMapPanel p : panels)
				p.getProject().removeProjectListener(this);
		}

		/**
		 * Detach, swap, attach, then a full sync (null event) from the first panel's project.
		 */
		public void setPanels(Collection<HeatMapPanel> panels) {
			removeProjectListener();
			this.panels = panels;
			addProjectListener();

			if (panels.size() > 0)
				sync(panels.iterator().next().getProject(), null);
		}

		public void sync(Project sourceProject, ProjectEvent e) {
			// Detaching first keeps the mask and sort writes below from firing projectChanged back
			// into this sync.
			removeProjectListener();
			// A column mask change, or a full sync (null event): copies the source's view column mask.
			// A column sort order change below copies the column sort order.
			if (e == null || e.getType() == ProjectEvent.COLUMN_MASK_CHANGED) {
				TIntHashSet mask = sourceProject.getViewColumnMask();
				int[] array = mask.toArray();

				for (HeatMapPanel p : panels) {
					if (p.getProject() != sourceProject) {
						p.getProject().clearColumnMask();
						p.getProject().addToColumnMask(array);
					}
				}
			}
			if (e == null || e.getType() == ProjectEvent.COLUMN_SORT_ORDER_CHANGED) {
				int[] order = sourceProject.getColumnSortOrder();

				for (HeatMapPanel p : panels) {
					if (p.getProject() != sourceProject) {
						// The source's column order is wrapped as a single custom sort key. Other
						// projects get null when the source has no order.
						p.getProject().setColumnSortOrder(order == null ? null : Arrays.asList(new SortKeys.CustomSortKey[] { new SortKeys.CustomSortKey(order) }));
					}
				}
			}
			addProjectListener();
		}
	}

	/**
	 * Mirrors the element (cell) selection of one project's element selection model to every other
	 * panel's project.
	 */
	private static class MyElementSelectionListener implements ElementSelectionListener {
		private MyListSelectionListener columnListSelectionListener;
		private ScrollListener columnScrollListener;
		private Collection<HeatMapPanel> intersection;
		private MyListSelectionListener rowListSelectionListener;
		private ScrollListener rowScrollListener;

		public MyElementSelectionListener(
				MyListSelectionListener rowListSelectionListener,
				MyListSelectionListener columnListSelectionListener,
				ScrollListener rowScrollListener,
				ScrollListener columnScrollListener
		) {
			this.intersection = Collections.emptySet();
			this.rowListSelectionListener = rowListSelectionListener;
			this.columnListSelectionListener = columnListSelectionListener;
			this.rowScrollListener = rowScrollListener;
			this.columnScrollListener = columnScrollListener;
		}

		public void addElementSelectionListener() {
			Collection<ElementSelectionModel> models = new LinkedHashSet<ElementSelectionModel>();
			for (HeatMapPanel p : intersection) {
				ElementSelectionModel selectionModel = p.getProject().getElementSelectionModel();

				models.add(selectionModel);
			}
			for (ElementSelectionModel m : models)
				m.addElementSelectionListener(this);
		}

		@Override
		public void elementSelectionChanged(ElementEvent e) {
			ElementSelectionModel source = (ElementSelectionModel) e.getSource();
			syncElementSelection(source);
		}

		public void removeElementSelectionListener() {
			for (HeatMapPanel p : intersection)
				p.getProject().getElementSelectionModel().removeElementSelectionListener(this);
		}

		public void setPanels(Collection<HeatMapPanel> panels) {
			removeElementSelectionListener();
			// Despite its name, this holds the whole panel set given by doLink.
			intersection = panels;
			addElementSelectionListener();

			if (intersection.size() > 0)
				syncElementSelection(intersection.iterator().next().getProject().getElementSelectionModel());
		}

		public void syncElementSelection(ElementSelectionModel source) {
			removeElementSelectionListener();
			// Every other panel receives the same selection list instance taken from the source
			// model.
			List<MatrixElement> selection = source.getSelectedElements();
			HeatMapPanel sourcePanel = null;

			for (HeatMapPanel p : intersection) {
				if (p.getProject().getElementSelectionModel() != source) {
					p.getProject().getElementSelectionModel().setSelectedElements(selection);
				} else {
					sourcePanel = p;
				}
			}
			// When the selection is not empty and the source is in the group, the row and column
			// list selection and scroll listeners are only detached and re-attached. No list
			// selection or scroll position is copied here.
			if (selection.size() > 0 && sourcePanel != null) {
				rowScrollListener.removeChangeListener();
				this.rowListSelectionListener.removeListSelectionListener();
				rowListSelectionListener.addListSelectionListener();
				rowScrollListener.addChangeListener();

				columnScrollListener.removeChangeListener();
				columnListSelectionListener.removeListSelectionListener();
				columnListSelectionListener.addListSelectionListener();
				columnScrollListener.addChangeListener();
			}
			addElementSelectionListener();
		}
	}

	/**
	 * Mirrors the row table selection (rows true) or the column table's column-model selection
	 * (rows false) across panels. It then scrolls the other panels to the source's anchor index.
	 */
	private static class MyListSelectionListener implements ListSelectionListener {
		private Collection<HeatMapPanel> panels;
		private boolean rows;
		private ScrollListener scrollListener;

		public MyListSelectionListener(boolean rows, ScrollListener scrollListener) {
			this.panels = Collections.emptyList();
			this.rows = rows;
			this.scrollListener = scrollListener;
		}

		public void setPanels(Collection<HeatMapPanel> panels) {
			removeListSelectionListener();
			this.panels = panels;
			addListSelectionListener();

			if (panels.size() > 0) {
				HeatMapPanel p = panels.iterator().next();
				// The model used depends on the axis: the row table's own selection model, or the
				// column table's column-model selection model.
				ListSelectionModel selectionModel =
						rows ? p.getRowTable().getSelectionModel()
								: p.getColumnTable().getColumnModel().getSelectionModel();

				syncListSelectionModel(selectionModel);
			}
		}

		public void syncListSelectionModel(ListSelectionModel source) {
			// Detaching first keeps the per-index writes below from re-entering valueChanged for
			// every model.
			removeListSelectionListener();
			int[] indices = UIUtil.getSelectedIndices(source);
			HeatMapPanel sourcePanel = null;

			for (HeatMapPanel heatMapPanel : panels) {
				ListSelectionModel selectionModel =
						rows ? heatMapPanel.getRowTable().getSelectionModel()
								: heatMapPanel.getColumnTable().getColumnModel().getSelectionModel();

				if (selectionModel != source) {
					// Marking the model as adjusting lets its listeners treat the clear and the
					// many single-index adds as one change. It ends with
					// setValueIsAdjusting(false).
					selectionModel.setValueIsAdjusting(true);
					selectionModel.clearSelection();

					for (int i = 0, length = indices.length; i < length; i++)
						selectionModel.addSelectionInterval(indices[i], indices[i]);
					selectionModel.setValueIsAdjusting(false);
				} else {
					sourcePanel = heatMapPanel;
				}
			}
			// Scrolling happens only when something is selected and the source model belongs to
			// one of the panels. The scroll listener is detached, so this jump is not scaled to
			// the other scroll bars a second time.
			if (indices.length > 0 && sourcePanel != null) {
				scrollListener.removeChangeListener();
				// For example, if the user extends a selection from row 3 to row 7 in a panel, the
				// others scroll to row 7.
				int selectionIndex = source.getAnchorSelectionIndex();
				scroll(selectionIndex, sourcePanel);
				scrollListener.addChangeListener();
			}
			addListSelectionListener();
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			syncListSelectionModel((ListSelectionModel) e.getSource());
		}

		private void addListSelectionListener() {
			Collection<ListSelectionModel> models = new LinkedHashSet<ListSelectionModel>();
			for (HeatMapPanel heatMapPanel : panels) {
				ListSelectionModel selectionModel =
						rows ? heatMapPanel.getRowTable().getSelectionModel()
								: heatMapPanel.getColumnTable().getColumnModel().getSelectionModel();

				models.add(selectionModel);
			}
			for (ListSelectionModel m : models)
				m.addListSelectionListener(this);
		}

		private void removeListSelectionListener() {
			for (HeatMapPanel heatMapPanel : panels) {
				ListSelectionModel selectionModel =
						rows ? heatMapPanel.getRowTable().getSelectionModel()
								: heatMapPanel.getColumnTable().getColumnModel().getSelectionModel();

				selectionModel.removeListSelectionListener(this);
			}
		}

		/**
		 * Scrolls every panel except the source to the same index, by row or by column according
		 * to the axis flag.
		 */
		private void scroll(int index, HeatMapPanel sourcePanel) {
			for (HeatMapPanel p : panels) {
				if (p != sourcePanel)
					if (rows)
						p.scrollToRow(index);
					else
						p.scrollToColumn(index);
			}
		}
	}

	/**
	 * Mirrors the hovered cell. When any panel fires a "mouseMovedPosition" change, every other
	 * panel is set to the same row and column.
	 */
	private static class MyMouseMovedPositionListener implements PropertyChangeListener {
		private Collection<HeatMapPanel> intersection;

		public MyMouseMovedPositionListener() {
			intersection = Collections.emptySet();
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			HeatMapPanel source = (HeatMapPanel) evt.getSource();
			MatrixElement matrixElement = (MatrixElement) evt.getNewValue();

			// This listener is removed from all other panels before any of them is updated.
			// Otherwise setting one panel's position would fire back into propertyChange.
			for (HeatMapPanel p : intersection)
				if (p != source)
					p.removePropertyChangeListener("mouseMovedPosition", this);
			for (HeatMapPanel p : intersection)
				if (p != source) {
					// The new value must be a MatrixElement. Its row and column are applied to
					// each other panel, and the listener is restored right after that panel is
					// updated.
					p.setMouseMovedPosition(matrixElement.getRow(), matrixElement.getColumn());
					p.addPropertyChangeListener("mouseMovedPosition", this);
				}
		}

		public void setPanels(Collection<HeatMapPanel> panels) {
			for (HeatMapPanel p : intersection)
				p.removePropertyChangeListener("mouseMovedPosition", this);
			intersection = panels;
			for (HeatMapPanel p : intersection)
				p.addPropertyChangeListener("mouseMovedPosition", this);
		}
	}

	/**
	 * Keeps the row (or column) SizesAndPositions of all panels equal to those of the one that
	 * changed, honoring NO_SIZE_SYNC on each panel.
	 */
	private static class MySizesAndPositionsListener implements SizesAndPositionsListener {
		private Collection<HeatMapPanel> panels;
		private boolean rows;

		public MySizesAndPositionsListener(boolean rows) {
			panels = Collections.emptyList();
			this.rows = rows;
		}

		public void addListener() {
			Set<SizesAndPositions> set = new LinkedHashSet<SizesAndPositions>();
			for (HeatMapPanel p : panels) {
				SizesAndPositions sizesAndPositions = rows ? p.getRowSizesAndPositions() : p.getColumnSizesAndPositions();
				set.add(sizesAndPositions);
			}
			for (SizesAndPositions sizesAndPositions : set)
				sizesAndPositions.addSizesAndPositionsListener(this);
		}

		public void removeListener() {
			for (HeatMapPanel p : panels) {
				SizesAndPositions sizesAndPositions = rows ? p.getRowSizesAndPositions() : p.getColumnSizesAndPositions();
				sizesAndPositions.removeSizesAndPositionsListener(this);
			}
		}

		/**
		 * A full sync (null event) from the first panel copies length, size and spacing to all
		 * others as soon as the set changes.
		 */
		public void setPanels(Collection<HeatMapPanel> panels) {
			removeListener();
			this.panels = panels;
			addListener();

			if (panels.size() > 0) {
				HeatMapPanel p = panels.iterator().next();
				SizesAndPositions sizesAndPositions = rows ? p.getRowSizesAndPositions() : p.getColumnSizesAndPositions();

				sync(sizesAndPositions, null);
			}
		}

		@Override
		public void sizesAndPositionsChanged(SizesAndPositionsEvent e) {
			SizesAndPositions source = (SizesAndPositions) e.getSource();

			sync(source, e);
		}

		/**
		 * Finds the panel that owns the source object. Nothing is synced when that panel carries
		 * NO_SIZE_SYNC.
		 */
		public void sync(SizesAndPositions source, SizesAndPositionsEvent e) {
			HeatMapPanel sourcePanel = null;
			boolean sync = true;

			for (HeatMapPanel p : panels) {
				SizesAndPositions sizesAndPositions = rows ? p.getRowSizesAndPositions() : p.getColumnSizesAndPositions();

				if (sizesAndPositions == source) {
					sourcePanel = p;
					break;
				}
			}
			// sourcePanel must be found among the panels before its client property can be read
			// here.
			sync = sourcePanel.getClientProperty(NO_SIZE_SYNC) == null;
			if (sync) {
				removeListener();
				for (HeatMapPanel p : panels) {
					SizesAndPositions sizesAndPositions = rows ? p.getRowSizesAndPositions() : p.getColumnSizesAndPositions();

					// Each target is checked on its own, so a panel with NO_SIZE_SYNC keeps its
					// own sizes while the rest are synced.
					sync = p.getClientProperty(NO_SIZE_SYNC) == null;
					if (sync)
						syncSizesAndPositions(source, sizesAndPositions, e);
				}
				addListener();
			}
		}
	}

	/**
	 * Keeps row filter, row mask and row sort order equal across the panels' projects, copying
	 * from whichever project fired the change.
	 */
	private static class RowProjectListener implements ProjectListener {
		private Collection<HeatMapPanel> panels;

		public RowProjectListener() {
			panels = Collections.emptyList();
		}

		public void addProjectListener() {
			Set<Project> projects = new LinkedHashSet<Project>();
			for (HeatMapPanel p : panels)
				projects.add(p.getProject());
			for (Project p : projects)
				p.addProjectListener(this);
		}

		@Override
		public void projectChanged(ProjectEvent e) {
			Project sourceProject = (Project) e.getSource();

			sync(sourceProject, e);
		}

		public void removeProjectListener() {
			for (HeatMapPanel p : panels)
				p.getProject().removeProjectListener(this);
		}

		public void setPanels(Collection<HeatMapPanel> panels) {
			removeProjectListener();
			this.panels = panels;
			addProjectListener();

			if (panels.size() > 0)
				sync(panels.iterator().next().getProject(), null);
		}

		public void sync(Project sourceProject, ProjectEvent e) {
			removeProjectListener();
			// A row filter change, or a full sync: each other project gets a row filter that accepts
			// a row only if its model index is visible (view index not -1) in the source project.
			// The existing filter is cleared first.
			if (e == null || e.getType() == ProjectEvent.ROW_FILTER_CHANGED) {
				for (HeatMapPanel p : panels) {
					// Collects the model rows visible in the source. For a 5-row dataset whose
					// source view shows model rows 0, 2 and 4, acceptModelIndices becomes {0, 2,
					// 4}.
					int rows = sourceProject.getOriginalDataset().getRowCount();
					final TIntHashSet acceptModelIndices = new TIntHashSet();

					for (int i = 0; i < rows; i++) {
						// -1 marks a model row hidden in the source view, for example by its
						// filter.
						int viewIndex = sourceProject.convertModelRowIndexToView(i);

						if (viewIndex != -1)
							acceptModelIndices.add(i);
					}
					if (p.getProject() != sourceProject) {
						// Clearing the old filter first means the new one is applied on its own,
						// not combined with the previous filter.
						p.getProject().setRowFilter(null);
						AbstractFilter filter =
								new AbstractFilter() {
									@Override
									public boolean accept(int index) {
										// The filter maps each index through the target project's
										// own view-to-model conversion, and rejects rows that map
										// to -1.
										int modelIndex = p.getProject().convertViewRowIndexToModel(index);

										if (modelIndex != -1)
											return acceptModelIndices.contains(modelIndex);
										else return false;
									}

									@Override
									public void init(Object object) {
									}

									@Override
									public boolean isEmpty() {
										return false;
									}
								};
						p.getProject().setRowFilter(filter);
						// Firing after setRowFilter tells the filter's listeners that the new
						// filter is in force.
						filter.fireFilterChanged();
					}
				}
			}
			// A row mask change, or a full sync: copies the source's view row mask to the others.
			if (e == null || e.getType() == ProjectEvent.ROW_MASK_CHANGED) {
				TIntHashSet viewRowMask = sourceProject.getViewRowMask();
				int[] array = viewRowMask.toArray();

				for (HeatMapPanel p : panels) {
					if (p.getProject() != sourceProject) {
						p.getProject().clearRowMask();
						p.getProject().addToRowMask(array);
					}
				}
			}
			// A row sort order change, or a full sync: the source's row order is applied to the
			// others as one custom sort key. A null order is passed on as null.
			if (e == null || e.getType() == ProjectEvent.ROW_SORT_ORDER_CHANGED) {
				int[] order = sourceProject.getRowSortOrder();

				for (HeatMapPanel p : panels) {
					if (p.getProject() != sourceProject) {
						p.getProject().setRowSortOrder(
								order == null ?
										null
										: Arrays.asList(new SortKeys.CustomSortKey[] { new SortKeys.CustomSortKey(order, SortOrder.UNSORTED) })
						);
					}
				}
			}
			addProjectListener();
		}
	}

	/**
	 * Keeps the horizontal (rows false) or vertical (rows true) scroll bars of all panels at the
	 * same relative position.
	 */
	private static class ScrollListener implements ChangeListener {
		private Collection<BoundedRangeModel> models;
		private boolean rows;

		public ScrollListener(boolean rows) {
			models = new LinkedHashSet<BoundedRangeModel>();
			this.rows = rows;
		}

		public void addChangeListener() {
			for (BoundedRangeModel m : models)
				m.addChangeListener(this);
		}

		public void removeChangeListener() {
			for (BoundedRangeModel m : models)
				m.removeChangeListener(this);
		}

		/**
		 * models is rebuilt in place, so the collection reference stays the same. A LinkedHashSet
		 * keeps each distinct model only once.
		 */
		public void setPanels(Collection<HeatMapPanel> panels) {
			removeChangeListener();
			models.clear();
			if (!rows)
				for (HeatMapPanel p : panels)
					models.add(p.getHorizontalBoundedRangeModel());
			else
				for (HeatMapPanel p : panels)
					models.add(p.getVerticalBoundedRangeModel());
			addChangeListener();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			BoundedRangeModel source = (BoundedRangeModel) e.getSource();
			// Scrollable span of the source. For min 0, max 1000 and extent 200, range1 is 800,
			// and a value of 400 gives percent 0.5.
			int range1 = source.getMaximum() - source.getMinimum() - source.getExtent();
			// scroll the other models to the same relative position
			float percent = (float) source.getValue() / (float) range1;

			removeChangeListener();
			for (BoundedRangeModel m : models) {
				if (m != source) {
					int range2 = m.getMaximum() - m.getMinimum() - m.getExtent();
					// The fraction is scaled to each other model's span. For min 0, max 500 and
					// extent 100, range2 is 400, and 0.5 of it rounds to 200.
					int newValue = Math.round(percent * range2);

					m.setValue(newValue);
				}
			}
			addChangeListener();
		}
	}
}
