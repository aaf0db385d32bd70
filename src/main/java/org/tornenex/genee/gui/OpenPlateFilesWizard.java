/*
 * Runs a dialog wizard that asks how to lay out the heat map for a set of plate files. For the
 * well-contents layout it also asks which well mapping file and worksheet belong to each plate,
 * and which mapping headers become heat map rows and columns. The constructor only makes the
 * dialog; showGui adds the shared OK/Cancel bar and starts the first step, so it must be called
 * before any step runs. Each step places its own panel in the dialog's center and replaces
 * okActionListener, which the single OK button calls at click time. Other layouts finish after the
 * first step; well contents goes through MatchWellMappingFileToPlateFile and HeatMapLayout before
 * the dialog is disposed and the finished listener is called.
 */
package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.parameters.FileInputParameter;
import org.tornenex.genee.heatmap.OpenPlateFiles.PlateHeatMapDisplay;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.io.excel.HeaderContentHandler;
import org.tornenex.genee.io.matrix.dchip.AbstractSampleInfoFile;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.PlateUtil;

public class OpenPlateFilesWizard {

    /**
     * Follows the radio selection of the first step. It starts as PLATE_COLUMN because that button
     * is preselected, and it decides whether OK finishes or moves on to the mapping step.
     */
    private PlateHeatMapDisplay heatMapDisplay;	// result
    private String[] plateFiles;				// input
    /**
     * Starts empty so setEnabled can test its length before any file is chosen; it is replaced by
     * the file input's selection whenever that input fires.
     */
    private File [] wellMappingFiles = new File[0];			// result
    /**
     * Union of column headers from every chosen mapping file and worksheet, filled by the mapping
     * step's OK and offered to the layout step.
     */
    private Set<String> mappingFileHeaders = new HashSet<String>();	// result

    /**
     * Left and right lists of the layout step; they stay null unless the well-contents path
     * reaches its final OK.
     */
    private List<String> heatMapRows;			// result
    private List<String> heatMapColumns;		// result

    /**
     * One dialog is reused by every step; the OK/Cancel bar sits in its south area and each step
     * owns the center.
     */
    private GENEEWindow dialog;
    private JButton okButton;
    /**
     * Reassigned by each step's constructor; the OK button reads it at click time, so the newest
     * step decides what OK does.
     */
    private ActionListener okActionListener;


    private ActionListener finishedActionListener;

    /**
     * Relies on the mapping step that the first step's OK creates on the well-contents path.
     */
    public Map<String, AbstractSampleInfoFile> createFileToSampleInfo() {
        return matchWellMappingFileToPlateFile.createFileToSampleInfo();
    }

    public PlateHeatMapDisplay getDisplay() {
        return heatMapDisplay;
    }

    public List<String> getHeatMapColumns() {
        return heatMapColumns;
    }

    public PlateHeatMapDisplay getHeatMapDisplay() {
        return heatMapDisplay;
    }

    public List<String> getHeatMapRows() {
        return heatMapRows;
    }

    public String[] getPlateFiles() {
        return plateFiles;
    }

    /**
     * First step: radio buttons pick the layout, and a file input, active only for the
     * well-contents layout, picks the mapping files.
     */
    public class OrganizeHeatMapAndMappings {

        JRadioButton mapWells;
        JRadioButton byColumn;
        JRadioButton byRow;
        JRadioButton byPlate;
        FileInputParameter wellMappingFileInputPanel;
        JLabel wellMappingLabel;

