/*
 * Lists MSigDB FTP files in a filterable multi-selection list drawn by
 * GeneSetsFromFTPSiteRenderer. init() has GeneSetMatrixParameterInput build the shared listing,
 * fills the model once, and preselects every file whose name contains the latest version tag.
 * setValueFromString() and setSelectedByURL() restore a selection from file paths.
 */
package org.tornenex.genee.gsea;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.tornenex.genee.gui.FTPFile;
import org.tornenex.genee.gui.FilterableListModel;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.InputParameter;
import org.tornenex.genee.heatmap.QuickListFilter;

public class MSigDBGeneSetSelectorPanel extends JPanel implements InputParameter<FTPFile[]> {
	
	private JList list;
	private FilterableListModel listModel;
	
	
	public MSigDBGeneSetSelectorPanel() {
		this.listModel = new FilterableListModel();
		
		list = new JList(listModel);
		list.setCellRenderer(new GeneSetMatrixParameterInput.GeneSetsFromFTPSiteRenderer());
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		setLayout(new BorderLayout());
		add(new QuickListFilter(list.getSelectionModel(), listModel) {
            protected String getSavedSearchKey() {
                return "msigdb.geneset";
            }
        }.getComponent(), BorderLayout.NORTH);
		add(UIUtil.createNoBorderScrollPane(list));
	}
	
	
	public void setSelectedByURL(Set<String> urls) {
		ListSelectionModel selectionModel = list.getSelectionModel();
		// Bracketing the changes with adjusting flags lets listeners treat the whole loop as one
		// adjustment.
		selectionModel.setValueIsAdjusting(true);

		FTPFile file;
		for (int i=0, count = list.getModel().getSize(); i < count; i++) {
			file = (FTPFile)list.getModel().getElementAt(i);
			// Matches on FTPFile.getPath(). Matching entries are added to the current selection
			// rather than replacing it.
			if (urls.contains(file.getPath())) {
				selectionModel.addSelectionInterval(i, i);
			}
		}
		
		selectionModel.setValueIsAdjusting(false);
	}
    
    
    public void init() {
    	GeneSetMatrixParameterInput.createMSigDBFilenames();
   		// Fills only when the underlying model is empty, so repeated calls add no duplicates. If
   		// the listing failed nothing is added, and a later call retries.
   		if (listModel.getActualModel().getSize() == 0 && GeneSetMatrixParameterInput.msigDBFileNames != null) {
    		ListSelectionModel selectionModel = list.getSelectionModel();
    		selectionModel.setValueIsAdjusting(true);
    		for (FTPFile file : GeneSetMatrixParameterInput.msigDBFileNames) {
    			listModel.addElement(file);
    			// listModel.getSize() - 1 is the index of the entry just added, so each
    			// latest-version file gets selected.
    			if (file.getName().contains(GeneSetMatrixParameterInput.latestVersion))
    				selectionModel.addSelectionInterval(listModel.getSize() - 1, listModel.getSize() - 1);
    		}
    		selectionModel.setValueIsAdjusting(false);
    	}
    }
	
	
	public Object[] getSelectedValues() {
		return list.getSelectedValues();
	}

	
	public JComponent getJComponent() {
		return this;
	}

	
	public FTPFile[] getParameterValue() {
		Object[] selection = list.getSelectedValues();
		FTPFile[] files = new FTPFile[selection.length];
		for (int i=0, length = files.length; i < length; i++)
			files[i] = (FTPFile)selection[i];
		
		return files;
	}

	
	public void init(Object arg) {}


	public void setValueFromString(String s) {
		// Every line is taken as a path to match; no filtering is done.
		String[] tokens = s.split("\n");
		Set<String> geneSetUrls = new HashSet<String>();
		for (String token : tokens)
			geneSetUrls.add(token);
				
		setSelectedByURL(geneSetUrls);
	}

	
	public Class<?> getValueClass() {
        return FTPFile[].class;
	}


}
