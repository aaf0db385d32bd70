/*
 * Opens a "Ranked List" window that ranks each column of the project's dataset. Each run of the
 * action builds a ShowNewRankedListView, whose constructor does all the work. It slices the
 * original dataset to the project's column indices and builds one DatasetRankedList per column. It
 * then hands them to a RankedListController shown under a RankedListToolBar. Listeners on column
 * selection, on project changes and on the row color model refresh the collection. The window
 * notifier adds these listeners when the window is showing and removes them when it is hidden.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.GENEEWindowNotifier;
import org.tornenex.genee.category.VectorVisualMapperEvent;
import org.tornenex.genee.category.VectorVisualMapperListener;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;
import org.tornenex.genee.heatmap.SelectionEvent;
import org.tornenex.genee.heatmap.SelectionListener;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.rankedlist.DatasetRankedList;
import org.tornenex.genee.matrix.rankedlist.DefaultRankedListCollection;
import org.tornenex.genee.matrix.rankedlist.RankedList;

public class RankedListAction extends AbstractAction {

	public RankedListAction(HeatMapPanel heatMapPanel) {
		super("Ranked List");
		putValue(SHORT_DESCRIPTION, "Ranked list");
		putValue(SMALL_ICON, IconManager.loadIcon("16x16/rankedlist.png"));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {		
		// The instance is not kept here; once registered, the anonymous listeners hold references
		// to it.
		new ShowNewRankedListView();
	}
	
	private static class ShowNewRankedListView {
		private Project project = Application.getProject();
		private RankedListController rankedListController;
		
		private ShowNewRankedListView() {
			int[] columnSelection = project.getModelColumnIndices(true, false);
			Dataset dataset = DatasetUtil.sliceView(project.getOriginalDataset(), null, columnSelection); 
			RankedList[] rankedLists = new RankedList[dataset.getColumnCount()];
			// Label field choice: the name of the first text metadata field, else the first
			// column-metadata name, else null.
			String labelBy = null;
			MetadataModel textMetadata = MetadataUtil.getTextColumns(dataset.getColumnMetadata());
			if (textMetadata.getMetadataCount() > 0) {
				labelBy = textMetadata.get(0).getName();
			} else if (dataset.getColumnMetadata().getMetadataCount() > 0) {
				labelBy = dataset.getColumnMetadata().getColumnName(0);
			}
			try {
				// Each ranked list is built from column j of the sliced view. An
				// IllegalArgumentException from any column aborts the whole view with an error
				// dialog, before any listener is registered or any window is created.
				for (int j = 0; j < rankedLists.length; j++) {
					rankedLists[j] = new DatasetRankedList(dataset, j, labelBy);
				}
			} catch (IllegalArgumentException x) {
				UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), x.getMessage());
				return;
			}
			
			RankedList prototypeRankedList;
			// With zero sliced columns there is no list to copy from, so the prototype is built
			// from column 0 of the original dataset instead.
			if (rankedLists.length > 0) {
				prototypeRankedList = rankedLists[0];
			} else {
				try {
					prototypeRankedList = new DatasetRankedList(
							DatasetUtil.sliceView(project.getOriginalDataset(), null, new int[] { 0 }), 0, labelBy);
				} catch (IllegalArgumentException x) {
					UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), x.getMessage());
					return;
				}
			}
				
			final SelectionListener selectionListener = new SelectionListener() {			
				@Override
				public void valueChanged(SelectionEvent e) {
					syncSelection();
				}
			};
			final ProjectListener projectListener = new ProjectListener() {
				@Override
				public void projectChanged(ProjectEvent e) {
					// Only row or column changes trigger a refresh; other project events are
					// ignored.
					if (e.isRowChanged() || e.isColumnChanged()) {
						rankedListController.getRankedListCollection().notifyListeners();
					}
				}
			};
			final VectorVisualMapperListener colorModelListener = new VectorVisualMapperListener() {						
				@Override
				public void mappingChanged(VectorVisualMapperEvent e) {
					rankedListController.getRankedListCollection().notifyListeners();
				}
			};
			
			// The listeners above dereference rankedListController, so they must not fire before
			// this assignment; all of them are registered after it.
			rankedListController = new RankedListController(new DefaultRankedListCollection(
					dataset.getColumnMetadata(),
					project.getColumnColorModel(), 
					project.getRowColorModel(), 
					rankedLists),
					prototypeRankedList,
					MetadataUtil.getNames(dataset.getColumnMetadata()), labelBy);
			// Pushes the freshly built collection to its listeners once, before any project event
			// has arrived.
			rankedListController.getRankedListCollection().notifyListeners();
			
			project.addColumnSelectionListener(selectionListener);
			// notifyHidden detaches all three listeners and disposes the controller; notifyShowing
			// attaches them again.
			GENEEWindow window = Application.createViewWindow("Ranked List", new GENEEWindowNotifier() {				
				@Override
				public void notifyHidden() {
					project.removeColumnSelectionListener(selectionListener);
					project.removeProjectListener(projectListener);
					project.getRowColorModel().removeVectorVisualMapperListener(colorModelListener);
					rankedListController.dispose();
				}
				
				@Override
				public void notifyShowing() {
					project.addColumnSelectionListener(selectionListener);
					project.addProjectListener(projectListener);
					project.getRowColorModel().addVectorVisualMapperListener(colorModelListener);
				}
			});
			window.getContentPane().add(rankedListController.getComponent());
			
			window.getContentPane().add(new RankedListToolBar(rankedListController), BorderLayout.NORTH);
			window.pack();
			// Adds 20 pixels of height to the packed size before it is fitted to the screen.
			window.setSize(window.getWidth(), window.getHeight() + 20);
			UIUtil.sizeToScreen(window);
			window.setVisible(true);
		}
		
		/**
		 * Rebuilds every ranked list from the current column selection, but only while the
		 * controller has selection syncing switched on.
		 */
		private void syncSelection() {
			if (rankedListController.isSyncSelection()) {
				Dataset dataset = project.getOriginalDataset();
				int[] columnSelection = project.getModelColumnIndices(true, false);	
				// A non-null but empty selection is passed to sliceView as null, unlike in the
				// constructor.
				dataset = DatasetUtil.sliceView(dataset, null, columnSelection != null && columnSelection.length == 0 ? null : columnSelection);
				
				RankedList[] rankedLists = new RankedList[dataset.getColumnCount()];
				try {
					for (int j = 0; j < rankedLists.length; j++) {
						// Uses the controller's current label field, which may differ from the one
						// chosen when the view was opened.
						rankedLists[j] = new DatasetRankedList(dataset, j, rankedListController.getLabelBy());
					}
				} catch (IllegalArgumentException x) {
					UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), x.getMessage());
					return;
				}
				// Replaces the lists and column metadata inside the existing collection rather
				// than building a new controller.
				rankedListController.getRankedListCollection().setRankedLists(rankedLists, dataset.getColumnMetadata());
			}
		}
	}
}
