/*
 * Shows a wizard for plate reader files and, on confirmation, imports them in the background as a
 * heat map project placed under an "Import" folder. The task reads every file with the reader for
 * the chosen format and merges the per-file datasets into a single dataset shaped by the display
 * mode. It also adds a combo box to the heat map toolbar that rebuilds the dataset whenever the
 * mode changes. The display field is shared by createDataset and the combo box listener, so the
 * listener sets it before rebuilding.
 */
package org.tornenex.genee.heatmap;

import com.jidesoft.swing.JideComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.ComponentCustomizer;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.OpenPlateFilesWizard;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.matrix.dchip.AbstractSampleInfoFile;
import org.tornenex.genee.io.matrix.plate.AnalystReader;
import org.tornenex.genee.io.matrix.plate.EnVisionTxtReader;
import org.tornenex.genee.io.matrix.plate.SpectraMaxReader;
import org.tornenex.genee.io.util.PlateUtil;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataUtil;

public class OpenPlateFiles
{
	/**
	 * The wizard fires the listener on confirmation, and each firing starts a fresh import task
	 * with the same format.
	 */
	public OpenPlateFiles(final String[] plateFiles, final String fileFormat)
	{
		final OpenPlateFilesWizard wizard = new OpenPlateFilesWizard(
		fileFormat, plateFiles);

		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new OpenPlateFilesTask(wizard, fileFormat).execute();
			}
		};
		wizard.showGui(listener);
	}

	public enum PlateHeatMapDisplay
	{
		PLATE_COLUMN, PLATE_LAYOUT, PLATE_ROW, WELL_CONTENTS
	}

	private static class OpenPlateFilesTask
	extends BackgroundTask<ProjectGENEEResultTreeNode>
	{
		private String fileFormat;
		private OpenPlateFilesWizard wizard;
		private PlateHeatMapDisplay display;
		private String[] files;

		/**
		 * The display mode and file list are read from the wizard once, when the task is created.
		 */
		public OpenPlateFilesTask(OpenPlateFilesWizard wizard, String format)
		{
			super("Import Files");

			this.wizard = wizard;

			display     = wizard.getDisplay();
			files       = wizard.getPlateFiles();
			fileFormat  = format;
		}

		@Override
		protected ProjectGENEEResultTreeNode doInBackground() throws Exception
		{
			Dataset dataset = createDataset();

			MetadataUtil.setColumnMetadataVisibility(dataset.getColumnMetadata());
			MetadataUtil.setRowMetadataVisibility(dataset.getRowMetadata());
			MetadataUtil.maybeConvertMetadataClass(dataset, true);

			History history = new History("Open Files");
			history.add("Files", ToStringUtil.toString(files, ", "));

			int selectedDropDownIndex;

			// Item order defines the mapping used both here and in the listener: 0 is
			// WELL_CONTENTS, 1 is PLATE_COLUMN, 2 is PLATE_ROW and 3 is PLATE_LAYOUT, which is
			// also the fallback.
			final JideComboBox viewButton = new JideComboBox(
			new String[]{"well contents","plate columns","plate rows","plate format"});

			if (display == PlateHeatMapDisplay.WELL_CONTENTS)
				selectedDropDownIndex = 0;
			else if (display == PlateHeatMapDisplay.PLATE_COLUMN)
				selectedDropDownIndex = 1;
			else if (display == PlateHeatMapDisplay.PLATE_ROW)
				selectedDropDownIndex = 2;
			else
				selectedDropDownIndex = 3;

			viewButton.setSelectedIndex(selectedDropDownIndex);

			final DefaultProject project= new DefaultProject(dataset);

			viewButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (viewButton.getSelectedIndex() == 0)
						display = PlateHeatMapDisplay.WELL_CONTENTS;
					else if (viewButton.getSelectedIndex() == 1)
						display = PlateHeatMapDisplay.PLATE_COLUMN;
					else if (viewButton.getSelectedIndex() == 2)
						display = PlateHeatMapDisplay.PLATE_ROW;
					else if (viewButton.getSelectedIndex() == 3)
						display = PlateHeatMapDisplay.PLATE_LAYOUT;

					// The sort order is cleared before the new dataset is set. Only the plate
					// layout mode then sorts and groups rows by "plate" in ascending order.
					try
					{
						Dataset dataset = createDataset();

						project.setRowSortOrder(null);
						project.setDataset(dataset);

						if (display == PlateHeatMapDisplay.PLATE_LAYOUT)
						{
						   ProjectSortKey sortKey = new SortKeys.VectorSortKey(
						   "plate", SortOrder.ASCENDING, true);
						   project.setRowSortOrder(Arrays.asList(new ProjectSortKey[]{sortKey}));
						   project.setRowGroupBy(new ProjectSortKey[]{sortKey});
						}
					}
					catch (Exception e1)
					{
						// On failure an error dialog is shown, but the display field already holds
						// the new mode.
						e1.printStackTrace();
						UIUtil.showErrorDialog(UIUtil.getCurrentFrame(),
						"Unable to change view");
					}
				}
			});

			// The combo box is sized from the text of the first item plus one space.
			viewButton.setPrototypeDisplayValue(viewButton.getItemAt(0)+" ");

			ComponentCustomizer customizer = new ComponentCustomizer()
			{
				public void customize(Component c)
				{
					HeatMapPanel panel = (HeatMapPanel)c;
					HeatMapToolBar toolBar = panel.getToolBar();

					// The combo box is inserted at one position before the index the toolbar
					// reports for its search component, and the color scheme is switched to
					// absolute values.
					toolBar.add(viewButton, toolBar.getSearchComponentIndex()-1);
					panel.getColorScheme().setRelative(false);
				}

				public boolean inherits()
				{
					return false;
				}
			};

			// Applies the same plate sort and grouping as the listener when the import starts in
			// layout mode.
			if (display == PlateHeatMapDisplay.PLATE_LAYOUT)
			{
				ProjectSortKey sortKey = new SortKeys.VectorSortKey(
				"plate", SortOrder.ASCENDING, true);
				project.setRowSortOrder(Arrays.asList(new ProjectSortKey[]{sortKey}));
				project.setRowGroupBy(new ProjectSortKey[]{sortKey});
			}

			return new ProjectGENEEResultTreeNode(project, history, customizer);
		}

		@Override
		protected void succeeded(ProjectGENEEResultTreeNode node)
		{
			// The folder label comes from the last entry of the node's audit trail.
			Application.add(new GENEEFolderNode("Import",
			node.getAuditTrail().last(), node));
		}

		private Dataset createDataset() throws IOException
		{
			List<Dataset> datasets = new ArrayList<Dataset>();

			// An unrecognised format only prints a message, and conversion then runs on an empty
			// list.
			if (fileFormat.equals("EnVision"))
			{
				EnVisionTxtReader reader = new EnVisionTxtReader();
				for (String file: files)
					datasets.addAll(reader.read(file));
			}
			else if (fileFormat.equals("Analyst"))
			{
				AnalystReader reader = new AnalystReader();
				for (String file: files)
					datasets.addAll(reader.read(file));
			}
			else if (fileFormat.equals("SpectraMax"))
			{
				SpectraMaxReader reader = new SpectraMaxReader();
				for (String file: files)
					datasets.addAll(reader.read(file));
			}
			else
			{
				System.err.println("Unknown file format");
			}

			StringBuilder name = new StringBuilder();

			// Joins the base names, so files /a/p1.txt and /b/p2.txt give the name "p1.txt,
			// p2.txt".
			for (int i=0; i<files.length; i++)
			{
				if (i > 0)
					name.append(", ");

				name.append(new File(files[i]).getName());
			}

			if (display == PlateHeatMapDisplay.PLATE_COLUMN)
				return PlateUtil.toPlateColumn(datasets, name.toString());
			else if (display == PlateHeatMapDisplay.PLATE_ROW)
				return PlateUtil.toPlateRow(datasets, name.toString());
			else if (display == PlateHeatMapDisplay.PLATE_LAYOUT)
				return PlateUtil.toPlateLayout(datasets, name.toString());
			else
			{
				// Well contents mode also uses the wizard's sample info per file and its chosen
				// heat map rows and columns.
				Map<String, AbstractSampleInfoFile> fileToSampleInfo =
				wizard.createFileToSampleInfo();
				return PlateUtil.toWellContents(datasets, fileToSampleInfo,
				wizard.getHeatMapColumns().toArray(new String[0]),
				wizard.getHeatMapRows().toArray(new String[0]), name.toString());
			}
		}
	}
}