        public OrganizeHeatMapAndMappings() {
            FormBuilder formBuilder = new FormBuilder();

            formBuilder.nextRow();
            formBuilder.addLabel("Organize heat map:");
            ButtonGroupHelper bg = new ButtonGroupHelper();
            byColumn = bg.createRadioButton("by plate, column by column", true);
            byRow = bg.createRadioButton("by plate, row by row");
            byPlate = bg.createRadioButton("in plate format");
            mapWells = bg.createRadioButton("by well contents");
            // Every radio change recomputes the layout, enables the file label and input only for
            // WELL_CONTENTS, and rechecks whether OK may be pressed.
            bg.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    OpenPlateFilesWizard.this.heatMapDisplay = getHeatMapDisplay();
                    wellMappingLabel.setEnabled(heatMapDisplay.equals(PlateHeatMapDisplay.WELL_CONTENTS));
                    UIUtil.setChildrenEnabledRecursively(wellMappingFileInputPanel, heatMapDisplay.equals(PlateHeatMapDisplay.WELL_CONTENTS));
                    setEnabled();
                }
            });
            heatMapDisplay = getHeatMapDisplay();
            formBuilder.add(mapWells);
            formBuilder.nextSmallRow();
            formBuilder.add(byColumn);
            formBuilder.nextSmallRow();
            formBuilder.add(byRow);
            formBuilder.nextSmallRow();
            formBuilder.add(byPlate);
            formBuilder.nextRow();
            wellMappingLabel = formBuilder.addLabel("Well Mapping File:");
            // Asks for a single file when there are no plate files and for several otherwise.
            wellMappingFileInputPanel = new FileInputParameter(null, plateFiles.length == 0 ? FileInputParameter.OPEN_FILE : FileInputParameter.OPEN_FILES);
            formBuilder.add(wellMappingFileInputPanel);
            // The label starts disabled because the preselected layout is by column, not by well
            // contents.
            wellMappingLabel.setEnabled(false);
            UIUtil.setChildrenEnabledRecursively(wellMappingFileInputPanel, heatMapDisplay.equals(PlateHeatMapDisplay.WELL_CONTENTS));
            wellMappingFileInputPanel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    wellMappingFiles = wellMappingFileInputPanel.getFiles();
                    setEnabled();
                }
            });

            // Well contents moves on to the mapping step in the same dialog; any other layout
            // needs no more input, so the dialog closes and the caller is told.
            okActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    if(heatMapDisplay.equals(PlateHeatMapDisplay.WELL_CONTENTS)) {
                        matchWellMappingFileToPlateFile = new MatchWellMappingFileToPlateFile();
                    } else {
                        dialog.dispose();
                        finishedActionListener.actionPerformed(arg0); 
                    }
                }
            };
            setEnabled();

            // The form goes into the center, which showGui left free after placing the button bar
            // at south.
            dialog.getContentPane().add(formBuilder.getPanel());
            dialog.pack();
            dialog.setVisible(true);        }

        /**
         * Maps the selected radio button to its layout; byPlate is the fallback when none of the
         * first three is selected.
         */
        public PlateHeatMapDisplay getHeatMapDisplay() {
            if(mapWells.isSelected()){
                return PlateHeatMapDisplay.WELL_CONTENTS;
            }else if(byColumn.isSelected()){
                return PlateHeatMapDisplay.PLATE_COLUMN;
            }else if(byRow.isSelected()){
                return PlateHeatMapDisplay.PLATE_ROW;
            }else{
                return PlateHeatMapDisplay.PLATE_LAYOUT;
            }
        }

        /**
         * OK is disabled only while well contents is chosen and no mapping file has been picked;
         * once files are picked, OK is enabled whatever the layout.
         */
        private void setEnabled() {
            if(wellMappingFiles.length > 0) {
                OpenPlateFilesWizard.this.okButton.setEnabled(true);
            } else if(heatMapDisplay.equals(PlateHeatMapDisplay.WELL_CONTENTS)) {
                OpenPlateFilesWizard.this.okButton.setEnabled(false);
            } else {
                OpenPlateFilesWizard.this.okButton.setEnabled(true);
            }
        }
    }

    /**
     * Final step: the mapping headers start in the middle list; whatever ends up in the left list
     * becomes heat map rows, and whatever ends up in the right list becomes heat map columns.
     */
    private class HeatMapLayout {

        private ThreeListsComponent labeledThreeListsPanel;
        public HeatMapLayout() {

            labeledThreeListsPanel = new ThreeListsComponent("Heat map rows", "", "Heat map columns", false);
            labeledThreeListsPanel.setLeftListName("heat map rows");
            labeledThreeListsPanel.setRightListName("heat map columns");

            okActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    heatMapRows = labeledThreeListsPanel.getLeftItems();
                    heatMapColumns = labeledThreeListsPanel.getRightItems();
                    dialog.dispose();
                    finishedActionListener.actionPerformed(arg0);
                }
            };

            labeledThreeListsPanel.setItems(new ArrayList<String>(), new ArrayList<String>(mappingFileHeaders), new ArrayList<String>());
            // Takes the mapping step's panel out of the center before adding this one; the lookup
            // needs the content pane to use BorderLayout.
            dialog.getContentPane().remove(((BorderLayout) dialog.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER));
            dialog.getContentPane().add(labeledThreeListsPanel.getComponent());
            dialog.pack();
        }

    }
    
    private MatchWellMappingFileToPlateFile matchWellMappingFileToPlateFile;

    /**
     * Second step: one row per plate file, with a combo box of the chosen mapping files and one of
     * that file's worksheets; index i of both arrays belongs to plateFiles[i].
     */
    private class MatchWellMappingFileToPlateFile {
        private JComboBox [] mappingFileComboBox;
        private JComboBox [] worksheetComboBox;
        private JPanel panel;

        public MatchWellMappingFileToPlateFile() {
            panel = new JPanel();
            // Plate name, mapping file and worksheet go in columns 1, 3 and 5, with 8px gaps in
            // columns 2 and 4.
            panel.setLayout(new FormLayout("p, 8px, p, 8px, p", UIUtil.createRowStringForFormLayout(plateFiles.length + 1)));
            // OK gathers the header union and shows the layout step in the same dialog.
            okActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    mappingFileHeaders = getMappingFileHeaders();
                    new HeatMapLayout();
                }
            };
            // The rows are built before the panel is swapped in, so pack sizes the dialog to them.
            rebuild();
            // The previous step's form leaves the center of the dialog to this one.
            dialog.getContentPane().remove(((BorderLayout) dialog.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER));
            dialog.getContentPane().add(panel);
            dialog.pack();
        }

        /**
         * Loads plate and well sample info for each plate's chosen file and worksheet, keyed by
         * plate file path. A pair used by several plates is read once through a cache keyed by the
         * file's string plus the sheet name; for example, file a.xlsx with sheet Plates gives the
         * key a.xlsxPlates.
         */
        public Map<String, AbstractSampleInfoFile> createFileToSampleInfo() {
            Map<String, AbstractSampleInfoFile> map = new HashMap<String, AbstractSampleInfoFile>();
            Map<String, AbstractSampleInfoFile> cache = new HashMap<String, AbstractSampleInfoFile>();
            // Before the mapping step has built its boxes there is nothing to map, so an empty map
            // is returned.
            if(mappingFileComboBox == null) {
                return map;
            }
            for(int i = 0; i < mappingFileComboBox.length; i++) {
                File mappingFile = (File)mappingFileComboBox[i].getSelectedItem();
                String wk = (String)worksheetComboBox[i].getSelectedItem();
                AbstractSampleInfoFile sampleInfo = cache.get(mappingFile + wk);
                
                if(sampleInfo == null) {
                    try {
                        sampleInfo = PlateUtil.createPlateAndWellSampleInfoFile(new NullProgressNotifier(), IOUtil.getPath(mappingFile), wk);
                        cache.put(mappingFile + wk, sampleInfo);
                    } catch(IOException ex) {
                        ex.printStackTrace();
                    }
                }
                map.put(plateFiles[i], sampleInfo);
            }
            return map;
        }

        /**
         * Uses the same cache key as createFileToSampleInfo, but reads only the column names from
         * HeaderContentHandler and merges them into one set, so a header shared by several files
         * appears once.
         */
        private Set<String> getMappingFileHeaders() {
            Set<String> fields = new HashSet<String>();
            Map<String, String []> cache = new HashMap<String, String []>();

            for(int i = 0; i < mappingFileComboBox.length; i++) {
                File mappingFile = (File)mappingFileComboBox[i].getSelectedItem();
                String wk = (String)worksheetComboBox[i].getSelectedItem();
                String [] names = cache.get(mappingFile + wk);
                
                if(names == null) {
                    try {
                        names = ((HeaderContentHandler)new ExcelReader(IOUtil.getPath(mappingFile), wk, new HeaderContentHandler()).getContentHandler()).getColumnNames();
                        cache.put(mappingFile + wk, names);
                    } catch(IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // an unreadable mapping file contributes no headers
                if(names != null) {
                    fields.addAll(Arrays.asList(names));
                }
            }
            return fields;
        }


        /**
         * Clears and refills the panel: bold headings go in row 1, then plate i goes in row 3 +
         * 2i, so the third plate (i = 2) lands in row 7.
         */
        private void rebuild() {
            panel.removeAll();
            CellConstraints cc = new CellConstraints();

            JLabel l = new JLabel("Plate File");
            l.setFont(l.getFont().deriveFont(Font.BOLD));
            panel.add(l, cc.xy(1, 1));
            l = new JLabel("Well Mapping File");
            l.setFont(l.getFont().deriveFont(Font.BOLD));
            panel.add(l, cc.xy(3, 1));
            l = new JLabel("Worksheet");
            l.setFont(l.getFont().deriveFont(Font.BOLD));
            panel.add(l, cc.xy(5, 1));
            mappingFileComboBox = new JComboBox[plateFiles.length];
            worksheetComboBox = new JComboBox[plateFiles.length];
            int i = 0;
            int row = 3;

            // Sheet names are read once per mapping file here rather than once per row, and are
            // shared by the listeners below.
            Map<File, String []> fileToWorksheets = new HashMap<File, String []>();
            for(File mappingFile : wellMappingFiles) {
                    String [] sheetNames = ExcelReader.getSheetNames(IOUtil.getPath(mappingFile));
                    fileToWorksheets.put(mappingFile, sheetNames);
            }
            while(i < plateFiles.length) {
                panel.add(new JLabel(new File(plateFiles[i]).getName()), cc.xy(1, row));
                mappingFileComboBox[i] = UIUtil.createComboBox(wellMappingFiles);
                final int index = i;
                worksheetComboBox[i] = UIUtil.createComboBox();
                panel.add(mappingFileComboBox[i], cc.xy(3, row));
                panel.add(worksheetComboBox[i], cc.xy(5, row));
                // On each mapping file choice the worksheet box is refilled from the cached names,
                // and it is enabled only when the file has more than one sheet.
                mappingFileComboBox[i].addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        worksheetComboBox[index].removeAllItems();
                        File selection = (File)mappingFileComboBox[index].getSelectedItem();
                        String [] sheets = fileToWorksheets.get(selection);
                        worksheetComboBox[index].setEnabled(sheets.length > 1);
                        for(String sheet : sheets) {
                            worksheetComboBox[index].addItem(sheet);
                        }
                    }
                });
                // Selecting index 0 after the listener is added fires it, which fills the
                // worksheet box for the first mapping file; rows stay empty when no mapping files
                // were chosen.
                if(mappingFileComboBox[i].getItemCount() > 0) {
                    mappingFileComboBox[i].setSelectedIndex(0);
                }
                i++;
                row+=2;
            }
            panel.revalidate();
            panel.repaint();
        }
    }

    /**
     * Only stores the plate files and makes the dialog; the title says File for exactly one plate
     * file and Files otherwise, so title Plate with one file gives Import Plate File.
     */
    public OpenPlateFilesWizard(String title, String[] plateFiles) {
        this.plateFiles = plateFiles;
        this.dialog = Application.createDialog("Import " + title + (plateFiles.length == 1 ? " File" : " Files"));
    }

    /**
     * Must run before any step, because the steps use okButton and finishedActionListener, which
     * are set here.
     */
    public void showGui(ActionListener finishedActionListener) {
        this.finishedActionListener = finishedActionListener;

        okButton = new JButton("OK");
        // Forwards to whichever okActionListener the current step installed.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okActionListener.actionPerformed(e);
            }
        });

        JButton cancelButton = new JButton("Cancel");
        // Cancel closes the dialog without calling the finished listener.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        dialog.getContentPane().add(UIUtil.buildOKCancelBar(okButton, cancelButton), "South");
        // Pressing Enter in the dialog presses OK, and so runs the current step's action.
        dialog.getRootPane().setDefaultButton(okButton);

        new OrganizeHeatMapAndMappings();
    }
}
