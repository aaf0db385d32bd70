/*
 * Panel for choosing how replicate rows are collapsed and which row metadata fields define a
 * replicate. The method combo box shows the trimmed-mean s and l fields only when trimmed mean is
 * selected. A button opens a dialog built lazily by the inner DefineReplicates helper, whose
 * checkbox list edits rowMetaDataReplicateNames. That list is seeded at construction and read back
 * by getRowMetadataReplicateNames, so callers get the defaults if the dialog is never confirmed.
 */
package org.tornenex.genee.luminex.ui.input;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.math.stat.CollapseMethodOption;
import org.tornenex.genee.matrix.Dataset;

public class CollapseReplicatesPanel extends JPanel {

	private JComboBox comboBox;
	private static final String sParameter = "The number of smallest elements to trim away (s >= 0)";
	private static final String lParameter = "The number of largest elements to trim away (l >= 0)";
	private JTextField sTextField = new JTextField(6);
	private JTextField lTextField = new JTextField(6);
	private DefineReplicates defineReplicates;
	/**
	 * Shared between the outer panel and DefineReplicates: seeded in the helper's constructor,
	 * replaced on dialog OK and copied out by getRowMetadataReplicateNames.
	 */
	private List<String> rowMetaDataReplicateNames = new ArrayList<>();

