/*
 * Collects gene set sources from three tabs: MSigDB files listed over FTP, local files picked with
 * a file chooser, and typed text. getParameterValue() returns a raw selection that depends on the
 * selected tab. The static getGeneSets() turns such a selection into GeneSet objects: it downloads
 * remote files into the cache directory, parses files with GeneSetIO and wraps typed text as a
 * single set. The static file listing and latest-version tag are built once by
 * createMSigDBFilenames and read by the selector panel and by the list renderer.
 * setValueFromString() splits a saved string back into FTP URLs, existing file paths and text.
 */
package org.tornenex.genee.gsea;

import com.enterprisedt.net.ftp.FTPException;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.FTPFile;
import org.tornenex.genee.gui.FTPFileModel;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.InputParameter;
import org.tornenex.genee.io.matrix.geneset.GeneSet;
import org.tornenex.genee.io.matrix.geneset.GeneSetIO;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.matrix.geneset.DefaultGeneSet;
import org.tornenex.genee.matrix.geneset.DefaultGeneSetMatrix;
import org.tornenex.genee.matrix.geneset.GeneSetMatrix;

public class GeneSetMatrixParameterInput extends JTabbedPane implements InputParameter<Object[]> {

	// used to create the default list of MSigDB gene sets
	static String latestVersion;
	/**
	 * Shared listing in newest-first order; it is null until a listing succeeds.
	 */
	static FTPFile[] msigDBFileNames;
	
	private MSigDBGeneSetSelectorPanel msigDBPanel;
	/**
	 * Replaced as a whole on each accepted browse or on a restore that contains files.
	 */
	private List<File> selectedFiles = new ArrayList<File>();
	private JTextArea selectedFilesTextArea;
	private JTextArea textEntryTextArea;
	
	
	
