/*
 * Opens one file in a plate viewer on a background task and, once loading succeeds, shows the
 * viewer in a new window. The background step builds a PlateViewerController and adds display
 * split buttons and a series search field to the heat map toolbar. It then wraps the panel in a
 * tree node that carries a history. The display menus and the search field list series from the
 * project's original dataset, skipping series index 0. Search results are handed to the plate
 * viewer, and the heat map image is invalidated so it redraws with the matches.
 */
package org.tornenex.genee.heatmap;

import com.jidesoft.swing.JideSplitButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.DefaultViewableGENEETreeNode;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ViewableGENEETreeNode;
import org.tornenex.genee.chart.MatrixElement;
import org.tornenex.genee.cmap.gui.PlateViewerController;
import org.tornenex.genee.gui.ActionListenerHelper;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.ButtonGroupHelper;
import org.tornenex.genee.gui.DelimListDataIntelliHints;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class OpenMapFile
{
	/**
	 * All panel and toolbar setup happens inside doInBackground, and the window is created in
	 * succeeded only when a node came back.
	 */
	public static void open(final String file)
	{
		new BackgroundTask<ViewableGENEETreeNode>("Open File")
		{
			@Override
			protected ViewableGENEETreeNode doInBackground() throws Exception
			{
				final PlateViewerController controller = new PlateViewerController(file);

				controller.reset();
				final HeatMapPanel heatMapPanel = controller.getPlateViewer().getHeatMapPanel();

				heatMapPanel.setElementSelectionEnabled(false);

				DisplayInfo info = new DisplayInfo(heatMapPanel);

				HeatMapToolBar toolBar = controller.getPlateViewer().getHeatMapPanel().getToolBar();
				toolBar.setSearchVisible(false);

				// Only the Well button passes showNone as false, so its menu lists series alone,
				// while the other four also offer a "(None)" entry.
				toolBar.add(createDisplayButton("Well", controller, false));
				toolBar.add(createDisplayButton("Color", controller, true));
				toolBar.add(createDisplayButton("Shape", controller, true));
				toolBar.add(createDisplayButton("Text", controller, true));
				toolBar.add(createDisplayButton("Grid Color", controller, true));

				final AbstractIndexedQuickSearch searchField = new AbstractIndexedQuickSearch()
				{
					// Null while no search is active; otherwise holds every (row, column) cell the
					// current predicate accepted.
					private Set<MatrixElement> matches;

					@Override
					protected LuceneSearchParser.SearchPredicateAdapterCreator
					createSearchPredicateAdapterCreator()
					{
						// Each parsed predicate is wrapped in a SeriesSearchPredicate, and
						// notifyFilterChanged depends on this because it casts searchPredicate
						// back to that type.
						return new LuceneSearchParser.SearchPredicateAdapterCreator()
						{
							@Override
							public LuceneSearchParser.IndexedSearchPredicate
							create(LuceneSearchParser.InternalSearchPredicate internalSearchPredicate)
							{
								return new SeriesSearchPredicate(internalSearchPredicate);
							}
						};
					}

					@Override
					protected Collection<String> getAvailableFieldNames()
					{
						final List<String> names = new ArrayList<String>();

						final int nseries = heatMapPanel.getProject().getOriginalDataset().getSeriesCount();

						// The loop starts at 1, so series 0 is never offered as a field; with
						// three series the names are those of series 1 and 2.
						for (int i=1; i<nseries; i++)
							names.add(heatMapPanel.getProject().getOriginalDataset().getSeriesName(i));

						return names;
					}

					@Override
					protected String getSavedSearchKey()
					{
						return "dataset.series.search";
					}

					@Override
					protected void notifyFilterChanged()
					{
						// A null predicate means the search was cleared, so both the match set and
						// the count label are reset.
						if (searchPredicate == null)
						{
							matches = null;
							clearLabelText();
						}
						else
						{
							matches = new HashSet<MatrixElement>();

							final Dataset dataset = heatMapPanel.getProject().getOriginalDataset();

							SeriesSearchPredicate seriesSearchPredicate =
							(SeriesSearchPredicate)searchPredicate;

							// setData must run before accept, because it supplies the dataset and
							// resolves the named field to a series index.
							seriesSearchPredicate.setData(dataset);

							int nrows = dataset.getRowCount();
							// Every cell is tested, so an 8 by 12 plate gives 96 accept calls, and
							// the label then reads as, for example, 5 matches out of 96.
							for (int i=0; i<nrows; i++)
							{
								int ncols = dataset.getColumnCount();
								for (int j=0; j<ncols; j++)
								{
									if (seriesSearchPredicate.accept(i, j))
										matches.add(new MatrixElement(i, j));
								}
							}

							setLabelText(matches.size(), dataset.getRowCount() * dataset.getColumnCount());
						}

						// Listeners are notified first; then the viewer receives the new set, or
						// null after a clear, and the image is invalidated so the highlight
						// changes show.
						ActionListenerHelper.fireActionPerformed(listenerList,
						new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));

						controller.getPlateViewer().setMatchingSearchElements(matches);
						controller.getPlateViewer().getHeatMapPanel().invalidateImage();
					}
				};

				// The instance is not kept; its constructor passes the search field's text field
				// to the superclass.
				new DatasetSeriesAutocomplete(searchField, heatMapPanel.getProject());

				toolBar.add(searchField.getComponent());

				History history = new History("Open file");
				history.add("File", file);
				DefaultViewableGENEETreeNode node =
				new DefaultViewableGENEETreeNode(info, history);
				node.setUserObject(IOUtil.getBaseFileName(file));
				return node;
			}

			@Override
			protected void succeeded(ViewableGENEETreeNode node)
			{
				if (node != null)
				{
					GENEEWindow window = Application.createViewWindow(node.toString());
					window.getContentPane().add(node.getDisplayInfo().getComponent());
					window.pack();
					window.setVisible(true);
				}
			}
		}.execute();
	}

	/**
	 * Builds a split button whose menu items share one button group. The checked item mirrors
	 * controller.getDisplay(property), and choosing an item sets that display and forces a redraw.
	 */
	private static JComponent createDisplayButton(final String property,
	                                              final PlateViewerController controller,
												  final boolean showNone)
	{
		JideSplitButton displayBtn = new JideSplitButton(property);

		final ButtonGroupHelper buttonGroup = new ButtonGroupHelper();

		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JMenuItem menu = (JMenuItem)e.getSource();

				String series = menu.getText();

				// The "(None)" label is turned into null, so choosing it sets the property's
				// display to null.
				if (series.equals("(None)"))
					series = null;

				controller.setDisplay(property, series);
				controller.getPlateViewer().getHeatMapPanel().invalidateImage();
			}
		};

		if (showNone)
		{
			JCheckBoxMenuItem item =
			buttonGroup.createCheckBoxMenuItem("(None)",
			controller.getDisplay(property) == null);
			displayBtn.add(item);
			item.addActionListener(listener);
		}

		Dataset dataset = controller.getPlateViewer().getHeatMapPanel().getProject().
		getOriginalDataset();

		int nseries = dataset.getSeriesCount();
		for (int i=1; i<nseries; i++)
		{
			JCheckBoxMenuItem item =
			buttonGroup.createCheckBoxMenuItem(
			dataset.getSeriesName(i),
			dataset.getSeriesName(i).equals(controller.getDisplay(property)));
			displayBtn.add(item);
			item.addActionListener(listener);
		}

		return displayBtn;
	}

	/**
	 * Offers completions for the search field: distinct cell values in the selected series, or in
	 * all series, that begin with the typed text.
	 */
	private static class DatasetSeriesAutocomplete extends DelimListDataIntelliHints
	{
		private AbstractQuickFilterPanel quickSearch;
		private Project project;

		public DatasetSeriesAutocomplete(AbstractQuickFilterPanel qf, Project project)
		{
			super(qf.getTextField());

			this.quickSearch = qf;
			this.project = project;
		}

		public Collection<String> getMatches(String text)
		{
			boolean caseSensitive = isCaseSensitive();
			// The case-insensitive TreeSet returns suggestions sorted and keeps only the first
			// value seen among those that differ only in case.
			Set<String> matches = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			String field = quickSearch.getDefaultFilterColumnName();
			Dataset dataset = project.getSortedFilteredDataset();

			int[] seriesIndices;

			// "All" covers series 1 through seriesCount-1; a named field resolves to a single
			// series index.
			if (field.equals("All"))
				seriesIndices = IOUtil.seqInt(1, dataset.getSeriesCount()-1, 1);
			else
				seriesIndices = new int[]
				{DatasetUtil.getSeriesIndex(dataset, field)};

			int nrows = dataset.getRowCount();
			for (int i=0; i<nrows; i++)
			{
				int ncols = dataset.getColumnCount();
				for (int j=0; j<ncols; j++)
				{
					int nseries = seriesIndices.length;
					for (int k=0; k<nseries; k++)
					{
						int seriesIndex = seriesIndices[k];

						Object value = dataset.getObjectValue(i, j, seriesIndex);
						if (value != null)
						{
							String stringValue = value.toString();

							String searchValue = stringValue;
							// Only the cell value is lowercased for the comparison, and the
							// original text is what gets added to the suggestions.
							if (!caseSensitive)
								searchValue = searchValue.toLowerCase();

							if (searchValue.startsWith(text))
								matches.add(stringValue);
						}
					}
				}
			}

			return matches;
		}
	}

	/**
	 * Evaluates the parsed search predicate against one cell, using the named series or, for
	 * "All", any series from index 1 up.
	 */
	private static class SeriesSearchPredicate implements LuceneSearchParser.IndexedSearchPredicate
	{
		private Dataset dataset;
		private LuceneSearchParser.InternalSearchPredicate internalSearchPredicate;
		private boolean all;
		/**
		 * Stays -1 until setData resolves a named field; for "All" it is never used.
		 */
		private int seriesIndex=-1;

		public SeriesSearchPredicate(
		LuceneSearchParser.InternalSearchPredicate internalSearchPredicate)
		{
			this.internalSearchPredicate = internalSearchPredicate;

			String filterColumnName = internalSearchPredicate.getField();

			all = filterColumnName.equals("All");
		}

		public boolean accept(int index)
		{
			// Only the row and column form is supported, which is the form notifyFilterChanged
			// calls.
			throw new UnsupportedOperationException();
		}

		public boolean accept(int rowIndex, int columnIndex)
		{
			if (all)
			{
				int nseries = dataset.getSeriesCount();

				// Stops at the first series that matches, so a cell counts once however many of
				// its series match.
				for (int i=1; i<nseries; i++)
					if (accept(rowIndex, columnIndex, i))
						return true;

				return false;
			}

			return accept(rowIndex, columnIndex, seriesIndex);
		}

		public void setData(Object data)
		{
			dataset = (Dataset)data;

			if (!all)
				seriesIndex = DatasetUtil.getSeriesIndex(dataset,
															   internalSearchPredicate.getField());
		}

		private boolean accept(int rowIndex, int columnIndex, int seriesIndex)
		{
			Object value = null;

			// A text predicate compares the string form of any value. A numeric predicate is
			// tested only on series whose class is a Number type, and any other case leaves value
			// null, so the cell is rejected.
			if (!internalSearchPredicate.isNumber())
			{
				value = dataset.getObjectValue(rowIndex, columnIndex, seriesIndex);
				if (value != null)
					value = value.toString();
			}
			else if (internalSearchPredicate.isNumber() &&
				  Number.class.isAssignableFrom(dataset.getSeriesClass(seriesIndex)))
				value = dataset.getObjectValue(rowIndex, columnIndex, seriesIndex);

			return value != null ? internalSearchPredicate.accept(value):false;
		}
	}
}
