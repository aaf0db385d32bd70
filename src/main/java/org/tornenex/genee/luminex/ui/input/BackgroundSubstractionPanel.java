/*
 * Swing panel that collects how background is subtracted, laid out as one sentence-like row. The
 * row holds a checkbox to enable subtraction, a collapse method, a row-metadata field from the
 * dataset and a value to match in that field. A second row with trimmed-mean s and l fields shows
 * only while trimmed mean is the chosen method. The getters read the controls at call time and
 * keep no cached state.
 */
package org.tornenex.genee.luminex.ui.input;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tornenex.genee.gui.DatasetAutocomplete;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.math.stat.CollapseMethodOption;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataUtil;

public class BackgroundSubstractionPanel extends JPanel {

	public enum METHOD {
		MEAN, MEDIAN, TRIMMED_MEAN
	}

	private JCheckBox backgroundSubtractCheckBox;
	private JComboBox collapseMethodComboBox;
	private JTextField backgroundTextField;
	private static final String sParameter = "The number of smallest elements to trim away (s >= 0)";
	private static final String lParameter = "The number of largest elements to trim away (l >= 0)";
	private JTextField sTextField = new JTextField(6);
	private JTextField lTextField = new JTextField(6);
	private JComboBox compoundFieldNameComboBox;

	public BackgroundSubstractionPanel(Dataset dataset) {
		JPanel topPanel = new JPanel(new FormLayout(UIUtil.createStringForFormLayout("2dlu", "p", 7), "p"));
		CellConstraints cc = new CellConstraints();
		backgroundSubtractCheckBox = new JCheckBox("Subtract", true);
		collapseMethodComboBox = UIUtil.createComboBox(new CollapseMethodOption[] { CollapseMethodOption.MEAN, CollapseMethodOption.MEDIAN, CollapseMethodOption.TRIMMED_MEAN });
		collapseMethodComboBox.setSelectedItem(CollapseMethodOption.MEDIAN);
		backgroundTextField = new JTextField(12);
		// Preset match value that the user can replace; the autocomplete attached below suggests
		// values from the dataset.
		backgroundTextField.setText("PCR no DNA");
		// The choices are the dataset's row metadata names, with compound preselected while
		// ignoring case.
		compoundFieldNameComboBox = UIUtil.createComboBox(MetadataUtil.getNames(dataset.getRowMetadata()).toArray(new String[0]));
		UIUtil.setSelectedItemIgnoreCase(compoundFieldNameComboBox, "compound");

		topPanel.add(backgroundSubtractCheckBox, cc.xy(1, 1));
		topPanel.add(collapseMethodComboBox, cc.xy(3, 1));
		topPanel.add(new JLabel("of"), cc.xy(5, 1));
		topPanel.add(compoundFieldNameComboBox, cc.xy(7, 1));
		topPanel.add(new JLabel("="), cc.xy(9, 1));
		topPanel.add(backgroundTextField, cc.xy(11, 1));
		topPanel.add(new JLabel("on each plate"), cc.xy(13, 1));
		
		new DatasetAutocomplete(backgroundTextField, dataset, true);

		JPanel bottomPanel = new JPanel(new FormLayout("5dlu, pref, 2dlu, pref", "pref, pref"));
		bottomPanel.add(new JLabel(sParameter), cc.xy(2, 1));
		bottomPanel.add(sTextField, cc.xy(4, 1));
		bottomPanel.add(new JLabel(lParameter), cc.xy(2, 2));
		bottomPanel.add(lTextField, cc.xy(4, 2));
		// Starts hidden because median, not trimmed mean, is selected at construction.
		bottomPanel.setVisible(false);

		collapseMethodComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean showTM = collapseMethodComboBox.getSelectedItem() == CollapseMethodOption.TRIMMED_MEAN;
				bottomPanel.setVisible(showTM);
			}
		});

		// Any key press in the match field re-ticks Subtract, so editing the value turns
		// subtraction back on even after the user unchecked it.
		backgroundTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				backgroundSubtractCheckBox.setSelected(true);
			}
		});

		setLayout(new FormLayout("pref", "pref, pref"));
		add(topPanel, cc.xy(1, 1));
		add(bottomPanel, cc.xy(1, 2));
	}

	
	protected CollapseMethodOption getMethod() {
		return (CollapseMethodOption) collapseMethodComboBox.getSelectedItem();
	}

	public String getCompoundMetadataFieldName() {
		return (String) compoundFieldNameComboBox.getSelectedItem();
	}

	public boolean isSubtractBackground() {
		return backgroundSubtractCheckBox.isSelected();
	}
	
	/**
	 * Surrounding whitespace is dropped before the value is returned.
	 */
	public String getMatchValue() {
		return backgroundTextField.getText().trim();
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on blank or non-numeric text, and both fields
	 * start empty, so these work only once the user has entered numbers.
	 */
	public int getTrimmedMeanS() {
		return Integer.parseInt(sTextField.getText().trim());
	}

	public int getTrimmedMeanL() {
		return Integer.parseInt(lTextField.getText().trim());
	}
}