	public GeneSetMatrixParameterInput() {
		// Asks the Quaqua look-and-feel to show the tab titles at full length.
		putClientProperty("Quaqua.TabbedPane.shortenTabs", Boolean.FALSE);
		
		msigDBPanel = new MSigDBGeneSetSelectorPanel();
		addTab("MSigDB Website", msigDBPanel);
	
		JButton browseButton = new JButton("Browse\u2026");
		selectedFilesTextArea = new JTextArea(10, 20);
		UIUtil.setLabelProperties(selectedFilesTextArea);
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File[] files = FileChooserUtil.showMultiSelectOpenDialog(GeneSetMatrixParameterInput.this, 
						"Select Gene Set File(s)");
				// A cancelled dialog keeps the previous selection.
				if (files == null)
					return;
				selectedFiles.clear();
				for (File f : files) selectedFiles.add(f);
				selectedFilesTextArea.setText(ToStringUtil.toString(selectedFiles, "\n"));
			}			
		});
		
		CellConstraints cc = new CellConstraints();
		
		JPanel tmp = new JPanel(new FlowLayout(FlowLayout.LEADING));
		tmp.add(browseButton);
		JPanel p = new JPanel(new BorderLayout());
		p.add(tmp, BorderLayout.NORTH);
		JPanel localFilesPanel = new JPanel(new FormLayout("p:g", "p:g, 6px, p:g"));
		localFilesPanel.add(UIUtil.createNoBorderScrollPane(selectedFilesTextArea), cc.xy(1, 3));
		p.add(localFilesPanel);
		addTab("Local File(s)", p);
		
		JPanel textEntryPanel = new JPanel(new BorderLayout());
		textEntryPanel.add(new JLabel("Enter one feature per line:"), BorderLayout.NORTH);
		textEntryTextArea = new JTextArea(10, 60);
		textEntryPanel.add(UIUtil.createNoBorderScrollPane(textEntryTextArea));
		addTab("Text Entry", textEntryPanel);
	}

	
	public JComponent getJComponent() {
		return this;
	}


	public Object[] getParameterValue() {
		// Indices follow the order the tabs were added: 0 MSigDB, 1 local files, 2 text.
		int tabIndex = getSelectedIndex();
	
		if (tabIndex == 0 || tabIndex == 1) {
			Object[] selection = null;
			// MSigDB entries are FTPFile objects, local ones are File objects, and text is one
			// trimmed String; these match the three branches of getGeneSets.
			if (tabIndex == 0) {
				selection = msigDBPanel.getSelectedValues();
			}
			else {
				selection = new Object[selectedFiles.size()];
				for (int i=0; i < selection.length; i++)
					selection[i] = selectedFiles.get(i);
			}
			return selection;
		}
		else
			return new Object[] {textEntryTextArea.getText().trim()};
	}

	
	public Class<?> getValueClass() {
        return Object[].class;
	}

	
    public void init() {
    	msigDBPanel.init();
    }


	public void init(Object arg) {}


	public void setValueFromString(String s) {
		String[] tokens = s.split("\n");
		StringBuilder files = new StringBuilder();
		StringBuilder text = new StringBuilder();
		Set<String> geneSetUrls = new HashSet<String>();
		for (String token : tokens) {
			if (token.startsWith("ftp://"))
				geneSetUrls.add(token);
			else if (new File(token).exists()) {
				// The first file found clears the old selection, so a string with files replaces
				// it, while a string without files leaves it alone.
				if (files.length() > 0) files.append("\n");
				else selectedFiles.clear();
				selectedFiles.add(new File(token));
				files.append(IOUtil.getPath(new File(token)));
			}
			else {
				if (text.length() > 0) text.append("\n");
				text.append(token.replace(',', '\n'));
			}
		}

		// Each area or selection is overwritten only when the string supplied something for it.
		if (text.length() > 0)
			textEntryTextArea.setText(text.toString());

		if (files.length() > 0)
			selectedFilesTextArea.setText(files.toString());
		
		if (geneSetUrls.size() > 0)
			msigDBPanel.setSelectedByURL(geneSetUrls);		
	}

	
    public static File getCacheDir() {
    	// Also the parent of the chip annotations folder; created on demand.
    	File cacheDir = new File(Application.getGENEEDir(), "MSigDB");
    	if (!cacheDir.exists()) cacheDir.mkdirs();
    	return cacheDir;
    }
	
    
    public static GeneSet[] getGeneSets(Object[] selection) {
    	// Built in parallel with the selection; every slot holds a matrix or set that convert()
    	// later flattens.
    	Object[] array = new Object[selection.length];
    	for (int i=0; i < selection.length; i++) {
    		if (selection[i] instanceof FTPFile) {
	    		FTPFile ftpFile = (FTPFile)selection[i];
				File cacheDir = getCacheDir();
				File geneSetFile = null;
				// Looked up by file name in the cache; only a missing file is downloaded.
				if (new File(cacheDir, ftpFile.getName()).exists())
					geneSetFile = new File(cacheDir, ftpFile.getName());
				else {
					try {
						geneSetFile = new File(cacheDir, ftpFile.getName());
						FTPFileModel.mSigDBDownload(geneSetFile, ftpFile.getName());
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException("Unable to download " + ftpFile.getName() + ".");	
					}
				}
				
				try {
					array[i] = GeneSetIO.readGeneSetMatrix(geneSetFile);
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException("Unable to parse " + geneSetFile.getName() + ".");
				}
    		}
    		else if (selection[i] instanceof File) {
    			File file = (File)selection[i];
				// Any parse failure becomes a RuntimeException naming the file.
				try {
					if (file.getName().toLowerCase().endsWith(".gmt")) {
						array[i] = GeneSetIO.readGeneSetMatrix(file);
					}
					else
						array[i] = GeneSetIO.readGeneSetMatrix(file);
				} catch (Exception e) {
					throw new RuntimeException("Unable to parse " + file.getName() + ".");
				}
    		}
    		else {
    			// A text entry becomes one set, and one matrix holding it, both named "Text
    			// Entry".
    			DefaultGeneSet set = new DefaultGeneSet("Text Entry", getMembers((String)selection[i]));
    			array[i] = new DefaultGeneSetMatrix("Text Entry", Arrays.asList(new GeneSet[] {set}));
    		}
    	}

    	return convert(array);
    }
    
    
    static void createMSigDBFilenames() {
    	if (msigDBFileNames != null) return;

    	FTPFileModel model = null;

    	try {

    		model = FTPFileModel.createMSigDBInstance();

    		String[] names = model.getFileNames();
    		if (names != null) {
    			// Reversing the comparator puts the highest version first.
    			Arrays.sort(names, Collections.reverseOrder(new GeneSetsFromFTPSiteComparator()));
    		}

    		// newest file comes first; extract its "vX.Y" version tag
    		int endIndex;
    		// Scans backward from ".symbols.gmt" to the nearest 'v' in the newest name and keeps
    		// the text up to the suffix. For example, "c2.all.v2.5.symbols.gmt" gives "v2.5".
    		// Without the suffix the loop does not run and the whole name is kept.
    		latestVersion = names[0];
    		for (int i=endIndex = latestVersion.indexOf(".symbols.gmt"); i >= 0; i--) {
    			if (latestVersion.charAt(i) == 'v') {
    				latestVersion = latestVersion.substring(i, endIndex);
    				break;
    			}
    		}
    		
    		msigDBFileNames = new FTPFile[names.length];
    		for (int i=0, length = names.length; i < length; i++)
    			msigDBFileNames[i] = new FTPFile(model.getHost(), model.getDir(), names[i]);
    		
    	} catch (Throwable t) {
    		// Any failure is only printed, and msigDBFileNames stays null so that a later call
    		// retries.
    		t.printStackTrace();
    	} finally {
    		try {
    			if (model != null) model.quit();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (FTPException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    
	
    
    private static GeneSet[] convert(Object[] objs) {
    	// Flattens matrices into their sets; any other object type raises
    	// IllegalArgumentException.
    	List<GeneSet> gsets = new ArrayList<GeneSet>();
    	for (Object obj : objs) {
    		if (obj instanceof GeneSetMatrix)
    			gsets.addAll(((GeneSetMatrix)obj).getGeneSets());
    		else if (obj instanceof GeneSet)
    			gsets.add((GeneSet)obj);
    		else
    			throw new IllegalArgumentException("Unknown object: " + obj.getClass());
    	}
    	return gsets.toArray(new GeneSet[gsets.size()]);
    }
	
	
	private static Set<String> getMembers(String text) {
		Set<String> members = new HashSet<String>();
		// Splits on newlines, trims and skips blank lines. The set drops duplicates and order, so
		// " TP53\n\nTP53\nMYC" gives {TP53, MYC}.
		for (StringTokenizer st = new StringTokenizer(text, "\n");st.hasMoreTokens();) {
			String token = st.nextToken();
			if (token == null || ((token = token.trim()).equals(""))) continue;
			members.add(token);
		}

		return members;
	}
	
	
    public static class GeneSetsFromFTPSiteComparator implements Comparator<String> {
    	/**
    	 * Orders by the numeric version first, then by name ignoring case. For example,
    	 * "c1.v2.5.symbols.gmt" sorts before "c1.v3.0.symbols.gmt" because 2.5 < 3.0.
    	 */
    	public int compare(String s1, String s2) {
    		int result = Float.compare(getVersion(s1), getVersion(s2));
    		if (result == 0) result = s1.compareToIgnoreCase(s2);

    		return result;
    	}
    	private float getVersion(String s) {
    		// Returns 0 when the suffix is missing, because indexOf gives -1 and the loop does not
    		// run, or when no 'v' precedes the suffix.
    		int suffixIndex = s.indexOf(".symbols.gmt");
    		for (int i=suffixIndex; i >= 0; i--) {
    			if (s.charAt(i) == 'v')
    				return Float.parseFloat(s.substring(i + 1, suffixIndex));
    		}
    		return 0.0f;
    	}
    }
    
    /**
     * Appends a category label for the first of "c1." to "c5." found in the lower-cased base name.
     * Entries whose lower-cased name lacks latestVersion are drawn gray.
     */
    public static class GeneSetsFromFTPSiteRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
        			boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof FTPFile) {
                String name = ((FTPFile)value).getName();
                name = IOUtil.getBaseFileName(name);
                String slc = name.toLowerCase(); 
                if (slc.indexOf("c1.") != -1) 
                	name += " [Positional]";
                else if (slc.indexOf("c2.") != -1) 
                	name += " [Curated]";
                else if (slc.indexOf("c3.") != -1) 
                	name += " [Motif]";
                else if (slc.indexOf("c4.") != -1) 
                	name += " [Computational]";
                else if (slc.indexOf("c5.") != -1) 
                	name += " [Gene ontology]";
                
                if (slc.contains(latestVersion) == false)
                    setForeground(Color.GRAY);
                else
                    setForeground(Color.BLACK);
                
                setText(name);
            }
            return this;
        }
    }
}
