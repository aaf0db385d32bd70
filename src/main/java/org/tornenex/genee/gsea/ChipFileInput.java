/*
 * Provides a chip-file chooser, shown as a filterable single-selection list or as a non-editable
 * combo box depending on the constructor flag. init() fills the chosen widget from a static array
 * of remote file entries. That array is built once per class from an FTP listing, with a few
 * preferred names placed ahead of a spacer entry. init() then selects the first entry whose name
 * starts with "GENE_SYMBOL". getParameterValue() maps the selection to a file in an "annotations"
 * folder under the shared MSigDB cache directory, downloading it first when it is not already
 * there.
 */
package org.tornenex.genee.gsea;

import com.jidesoft.hints.ListDataIntelliHints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.tornenex.genee.gui.FTPFile;
import org.tornenex.genee.gui.FTPFileModel;
import org.tornenex.genee.gui.FilterableListModel;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.InputParameter;
import org.tornenex.genee.heatmap.QuickListFilter;
import org.tornenex.genee.io.util.IOUtil;

public class ChipFileInput implements InputParameter<File> {

	/**
	 * Separator entry between the preferred chips and the full list; selecting it yields no value.
	 */
	private static final String CHIP_SPACER = "---------";
	
	
	/**
	 * Shared by every instance and built at most once by createChipFiles; it stays null if the
	 * listing fails.
	 */
	private static FTPFile[] chipFiles;
	
	private JComboBox comboBox;
	/**
	 * Ensures each instance fills its widget only once, even if init() is called repeatedly.
	 */
	private boolean initted = false;
	private JList list;
	private JPanel panel;
	private boolean useList;
	
	
	
	public ChipFileInput(boolean useList) {
		this.useList = useList;
		
		panel = new JPanel(new BorderLayout());
		
		if (useList) {
			FilterableListModel listModel = new FilterableListModel();
			list = new JList(listModel);
			list.setCellRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, 
							boolean isSelected, boolean cellHasFocus) {
					// Shows only the base file name, produced by IOUtil.getBaseFileName, instead
					// of the full string form of the entry.
					String s = value.toString(); 
					return super.getListCellRendererComponent(list, IOUtil.getBaseFileName(s), index, isSelected, cellHasFocus);
				}
			});
			QuickListFilter filterField = new QuickListFilter(list.getSelectionModel(), listModel){
                @Override
                protected String getSavedSearchKey() {
                    return "chip.file";
                }
            };
			// The hints get a copy of the model's items as they are now, so entries added later by
			// init() are not in that copy.
			new ListDataIntelliHints(filterField.getTextField(), 
					new ArrayList<Object>(Arrays.asList(((DefaultListModel)listModel.getActualModel()).toArray())));
			list.setVisibleRowCount(30);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			panel.add(new JScrollPane(list));
			JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			topPanel.add(filterField);
			panel.add(topPanel, BorderLayout.NORTH);
		}
		else {
			comboBox = UIUtil.createComboBox();
			comboBox.setEditable(false);
			comboBox.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, 
							boolean isSelected, boolean cellHasFocus) {
					String s = value.toString(); 
					return super.getListCellRendererComponent(list, IOUtil.getBaseFileName(s), index, isSelected, cellHasFocus);
				}
			});
			panel.add(comboBox, BorderLayout.CENTER);
		}
	}
	

	
	public JComponent getJComponent() {
		return panel;
	}

	

	public File getParameterValue() {
		FTPFile ftpFile = useList ? (FTPFile)list.getSelectedValue() :
						(FTPFile)comboBox.getSelectedItem();
		
		// No selection, or the spacer entry, means no chip file.
		if (ftpFile == null || ftpFile.getName().equals(CHIP_SPACER)) return null;
		
		File chipFile = null;
		File chipFileDir = getChipDir();
		// A file already in the cache is reused; otherwise it is downloaded to the same path. A
		// download failure becomes a RuntimeException naming the file.
		if (new File(chipFileDir, ftpFile.getName()).exists())
			chipFile = new File(chipFileDir, ftpFile.getName());
		else {
			try {
				chipFile = new File(chipFileDir, ftpFile.getName());
				FTPFileModel.chipFileDownload(chipFile, ftpFile.getName());
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to download " + ftpFile.getName() + ".");	
			}
		}
		
		return chipFile;
	}

	
	public Class<?> getValueClass() {
		return File.class;
	}

	
    public void init() {
    	createChipFiles();
    	// If the listing failed, the widget stays empty, and the next init() call retries the
    	// listing because the array is still null.
    	if (chipFiles == null) return;
    	if (!initted) {
    		if (useList)
    			((FilterableListModel)list.getModel()).setItems(new ArrayList<FTPFile>(Arrays.asList(chipFiles)));
    		else {
	    		comboBox.removeAllItems();
	    		for (FTPFile f : chipFiles) comboBox.addItem(f);
    		}
    		setValueFromString("GENE_SYMBOL");
    		initted = true;
    	}
    }


	public void init(Object arg) {}


	public void setValueFromString(String s) {
		// Needs the static array to have been filled by init(). Matching is by prefix and stops at
		// the first hit in array order, so the preferred entries at the front win. For example,
		// "GENE_SYMBOL" matches the leading "GENE_SYMBOL.chip" before its sorted copy.
		for (FTPFile f : chipFiles) {
			if (f.getName().startsWith(s)) {
				if (useList)
					list.setSelectedValue(f, false);
				else
					comboBox.setSelectedItem(f);
				break;
			}
		}
	}
	
    
    private static void createChipFiles() {
    	if (chipFiles != null) return;

    	FTPFileModel model = null;

    	try {
    		model = FTPFileModel.createChipInstance();

    		String[] fileNames = model.getFileNames();
    		// Case-insensitive order, so names differing only in case sort together.
    		Arrays.sort(fileNames, String.CASE_INSENSITIVE_ORDER);
    		
    		List<String> list = new LinkedList<String>(Arrays.asList(fileNames));
    		
    		// preferred chips go first, separated from the rest by a spacer entry
    		String[] preferredFiles = {"GENE_SYMBOL.chip", "HG_U133A.chip", "HG_U133A_2.chip", "HG_U133_Plus_2.chip"};
    		// The spacer is inserted at index 0 first. The preferred names are then inserted at
    		// index 0 in reverse, so they end up above the spacer in their listed order. With all
    		// four present the list starts GENE_SYMBOL.chip, HG_U133A.chip, HG_U133A_2.chip,
    		// HG_U133_Plus_2.chip, spacer. The names are not removed from the sorted part below.
    		list.add(0, CHIP_SPACER);
    		for (int i=preferredFiles.length-1; i >= 0; i--)
    			if (list.contains(preferredFiles[i])) 
    				list.add(0, preferredFiles[i]);
    		
    		chipFiles = new FTPFile[list.size()];
    		for (int i=0, length = list.size(); i < length; i++)
    			chipFiles[i] = new FTPFile(model.getHost(), model.getDir(), list.get(i));
    		
    	} catch (Throwable t) {
    		// Any failure is only printed, which leaves chipFiles null when it happens before the
    		// array is assigned.
    		t.printStackTrace();
    	} finally {
    		try {
    			// The FTP session is closed whether the listing succeeded or not.
    			if (model != null) model.quit();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
	
	
	private static File getChipDir() {
		// Created on demand, so a download always has a parent directory.
		File dir = new File(GeneSetMatrixParameterInput.getCacheDir(), "annotations");
		if (!dir.exists()) dir.mkdirs();
		return dir;
	}

}
