/*
 * Dialog action that writes the current project's dataset to a file in a format the user picks.
 * Each time the dialog opens, beforeWindowShown rebuilds the format list: Clustered Data Table is
 * added when the project has a dendrogram, and Ranked List and GRP when the original dataset has
 * numeric row metadata. Earlier choices are kept across openings. The format listener shows only
 * the inputs a format needs. execute then branches: GRP writes up and down id lists into a chosen
 * directory, RNK writes a name/score table, and other formats go through ProjectIO.writeProject.
 * Each write runs in a BlockingThread.
 */
package org.tornenex.genee.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.AbstractGenericInputAction;
import org.tornenex.genee.gui.BlockingThread;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.MetadataComboBoxInputParameter;
import org.tornenex.genee.gui.parameters.TextFieldInputParameter;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

public class SaveDatasetAction extends AbstractGenericInputAction<Void>
{
	private static final String BASE_OUTPUT_FILE_NAME_PARAM = "Base output file name";
	/**
	 * Formats offered in every case; the first, GCT 1.3, is the initial selection. formatName is
	 * the key that execute tests and passes to ProjectIO, and the extensions act as the save
	 * dialog filter.
	 */
	private static final FileFormat[] DEFAULT_FILE_FORMATS = 
		{
			new FileFormat("GCT Version 1.3", "gct", ".gct"),
			new FileFormat("GCT Version 1.2", "gct#1.2", ".gct"),
			new FileFormat("GCTX", "gctx", ".gctx"),
			new FileFormat("Tab Delimited", "txt", ".txt", ".tab", ".xls", ".xlsx"), 
		};
	/**
	 * These labels are also the map keys that execute reads the chosen values from.
	 */
	private static final String FILE_FORMAT_PARAM = "File Format";
	private static final String RANKED_BY_PARAM = "Ranked By";
	private static final String ID_FOR_RANKED_BY_PARAM = "Identifier";