	public CollapseReplicatesPanel(Dataset dataset) {
		JPanel topPanel = new JPanel(new FormLayout("pref, 2dlu, pref, 2dlu, pref", "pref"));
		CellConstraints cc = new CellConstraints();
	
		comboBox = UIUtil.createComboBox(new CollapseMethodOption[] { CollapseMethodOption.MEAN, CollapseMethodOption.MEDIAN, CollapseMethodOption.TRIMMED_MEAN });
		comboBox.setSelectedItem(CollapseMethodOption.MEDIAN);
		
		topPanel.add(new JLabel("Collapse replicates to single value by taking"), cc.xy(1, 1));
		topPanel.add(comboBox, cc.xy(3, 1));
		topPanel.add(new JLabel("of replicates"), cc.xy(5, 1));

		JPanel bottomPanel = new JPanel(new FormLayout("5dlu, pref, 2dlu, pref", "pref, pref"));
		bottomPanel.add(new JLabel(sParameter), cc.xy(2, 1));
		bottomPanel.add(sTextField, cc.xy(4, 1));
		bottomPanel.add(new JLabel(lParameter), cc.xy(2, 2));
		bottomPanel.add(lTextField, cc.xy(4, 2));
		// Hidden at first because median is preselected; the listener below toggles it.
		bottomPanel.setVisible(false);

		comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean showTM = comboBox.getSelectedItem() == CollapseMethodOption.TRIMMED_MEAN;
				bottomPanel.setVisible(showTM);
			}
		});
		
		setLayout(new FormLayout("pref", "pref, pref, pref"));
		add(topPanel, cc.xy(1, 1));
		add(bottomPanel, cc.xy(1, 2));
		
		// Built once here, so the metadata choices reflect the dataset as it was at construction.
		defineReplicates = new DefineReplicates(dataset);
		
        JButton defineReplicatesBtn = new JButton("Define Replicates\u2026");

        defineReplicatesBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                defineReplicates.show();
            }
        });
        
        JPanel p = new JPanel();
        p.add(defineReplicatesBtn);
        
		add(p, cc.xy(1, 3));

	}

	/**
	 * Holds the checkbox list and its dialog. list and scrollPane stay null when the dataset has
	 * no usable row metadata, and show checks for this.
	 */
	@SuppressWarnings("rawtypes")
	private class DefineReplicates {
        private CheckBoxList list;
        private JScrollPane scrollPane;
        private GENEEWindow replicateDialog;
        private DefaultListModel model = new DefaultListModel();

        public DefineReplicates(Dataset dataset) {
            Set<String> ignore = new HashSet<>();
            ignore.add("Description");
            ignore.add("plate row");
            ignore.add("plate column");
            for (int i = 0; i < dataset.getRowMetadata().getMetadataCount(); i++) {
                // skip any metadata to ignore
                if (ignore.contains(dataset.getRowMetadata().getColumnName(i))) {
                    continue;
                }

                // Every non-ignored name becomes a choice, but only names not starting with error
                // (ignoring case) are preselected as replicate keys. For example, columns
                // Description, compound and Error code give the choices compound and Error code,
                // with only compound preselected.
                model.addElement(dataset.getRowMetadata().getColumnName(i));
                if (!dataset.getRowMetadata().getColumnName(i).toLowerCase().startsWith("error")) {
                	rowMetaDataReplicateNames.add(dataset.getRowMetadata().getColumnName(i));
                }
            }

            // Also reached when every column is in the ignore set; returning here leaves list
            // null, so later button presses do nothing.
            if (model.getSize() == 0) {
            	UIUtil.showMessageDialog(UIUtil.getCurrentFrame(), "No metadata loaded");
                return;
            }

            list = new CheckBoxList(model);
            scrollPane = new JScrollPane(list);
        }

        public void show() {
            // no metadata, so there is no list to show
            if (list == null) {
                return;
            }
            // synch the selections from the list to the dialog
            list.getCheckBoxListSelectionModel().clearSelection();
            for (String s : rowMetaDataReplicateNames) {
                int index = model.indexOf(s);
                list.getCheckBoxListSelectionModel().addSelectionInterval(index, index);
            }

            // The dialog is created on the first show and reused after that.
            if (replicateDialog == null) {
                createReplicateDialog();
            }

            replicateDialog.setVisible(true);
        }

        private void createReplicateDialog() {
            replicateDialog = Application.createDialog(UIUtil.getWindowForComponent(list), "Define Replicates");

            JPanel northPanel = new JPanel(new BorderLayout());
            northPanel.add(new JLabel("Select metadata that defines a replicate"), BorderLayout.NORTH);

            // select all, select none
            JPanel buttonPanel = new JPanel(new FormLayout("p, 6px, p", "p"));
            JButton selectAllButton = new JButton("Select All");
            selectAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    list.selectAll();
                }
            });
            JButton selectNoneButton = new JButton("Select None");
            selectNoneButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    list.selectNone();
                }
            });

            buttonPanel.add(selectAllButton, CC.xy(1, 1));
            buttonPanel.add(selectNoneButton, CC.xy(3, 1));

            northPanel.add(buttonPanel);

            replicateDialog.getContentPane().add(northPanel, BorderLayout.NORTH);
            replicateDialog.getContentPane().add(scrollPane);
            // Only this OK action rewrites the replicate names, replacing them with the currently
            // checked values.
            replicateDialog.getContentPane().add(UIUtil.buildOKCancelBar(replicateDialog, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    replicateDialog.setVisible(false);
                    // copy the selected names to rowMetaDataReplicateNames
                    rowMetaDataReplicateNames.clear();
                    // defineReplicates is the outer panel's single helper instance, so this reads
                    // the same list the surrounding code uses.
                    Object vals[] = defineReplicates.list.getCheckBoxListSelectedValues();
                    for (int i = 0; i < vals.length; i++) {
                        String val = (String)vals[i];
                        rowMetaDataReplicateNames.add(val);
                    }
                }
            }), BorderLayout.SOUTH);

            replicateDialog.pack();
        }

    }

	/**
	 * Returns a new array on each call, so callers cannot change the stored list through it.
	 */
	public String[] getRowMetadataReplicateNames() {
		return rowMetaDataReplicateNames.toArray(new String[0]);
	}

	public CollapseMethodOption getCollapseMethod() {
		return (CollapseMethodOption) comboBox.getSelectedItem();
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for blank or non-numeric text, and both fields
	 * start empty, so these work only once numbers are entered for a trimmed mean.
	 */
	public int getTrimmedMeanS() {
		return Integer.parseInt(sTextField.getText().trim());
	}

	public int getTrimmedMeanL() {
		return Integer.parseInt(lTextField.getText().trim());
	}
}
