/*
 * Imports Luminex CSV exports into a new heat-map project. showLuminexImportUI collects optional
 * bead and well mapping spreadsheets, the bead orientation and a data type. When several mapping
 * files were chosen, it then asks which one belongs to each CSV before starting an ImportTask. The
 * task reads the mapping spreadsheets off the event thread and hands them to createProject.
 * createProject parses and renames each CSV, and merge stacks the datasets and optionally
 * transposes them. On success the project is added to the application tree.
 * createPlateNameToRowIndices is a standalone helper that groups dataset rows by a plate metadata
 * field.
 */
package org.tornenex.genee.luminex;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import gnu.trove.list.array.TIntArrayList;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.FileInputParameter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.excel.Array2DContentHandler;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.io.luminex.LuminexCsvParser;
import org.tornenex.genee.io.matrix.dchip.AbstractSampleInfoFile;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.PlateUtil;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class LuminexImporter {
	/**
	 * Groups row indices by each row's value in the plate field, keeping plates in first-seen
	 * order because the map is a LinkedHashMap. For example, plate values A, B, A give A:[0,2] and
	 * B:[1]. With the field present and zero rows, the result is an empty map.
	 */
	public static HashMap<Object, TIntArrayList> createPlateNameToRowIndices(String plateFieldName,
	                                                                         Dataset dataset) {
		HashMap<Object, TIntArrayList> plateNameToRowIndices = new LinkedHashMap<Object, TIntArrayList>();

		MetadataModel md = dataset.getRowMetadata();
		// A column index of -1 means the metadata field is absent, so every row falls into one
		// group.
		if (dataset.getRowMetadata().getColumnIndex(plateFieldName) != -1) {
			int rows = dataset.getRowCount();
			for (int i = 0; i < rows; i++) {
				Object plate = md.getValue(i, plateFieldName);
				TIntArrayList indices = plateNameToRowIndices.get(plate);
				if (indices == null) {
					indices = new TIntArrayList();
					plateNameToRowIndices.put(plate, indices);
				}
				indices.add(i);
			}
		} else {
			System.out.println("Plate metadata field " + plateFieldName + " not found.");
			TIntArrayList indices = new TIntArrayList();
			// The fallback always yields exactly one entry, keyed by the empty string and holding
			// rows 0..rowCount-1 (possibly none).
			plateNameToRowIndices.put("", indices);
			int rows = dataset.getRowCount();
			for (int i = 0; i < rows; i++) {
				indices.add(i);
			}
		}

		return plateNameToRowIndices;
	}

	/**
	 * Builds and shows a non-blocking import dialog; the actual work happens in the OK listener,
	 * which reads the widgets after the user confirms.
	 */
	public static void showLuminexImportUI(final String[] csvFiles) {
		FormBuilder builder = new FormBuilder();
		builder.nextRow();

		// With a single CSV, the pickers accept only one file each, so the per-CSV mapping dialog
		// below can never appear.
		final boolean oneCsvFile = csvFiles.length == 1;

		builder.addLabel("Bead Mapping " + (oneCsvFile ? "File:" : "File(s):"));
		final FileInputParameter beadMappingFilesInputPanel = new FileInputParameter(null,
				oneCsvFile ? FileInputParameter.OPEN_FILE : FileInputParameter.OPEN_FILES);
		builder.add(beadMappingFilesInputPanel);
		builder.nextRow();
		builder.nextRow();

		builder.addLabel("Well Mapping " + (oneCsvFile ? "File:" : "File(s):"));
		final FileInputParameter locationFilesInput = new FileInputParameter(null,
				oneCsvFile ? FileInputParameter.OPEN_FILE : FileInputParameter.OPEN_FILES);
		builder.add(locationFilesInput);

		final JRadioButton beadsOnColumns = new JRadioButton("columns");
		// The rows button is preselected; its state becomes analytesAreGenes, which later makes
		// merge transpose the combined dataset.
		final JRadioButton beadsOnRows = new JRadioButton("rows", true);

		ButtonGroup bg = new ButtonGroup();
		bg.add(beadsOnColumns);
		bg.add(beadsOnRows);

		builder.nextRow();
		builder.addLabel("Place beads on heat map:");
		builder.add(beadsOnColumns);
		builder.nextSmallRow();
		builder.add(beadsOnRows);

		builder.nextRow();
		builder.addLabel("Data type:");

		final JComboBox dataTypeField = UIUtil.createComboBox();
		dataTypeField.addItem("%CV");
		dataTypeField.addItem("Count");
		dataTypeField.addItem("Mean");
		dataTypeField.addItem("Median");
		dataTypeField.addItem("Peak");
		dataTypeField.addItem("Std Dev");
		dataTypeField.addItem("Trimmed Count");
		dataTypeField.addItem("Trimmed Mean");
		dataTypeField.addItem("Trimmed % CV of Microspheres");
		dataTypeField.addItem("Trimmed Peak");
		dataTypeField.addItem("Trimmed Standard Deviation");
		// The selected string is passed unchanged to LuminexCsvParser as the data type to read.
		dataTypeField.setSelectedItem("Median");

		builder.add(dataTypeField);
		builder.nextRow();

		final GENEEWindow importCsvDialog = Application.createDialog("Import Luminex CSV Files");
		importCsvDialog.getContentPane().add(builder.getPanel());

		ActionListener okListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disposing the dialog first still leaves its widgets readable, so the values
				// below come from the closed dialog.
				importCsvDialog.dispose();

				final File[] inputBeadMappingFiles = beadMappingFilesInputPanel.getFiles();
				final String dataType = (String)dataTypeField.getSelectedItem();
				final boolean analytesAreGenes = beadsOnRows.isSelected();

				final File[] inputLocationMappingFiles = locationFilesInput.getFiles();
				// A null array means no mapping of that kind. Otherwise the first chosen file is
				// copied into every slot, e.g. 3 CSVs and 1 bead file give three references to
				// that file. With several files, these slots are overwritten by the per-CSV
				// choices.
				File[] selectedBeadMappingFiles = null;
				if (inputBeadMappingFiles.length > 0) {
					selectedBeadMappingFiles = new File[csvFiles.length];
					Arrays.fill(selectedBeadMappingFiles, inputBeadMappingFiles[0]);
				}
				File[] selectedLocationMappingFiles = null;
				if (inputLocationMappingFiles.length > 0) {
					selectedLocationMappingFiles = new File[csvFiles.length];
					Arrays.fill(selectedLocationMappingFiles, inputLocationMappingFiles[0]);
				}
				// When each picker holds zero or one file, no per-CSV choice is needed and the
				// import starts at once.
				if (inputBeadMappingFiles.length <= 1 && inputLocationMappingFiles.length <= 1) {
					new ImportTask(csvFiles, selectedLocationMappingFiles, selectedBeadMappingFiles, analytesAreGenes, dataType).execute();
				} else {
					// Let the user pick a mapping file for each CSV file
					JPanel panel = new JPanel(new FormLayout(UIUtil.createColumnStringForFormLayout(3), UIUtil.createRowStringForFormLayout(csvFiles.length + 2)));
					// The grid places the header in row 1 and entries in odd rows from 3, in
					// columns 1, 3 and 5, so the row count is csvFiles.length + 2.
					CellConstraints cc = new CellConstraints();
					UIUtil.setDialogBorder(panel);
					JLabel l = new JLabel("CSV File");
					l.setFont(l.getFont().deriveFont(Font.BOLD));
					panel.add(l, cc.xy(1, 1));
					// Combo boxes are created only for a mapping kind with more than one file; for
					// the other kind the array stays full of nulls and is never read.
					final JComboBox[] beadMappingFileComboBoxes = new JComboBox[csvFiles.length];
					final JComboBox[] locationMappingFileComboBoxes = new JComboBox[csvFiles.length];
					String[] beadMappingFileNames = null;
					if (inputBeadMappingFiles.length > 1) {
						beadMappingFileNames = new String[inputBeadMappingFiles.length];
						for (int i = 0; i < inputBeadMappingFiles.length; i++) {
							beadMappingFileNames[i] = inputBeadMappingFiles[i].getName();
						}
						l = new JLabel("Bead Mapping File");
						l.setFont(l.getFont().deriveFont(Font.BOLD));
						panel.add(l, cc.xy(3, 1));
					}
					String[] locationMappingFileNames = null;
					if (inputLocationMappingFiles.length > 1) {
						locationMappingFileNames = new String[inputLocationMappingFiles.length];
						for (int i = 0; i < inputLocationMappingFiles.length; i++) {
							locationMappingFileNames[i] = inputLocationMappingFiles[i].getName();
						}
						l = new JLabel("Location Mapping File");
						l.setFont(l.getFont().deriveFont(Font.BOLD));
						panel.add(l, cc.xy(5, 1));
					}
					// Rows advance by 2, so CSV i lands in grid row 3 + 2*i.
					int row = 3;
					for (int i = 0; i < csvFiles.length; i++) {
						panel.add(new JLabel(new File(csvFiles[i]).getName()), cc.xy(1, row));
						if (inputBeadMappingFiles.length > 1) {
							JComboBox beadMappingComboBox = UIUtil.createComboBox(beadMappingFileNames);
							panel.add(beadMappingComboBox, cc.xy(3, row));
							beadMappingFileComboBoxes[i] = beadMappingComboBox;
						}
						if (inputLocationMappingFiles.length > 1) {
							JComboBox locationMappingComboBox = UIUtil.createComboBox(locationMappingFileNames);
							panel.add(locationMappingComboBox, cc.xy(5, row));
							locationMappingFileComboBoxes[i] = locationMappingComboBox;
						}
						row += 2;
					}
					JScrollPane sp = UIUtil.createNoBorderScrollPane(panel);

					final GENEEWindow tmp = Application.getWindowManager().createInputWindow("", null);
					((Dialog)tmp).setModal(true);
					tmp.getContentPane().add(sp);
					JButton okButton = new JButton("OK");
					tmp.getRootPane().setDefaultButton(okButton);
					JButton cancelButton = new JButton("Cancel");
					tmp.getContentPane().add(UIUtil.buildOKCancelBar(okButton, cancelButton), BorderLayout.SOUTH);

					// Final copies are needed so the inner listener can fill them; they are
					// non-null whenever the matching combo boxes exist, because more than one file
					// implies the arrays were created above.
					final File[] _selectedBeadMappingFiles = selectedBeadMappingFiles;
					final File[] _selectedLocationMappingFiles = selectedLocationMappingFiles;
					okButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							tmp.dispose();
							if (inputBeadMappingFiles.length > 1) {
								for (int i = 0; i < csvFiles.length; i++) {
									// Combo indices map straight back to inputBeadMappingFiles,
									// since the combo items were built from those files in the
									// same order; two files with equal names therefore still
									// resolve correctly.
									_selectedBeadMappingFiles[i] = inputBeadMappingFiles[beadMappingFileComboBoxes[i].getSelectedIndex()];
								}
							}
							if (inputLocationMappingFiles.length > 1) {
								for (int i = 0; i < csvFiles.length; i++) {
									_selectedLocationMappingFiles[i] = inputLocationMappingFiles[locationMappingFileComboBoxes[i].getSelectedIndex()];
								}
							}

							new ImportTask(csvFiles, _selectedLocationMappingFiles, _selectedBeadMappingFiles, analytesAreGenes, dataType).execute();
						}
					});
					cancelButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Cancelling drops the import entirely; no task is started.
							tmp.dispose();
						}
					});
					tmp.pack();
					tmp.setVisible(true);
				}
			}
		};

		// The OK and Cancel bar is wired to okListener, so all import work is triggered from
		// there.
		importCsvDialog.getContentPane().add(UIUtil.buildOKCancelBar(importCsvDialog, okListener), BorderLayout.SOUTH);
		importCsvDialog.pack();
		importCsvDialog.setVisible(true);
	}

	/**
	 * Parses each CSV for the chosen data type and renames its rows and columns through the i-th
	 * location and bead mapping. It then merges the datasets and sets metadata visibility and
	 * types on the result. Mapping arrays, when present, must be parallel to csvFiles.
	 */
	private static Project createProject(String[]csvFiles,
	                                     AbstractSampleInfoFile[] locationAbstractSampleInfoFiles,
	                                     AbstractSampleInfoFile[] beadAbstractSampleInfoFiles,
	                                     boolean beadsAlongRows,
	                                     String dataType) throws IOException, LuminexCsvParser.MissingMappingException {
		LuminexCsvParser[] csvParsers = new LuminexCsvParser[csvFiles.length];
		RowMajorArray2DDataset[] datasets = new RowMajorArray2DDataset[csvParsers.length];

		for (int i = 0; i < csvParsers.length; i++) {
			try {
				csvParsers[i] = new LuminexCsvParser(csvFiles[i], dataType);
			} catch (IOException x) {
				x.printStackTrace();
				// The stack trace is printed and the exception rethrown, so one unreadable CSV
				// aborts the whole import.
				throw x;
			}
			AbstractSampleInfoFile locationAbstractSampleInfoFile = null;
			// A null array means no mapping of that kind, and the parser receives null for it.
			if(locationAbstractSampleInfoFiles != null)
				locationAbstractSampleInfoFile = locationAbstractSampleInfoFiles[i];
			AbstractSampleInfoFile beadAbstractSampleInfoFile = null;
			if(beadAbstractSampleInfoFiles != null)
				beadAbstractSampleInfoFile = beadAbstractSampleInfoFiles[i];
			csvParsers[i].rename(locationAbstractSampleInfoFile, beadAbstractSampleInfoFile);
			RowMajorArray2DDataset dataset = csvParsers[i].getDataset();
			datasets[i] = dataset;
		}

		Dataset merged = merge(datasets,	beadsAlongRows, "Luminex");
		MetadataUtil.setColumnMetadataVisibility(merged.getColumnMetadata());
		MetadataUtil.setRowMetadataVisibility(merged.getRowMetadata());
		MetadataUtil.maybeConvertMetadataClass(merged, true);

		return new DefaultProject(merged);
	}

	/**
	 * Loads a mapping spreadsheet as a string matrix. Column indices built by IOUtil.seqInt from 1
	 * to matrix[0].length - 1 are passed as value columns, and each line is keyed by its first
	 * cell.
	 */
	private static AbstractSampleInfoFile createSampleInfoFile(String file, final boolean isWell) throws IOException {
		ExcelReader excelReader = new ExcelReader(file, new Array2DContentHandler());
		String[][] matrix = ((Array2DContentHandler)excelReader.getContentHandler()).getData();
		AbstractSampleInfoFile sampleInfo = new AbstractSampleInfoFile(matrix, IOUtil.seqInt(1, matrix[0].length - 1, 1)) {
			@Override
			protected Object createKey(String[] array) {
				String key = array[0];
				if (isWell) {
					// For well mappings, the key is normalised through PlateUtil.checkWellFormat,
					// so well names match however the spreadsheet writes them; bead keys are used
					// verbatim.
					key = PlateUtil.checkWellFormat(key);
				}
				return key;
			}
		};

		return sampleInfo;
	}


	/**
	 * With several datasets, their rows are combined under mergedDatasetName. A single dataset is
	 * returned as is and keeps its own name.
	 */
	private static Dataset merge(RowMajorArray2DDataset[] plates, boolean transpose,
	                              final String mergedDatasetName) {
		Dataset dataset;

		//First, merge all of the constituent datasets together into a single one
		if (plates.length > 1) {
			RowMajorArray2DDataset mergedDataset =
					DatasetUtil.combineRows(plates, mergedDatasetName);
			dataset = mergedDataset;
		} else {
			dataset = plates[0];
		}

		//Second, see if the dataset needs to be transposed.
		if (transpose)
			dataset = DatasetUtil.transposeView(dataset);
		// transposeView yields a transposed view rather than a rebuilt matrix, so beads end up on
		// the heat-map rows when transpose is true.
		return dataset;
	}

	/**
	 * Runs the import in the background: it reads the mapping spreadsheets, builds the project
	 * and, on success, adds it to the application tree. Mapping arrays are null when unused and
	 * otherwise one entry per CSV.
	 */
	private static class ImportTask extends BackgroundTask<ProjectGENEEResultTreeNode> {
		private File[] beadMappingFiles;
		private boolean beadsAlongHeatMapRows;
		private String[] csvFiles;
		private String dataType;
		private File[] locationMappingFiles;

		protected ImportTask(String[] csvFiles, File[] locationMappingFiles, File[] beadMappingFiles, final boolean beadsAlongHeatMapRows, String dataType) {
			super("Importing");
			this.beadsAlongHeatMapRows = beadsAlongHeatMapRows;
			this.csvFiles = csvFiles;
			this.locationMappingFiles = locationMappingFiles;
			this.beadMappingFiles = beadMappingFiles;
			this.dataType = dataType;
		}

		@Override
		protected ProjectGENEEResultTreeNode doInBackground() throws Exception {
			AbstractSampleInfoFile[] beadAbstractSampleInfoFile = null;
			AbstractSampleInfoFile[] locationAbstractSampleInfoFile = null;
			// A location array whose length differs from the CSV count is rejected, because
			// createProject indexes it in parallel with csvFiles.
			if(locationMappingFiles == null || locationMappingFiles.length == 0){
				//Nothing to do.
			} else if(locationMappingFiles.length != csvFiles.length) {
				throw new IllegalArgumentException(
						locationMappingFiles.length + " location mapping files and " + csvFiles.length + " csv files found.");
			} else {
				locationAbstractSampleInfoFile = new AbstractSampleInfoFile[csvFiles.length];
				for (int i = 0; i < csvFiles.length; i++) {
					// Location files are read once per CSV with no caching, so a file reused for
					// several CSVs is parsed again each time.
					locationAbstractSampleInfoFile[i] = createSampleInfoFile(locationMappingFiles[i].getCanonicalPath(), true);
				}
			}
			if(beadMappingFiles == null || beadMappingFiles.length == 0){
				//Nothing to do.
			} else if(beadMappingFiles.length != csvFiles.length){
				throw  new IllegalArgumentException(
						beadMappingFiles.length + " bead mapping files and " + csvFiles.length + " csv files found.");
			} else {
				beadAbstractSampleInfoFile = new AbstractSampleInfoFile[csvFiles.length];
				// Bead mapping files are cached per File, e.g. three CSVs sharing one bead file
				// read the spreadsheet once and share the same object.
				Map<File, AbstractSampleInfoFile> cachedLookups = new HashMap<File, AbstractSampleInfoFile>();
				for (int i = 0; i < csvFiles.length; i++) {
					AbstractSampleInfoFile c = cachedLookups.get(beadMappingFiles[i]);
					if(c != null){
						beadAbstractSampleInfoFile[i] = c;
					} else {
						beadAbstractSampleInfoFile[i] = createSampleInfoFile(beadMappingFiles[i].getCanonicalPath(), false);
						cachedLookups.put(beadMappingFiles[i], beadAbstractSampleInfoFile[i]);
					}
				}
			}

			Project project = createProject(csvFiles, locationAbstractSampleInfoFile, beadAbstractSampleInfoFile, beadsAlongHeatMapRows, dataType);
			History history = new History("Import CSV Files");
			// The history records the CSV paths joined with commas.
			history.add("Files", ToStringUtil.toString(csvFiles, ","));
			return new ProjectGENEEResultTreeNode(project, history);
		}

		@Override
		protected void succeeded(ProjectGENEEResultTreeNode n) {
			// The folder node takes its label from the last entry of the node's audit trail, which
			// is the history built above.
			Application.add(new GENEEFolderNode("Import CSV Files", n.getAuditTrail().last(), n));
		}
	}
}