	private TextFieldInputParameter baseOutputFileNameTextField;
	private ActionListener fileFormatsActionListener;
	private ComboBoxParameter fileFormatsComboBox;
	/**
	 * Set through setProject; when it is null, getProject falls back to Application.getProject().
	 */
	private Project project;
	private ComboBoxParameter rankedListByComboBox;
	private MetadataComboBoxInputParameter rankIdComboBox;

	
	public SaveDatasetAction()
	{		
		super("Save Dataset");
		putValue(SHORT_DESCRIPTION, "Save Dataset");
		putValue(SMALL_ICON, IconManager.loadIcon("16x16/43215.sc_savebasicas.png"));
		setResetButtonVisible(false);		
		setRunInBackground(false);
		
		fileFormatsComboBox = new ComboBoxParameter(DEFAULT_FILE_FORMATS, DEFAULT_FILE_FORMATS[0]);
		
		fileFormatsActionListener  =
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					FileFormat fileFormat = (FileFormat)fileFormatsComboBox.getSelectedItem();
		
		
					getInputPanelBuilder().setVisible(RANKED_BY_PARAM, 
							fileFormat == null ? false : fileFormat.formatName.equals("rnk") || fileFormat.formatName.equals("grp"));

					getInputPanelBuilder().setVisible(ID_FOR_RANKED_BY_PARAM, 
						fileFormat == null ? false : fileFormat.formatName.equals("rnk"));
					
					getInputPanelBuilder().setVisible(BASE_OUTPUT_FILE_NAME_PARAM,
						fileFormat == null ? false : fileFormat.formatName.equals("grp"));
					
					pack();
				}
			};
		
		// Holds the names of numeric row metadata columns, refilled in beforeWindowShown.
		rankedListByComboBox = new ComboBoxParameter(String.class);
		rankIdComboBox = new MetadataComboBoxInputParameter(true);

		
		addParameter(FILE_FORMAT_PARAM, fileFormatsComboBox, false);
		addParameter(RANKED_BY_PARAM, rankedListByComboBox, false);
		addParameter(ID_FOR_RANKED_BY_PARAM, rankIdComboBox, false);

		baseOutputFileNameTextField = new TextFieldInputParameter();		
		addParameter(BASE_OUTPUT_FILE_NAME_PARAM, baseOutputFileNameTextField , false);

		
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, UIUtil.getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK));
	}
	
	@Override
	public boolean beforeWindowShown()
	{
		fileFormatsComboBox.removeActionListener(fileFormatsActionListener);		
		
		boolean cdt = false;
		boolean rnk = false;
		
		Project project = getProject();		
		if (project != null)
		{		
			// The cdt format is offered when either the row or the column dendrogram exists.
			cdt = (project.getRowDendrogram() != null) || (project.getColumnDendrogram() != null);
			
			// Only Number-typed row metadata columns count, so rnk and grp appear only when there
			// is at least one such column to rank by.
			MetadataModel numberMetadata = MetadataUtil.getColumns(project.getOriginalDataset().getRowMetadata(), Number.class);

			rnk = numberMetadata.getMetadataCount() > 0;
			
			// The previous choice is saved before clearing and selected again afterwards; with no
			// earlier choice, the first column is selected if there is one.
			Object rankedBy = rankedListByComboBox.getSelectedItem();
			
			rankedListByComboBox.removeAllItems();
			
			for (int i = 0, size = numberMetadata.getMetadataCount(); i < size; i++)
			{
				rankedListByComboBox.addItem(numberMetadata.get(i).getName());
			}
			
			if (rankedBy != null)
			{
				rankedListByComboBox.setSelectedItem(rankedBy);
			}
			else if (rankedListByComboBox.getItemCount() > 0)
			{
				rankedListByComboBox.setSelectedIndex(0);
			}
					
			rankIdComboBox.init(project);
		}
		
		// Restoring works across rebuilds because FileFormat equality uses only formatName, and
		// the cdt, rnk and grp entries are new objects on every call.
		Object selectedFileFormat = fileFormatsComboBox.getSelectedItem();
		
		fileFormatsComboBox.removeAllItems();
		
		List<FileFormat> options = new ArrayList<FileFormat>();
		options.addAll(Arrays.asList(DEFAULT_FILE_FORMATS));

		if (cdt)
		{
			FileFormat cdtFileFormat = new FileFormat("Clustered Data Table", "cdt", ".cdt");
			options.add(cdtFileFormat);
		}
		
		if (rnk)
		{
			FileFormat rnkFileFormat = new FileFormat("Ranked List", "rnk", ".rnk");			
			options.add(rnkFileFormat);		
			
			FileFormat grpFileFormat = new FileFormat("GRP", "grp", ".grp");
			options.add(grpFileFormat);		
		}	
		
		// Sorted by display label, so for example "Clustered Data Table" comes before "GCT Version
		// 1.2" and "GRP".
		Collections.sort(options, 
				new Comparator<FileFormat>()
				{
					public int compare(FileFormat o1, FileFormat o2)
					{
						return o1.toString().compareTo(o2.toString());
					}					
				});
		
		for (FileFormat option : options)
		{
			fileFormatsComboBox.addItem(option);
		}
		
		fileFormatsComboBox.addActionListener(fileFormatsActionListener);
		fileFormatsComboBox.setSelectedItem(selectedFileFormat);
		
		// Called directly so the visibility rules apply even when the restored selection did not
		// change and so fired no event.
		fileFormatsActionListener.actionPerformed(null);		
		
		return true;
	}
	
	
	
	public void setProject(Project project)
	{
		this.project = project;
	}

	/**
	 * Stores the explicitly set project under the "project" key that execute reads; when
	 * setProject was never called, nothing is added here.
	 */
	protected void customizeMap(Project p, Map<String, Object> map)
	{
		if (project != null)
		{
			map.put("project", project);
		}
	}
	
	/**
	 * Returns null on every path; the actual writing is started inside a BlockingThread, and
	 * cancelling any file chooser returns without writing.
	 */
	protected Void execute(Map<String, Object> map, ProgressNotifier status) throws Exception
	{
		final FileFormat fileFormat = (FileFormat)map.get(FILE_FORMAT_PARAM);
		final Project project = (Project)map.get("project");
		
		if (fileFormat.formatName.equals("grp"))
		{
			final String rankedBy = (String)map.get(RANKED_BY_PARAM);
			final String baseFileName = (String)map.get(BASE_OUTPUT_FILE_NAME_PARAM);
			
			// Only an exactly empty name is rejected; the exception message asks the user to fill
			// in the field.
			if ("".equals(baseFileName))
			{
				throw new RuntimeException("Please enter a value for " + BASE_OUTPUT_FILE_NAME_PARAM + ".");
			}
			
			File directory = FileChooserUtil.showSelectDirectoryDialog(fileFormatsComboBox, "Select Output Directory");
			
			if (directory == null)
			{
				return null;
			}
			
			new BlockingThread("Saving GRP files to " + directory.getName(), true)
			{
				
				public void doInBackground() throws Exception 
				{
					
					// Writes baseFileName-up.grp and baseFileName-dn.grp into the chosen
					// directory; try-with-resources closes both writers even if a write fails.
					try (PrintWriter up = new PrintWriter(new BufferedWriter(new FileWriter(new File(directory, baseFileName + "-up.grp"))));
						PrintWriter down = new PrintWriter(new BufferedWriter(new FileWriter(new File(directory, baseFileName + "-dn.grp")))))
					{
						Dataset dataset = project.getSortedFilteredDataset();
						
						MetadataModel metadata = dataset.getRowMetadata();
						// GRP ids always come from the first row metadata column, unlike RNK,
						// which uses the column picked in the Identifier box.
						Vector ids = dataset.getRowMetadata().get(0);
						
						Vector valueVector = metadata.get(rankedBy);					
						
						for (int i = 0, nrows = dataset.getRowCount(); i < nrows; i++)
						{														
							// The sign decides the file: with values 1.5, -0.2, 0 and null, the
							// first row's id goes to up, the second to down, and the last two are
							// written to neither.
							Number value = (Number)valueVector.getValue(i);
							
							if (value != null)
							{
								float floatValue = value.floatValue();
								
								if (floatValue > 0.0f)
								{
									up.println(Formatter.toString(ids.getValue(i)));
								}
								else if (floatValue < 0.0f)
								{
									down.println(Formatter.toString(ids.getValue(i)));
								}
							}
						}
					}
				}
			};
			return null;
		}
		
		// The chosen format's extensions become the save dialog's filter, for example .txt, .tab,
		// .xls and .xlsx for Tab Delimited.
		final File file = FileChooserUtil.showSaveDialog(UIUtil.getCurrentFrame(), fileFormat.extensions, 
				null);
		
		if (file == null)
		{
			return null;
		}

		if (fileFormat.formatName.equals("rnk"))
		{
			final String rankedBy = (String)map.get(RANKED_BY_PARAM);
			final String metadataId = (String)map.get(ID_FOR_RANKED_BY_PARAM);
			
			new BlockingThread("Saving " + file.getName(), true)
			{				
				public void doInBackground() throws Exception
				{
					try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file))))
					{
						Dataset dataset = project.getSortedFilteredDataset();
						
						MetadataModel metadata = dataset.getRowMetadata();
						// Looks up the score column by the Ranked By name, while ids come from the
						// column chosen under Identifier.
						int columnIndex = metadata.getColumnIndex(rankedBy);
						// A header line is written first, then one line per row of the sorted,
						// filtered dataset: the formatted id, a tab, then the formatted score.
						pw.println("Name\tScore");
						Vector ids = dataset.getRowMetadata().get(metadataId);
						for (int i = 0, nrows = dataset.getRowCount(); i < nrows; i++)
						{
							pw.print(Formatter.toString(ids.getValue(i)));
							pw.print("\t");
							pw.println(Formatter.format((Number)metadata.get(columnIndex).getValue(i)));
						}
					}
				}
			};			
		}
		else
		{
			new BlockingThread("Saving " + file.getName(), true)
			{
				public void doInBackground() throws Exception
				{
					// formatName is passed as the format key, for example "gct#1.2" or "cdt".
					ProjectIO.writeProject(project, fileFormat.formatName, IOUtil.getPath(file), false); 
				}
			};
		}
		return null;
	}
	
	protected Project getProject()
	{
		return project != null ? project : Application.getProject();
	}

	/**
	 * After a save, nothing is added to the tree.
	 */
	protected void succeeded(final Map<String, Object> map, MutableTreeNode parentNode, Void result)
	{
	}
	
	/**
	 * Pairs a display label (ui), a format key and the file extensions. equals and hashCode use
	 * only formatName, which lets rebuilt instances match earlier selections.
	 */
	private static class FileFormat
	{
		private String[] extensions;
		private String formatName;
		private String ui;
		
		public FileFormat(String ui, String formatName, String... extensions)
		{
			this.ui = ui;
			this.extensions = extensions;
			this.formatName = formatName;
		}
		
		public String toString()
		{
			return ui;
		}
		
		public int hashCode()
		{
			return formatName.hashCode();
		}
		
		public boolean equals(Object object)
		{
			if (object instanceof FileFormat)
			{
				return formatName.equals(((FileFormat)object).formatName);
			}
			else
			{
				return false;
			}
		}
		
	}

}
