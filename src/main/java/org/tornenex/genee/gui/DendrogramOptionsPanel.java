/*
 * Swing panel that lets the user set how one dendrogram of a heat map, its rows or its columns,
 * draws pie charts and colors its nodes. Node scores come either from scores stored on the
 * dendrogram panel or from p-values computed against metadata categories by a NodeScoreCalculator,
 * and the dynamic-score checkbox switches between the two. Text fields and checkboxes write the
 * threshold fields and call updateNodeColorPValues and updatePieChartPValues, which push results
 * into the dendrogram panel and repaint it. updateEnabled and updateScoreChoices keep the enabled
 * state and the choice lists in step with the current mode. A nested dialog picks which elements
 * feed the pie chart.
 */
package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.swing.CheckBoxList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.clustering.hierarchical.AbstractDendrogramPanel;
import org.tornenex.genee.clustering.hierarchical.Node;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.QuickListFilter;
import org.tornenex.genee.heatmap.menu.DefaultNodeColorScheme;
import org.tornenex.genee.heatmap.menu.NodeScoreCalculator;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.Vector;

public class DendrogramOptionsPanel extends JPanel {
	private JPanel nodeColorPanel;
	private ActionListener nodeRadiusListener;
	private TimerTextField nodeHeightTextField;
	private TimerTextField minPValueTextField;
	private TimerTextField minCategoryMembersTextField;
	private TimerTextField minSetSize;
	private FormBuilder scoreDynamicallyForm;
	private HeatMapPanel heatMapPanel;
	/**
	 * True selects the row dendrogram, row metadata and row dendrogram tree throughout; false
	 * selects the column counterparts.
	 */
	private boolean row;
	/**
	 * Thresholds passed to the NodeScoreCalculator on every p-value computation; the text fields
	 * below overwrite them, with fallback values when the text does not parse.
	 */
	private int minClusterMembers = 5;
	private int minClusterMembersForCategory = 2;
	private float minPValue = 0.05f;
	private float maxNodeCorrelation = 1.0f;
	private JPanel scoreColorPanel;
	private JComboBox colorByComboBox, colorSelectorComboBox;
	private JLabel colorByLabel;
	private PieChartElementsSelector pieChartElementsSelector;
	private AbstractDendrogramPanel dendrogramPanel;
	private JCheckBox drawNodePieChartCheckBox, colorDendrogramCheckBox;
	private JCheckBox scoreDynamicallyCheckBox;
	private FormBuilder pieChartFormBuilder;

	public DendrogramOptionsPanel(HeatMapPanel heatMapPanel, boolean row) {
		this.heatMapPanel = heatMapPanel;
		this.row = row;
		this.dendrogramPanel = row ? heatMapPanel.getRowDendrogramPanel() : heatMapPanel.getColumnDendrogramPanel();
		FormBuilder formBuilder = new FormBuilder(this);
		formBuilder.nextRow();
		// Starts checked only when the dendrogram panel already uses the dynamic score source, so
		// the panel opens showing the current mode.
		scoreDynamicallyCheckBox = new JCheckBox("Compute p-value using hypergeometric test", dendrogramPanel.getNodeScoreSource().equals(AbstractDendrogramPanel.NodeScoreSource.NODE_SCORE_SOURCE_DYNAMIC));
		scoreDynamicallyCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The sub-form is enabled before the score source changes and before updateEnabled
				// runs, because updateEnabled rebuilds the choice lists from whichever source the
				// checkbox now selects.
				scoreDynamicallyForm.getPanel().setEnabled(scoreDynamicallyCheckBox.isSelected());
				UIUtil.setChildrenEnabledRecursively(scoreDynamicallyForm.getPanel(), scoreDynamicallyCheckBox.isSelected());
				dendrogramPanel.setNodeScoreSource(scoreDynamicallyCheckBox.isSelected() ? AbstractDendrogramPanel.NodeScoreSource.NODE_SCORE_SOURCE_DYNAMIC : AbstractDendrogramPanel.NodeScoreSource.NODE_SCORE_SOURCE_STATIC);
				updateEnabled();
				updateColorSchemeEnabled();
			}
		});
		formBuilder.addSpanned(scoreDynamicallyCheckBox);

		scoreDynamicallyForm = new FormBuilder();
		scoreDynamicallyForm.nextRow();
		scoreDynamicallyForm.addLabel("Minimum number of total members in set:");
		minSetSize = new TimerTextField("5") {
			public void update() {
				try {
					// Unparseable text stores -1 rather than keeping the old value, and node
					// colors and pie chart scores are then recomputed with that threshold.
					minClusterMembers = ParserHelper.parseInt(getText().trim());
				} catch (NumberFormatException nfe) {
					minClusterMembers = -1;
				}
				updateNodeColorPValues();
				updatePieChartPValues();
				dendrogramPanel.repaintImage();
			}
		};
		scoreDynamicallyForm.add(minSetSize);
		scoreDynamicallyForm.nextRow();
		scoreDynamicallyForm.addLabel("Minimum number of members in set:");
		minCategoryMembersTextField = new TimerTextField("3") {
			public void update() {
				try {
					minClusterMembersForCategory = ParserHelper.parseInt(getText().trim());
				} catch (NumberFormatException nfe) {
					minClusterMembersForCategory = -1;
				}
				updateNodeColorPValues();
				updatePieChartPValues();
				dendrogramPanel.repaintImage();
			}
		};
		scoreDynamicallyForm.add(minCategoryMembersTextField);
		scoreDynamicallyForm.nextRow();
		scoreDynamicallyForm.addLabel("p-value to stop testing dendrogram branch:");
		minPValueTextField = new TimerTextField("0.05") {
			public void update() {
				try {
					// On a parse failure the stop p-value becomes 0, not the previous value.
					minPValue = ParserHelper.parseFloat(getText().trim());
				} catch (NumberFormatException nfe) {
					minPValue = 0;
				}
				updateNodeColorPValues();
				updatePieChartPValues();
				dendrogramPanel.repaintImage();
			}
		};
		scoreDynamicallyForm.add(minPValueTextField);
		scoreDynamicallyForm.nextRow();
		scoreDynamicallyForm.addLabel("Node height to stop testing dendrogram:");
		nodeHeightTextField = new TimerTextField("") {	// default is 1
			public void update() {
				try {
					// Empty or unparseable text falls back to a node height of 1.0.
					maxNodeCorrelation = ParserHelper.parseFloat(getText().trim());
				} catch (NumberFormatException nfe) {
					maxNodeCorrelation = 1.0f;
				}
				updateNodeColorPValues();
				updatePieChartPValues();
				dendrogramPanel.repaintImage();
			}
		};
		scoreDynamicallyForm.add(nodeHeightTextField);
		scoreDynamicallyForm.setIndentedBorder();
		formBuilder.nextRow().addSpanned(scoreDynamicallyForm.getPanel());

		// A null dendrogram panel yields unchecked boxes here.
		drawNodePieChartCheckBox = new JCheckBox("Draw pie chart at node", dendrogramPanel != null ? dendrogramPanel.isDrawPieChart() : false);
		colorDendrogramCheckBox = new JCheckBox("Color dendrogram", dendrogramPanel != null ? dendrogramPanel.isColorNodes() : false);
		colorByComboBox = UIUtil.createComboBox();
		colorByComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateNodeColorPValues();
			}
		});
		colorSelectorComboBox = UIUtil.createComboBox();
		final EditColorButton editColorButton = new EditColorButton(Color.DARK_GRAY);

		editColorButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Colors are stored per mode and per element name, so the same name can carry
				// different colors in static and dynamic mode.
				dendrogramPanel.setPieChartColor(scoreDynamicallyCheckBox.isSelected(), String.valueOf(colorSelectorComboBox.getSelectedItem()), editColorButton.getColor());
				dendrogramPanel.repaintImage();
			}
		});
		colorSelectorComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = String.valueOf(colorSelectorComboBox.getSelectedItem());
				// A name with no stored color shows as black on the button.
				final Color color = dendrogramPanel.getPieChartColor(scoreDynamicallyCheckBox.isSelected(), name);
				editColorButton.setColor(color != null ? color : Color.BLACK);
				dendrogramPanel.repaintImage();
			}
		});
		scoreColorPanel = new JPanel(new FormLayout(UIUtil.createColumnStringForFormLayout(2), "p"));
		CellConstraints cc = new CellConstraints();
		scoreColorPanel.add(colorSelectorComboBox, cc.xy(1, 1));
		scoreColorPanel.add(editColorButton, cc.xy(3, 1));
		// Selecting the first entry fires the listener above, which loads that element's stored
		// color into the edit button.
		if (colorSelectorComboBox.getItemCount() > 0) {
			colorSelectorComboBox.setSelectedIndex(0);
		}

		formBuilder.nextRow();
		formBuilder.addSpanned(drawNodePieChartCheckBox);
		formBuilder.nextRow();

		// --- pie chart panel ---------------------------------------------------------------
		pieChartFormBuilder = new FormBuilder();
		pieChartFormBuilder.setIndentedBorder().nextRow();

		final JCheckBox negLog2CheckBox = new JCheckBox("Negative log 2", true);
		negLog2CheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only updates the flag; no repaint is requested here.
				dendrogramPanel.setNegativeLog2(negLog2CheckBox.isSelected());
			}
		});
		pieChartFormBuilder.addSpanned(negLog2CheckBox);

		pieChartFormBuilder.nextRow();
		pieChartFormBuilder.addLabel("Elements:");
		JButton editElementsButton = new JButton("Edit…");
		// Built before updateEnabled runs in this constructor, since updateScoreChoices fills its
		// list.
		pieChartElementsSelector = new PieChartElementsSelector();
		editElementsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pieChartElementsSelector.show();
			}
		});
		pieChartFormBuilder.add(editElementsButton);
		pieChartFormBuilder.nextRow();
		pieChartFormBuilder.addLabel("Color:");
		pieChartFormBuilder.add(scoreColorPanel);

		pieChartFormBuilder.nextRow();
		pieChartFormBuilder.addLabel("Minimum diameter:");
		TimerTextField minNodeRadiusTextField = new TimerTextField("6") {
			public void update() {
				String text = getText();
				// Null, empty or unparseable text is skipped; the previous diameter then stays in place.
				if (text == null || "".equals(text)) {
					return;
				}

				try {
					// For example "8" sets the minimum diameter to 8 and repaints; text such as
					// "8x" throws and the previous diameter stays.
					float minNodeSize = ParserHelper.parseFloat(text.trim());
					dendrogramPanel.setMinDiameter(minNodeSize);
					dendrogramPanel.repaintImage();
				} catch (NumberFormatException nfe) {
				}
			}
		};
		pieChartFormBuilder.add(minNodeRadiusTextField);

		pieChartFormBuilder.nextRow();
		pieChartFormBuilder.addLabel("Maximum diameter:");
		TimerTextField maxNodeRadiusTextField = new TimerTextField("20") {
			public void update() {
				String text = getText();
				if (text == null || "".equals(text)) {
					return;
				}

				try {
					float maxNodeSize = ParserHelper.parseFloat(text.trim());
					dendrogramPanel.setMaxDiameter(maxNodeSize);
					dendrogramPanel.repaintImage();
				} catch (NumberFormatException nfe) {
				}

			}
		};
		pieChartFormBuilder.add(maxNodeRadiusTextField);

		formBuilder.addSpanned(pieChartFormBuilder.getPanel());
		//  pie chart panel ====================================================================
		formBuilder.nextRow();
		formBuilder.addSpanned(colorDendrogramCheckBox);
		formBuilder.nextSmallRow();

		// ---- color by panel ----------------------------------------------------------------

		FormBuilder colorByFormBuilder = new FormBuilder();
		colorByLabel = colorByFormBuilder.nextRow().setIndentedBorder().addLabel("By:");
		colorByFormBuilder.add(colorByComboBox);
		formBuilder.addSpanned(colorByFormBuilder.getPanel());
		formBuilder.nextRow();

		// --- end color by panel ===============================================================

		// choose nodeColor color and comparison score
		final EditColorButton nodeColorButton = new EditColorButton(Color.BLUE);
		nodeColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((DefaultNodeColorScheme) dendrogramPanel.getNodeColorScheme()).setColor(nodeColorButton.getColor());
				dendrogramPanel.repaintImage();
			}
		});
		final JComboBox nodeScoreComparisonComboBox = UIUtil.createComboBox(new Object[]{">", "<", ">=", "<="});
		// Index 3 selects "<=". The index itself, not the symbol, is passed to setComparison, so
		// reordering this array changes the meaning of stored comparisons.
		nodeScoreComparisonComboBox.setSelectedIndex(3);
		nodeScoreComparisonComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((DefaultNodeColorScheme) dendrogramPanel.getNodeColorScheme()).setComparison(nodeScoreComparisonComboBox.getSelectedIndex());
				dendrogramPanel.repaintImage();
			}
		});
		TimerTextField nodeScoreTextField = new TimerTextField("0.05") {
			public void update() {
				try {
					((DefaultNodeColorScheme) dendrogramPanel.getNodeColorScheme()).setScore(ParserHelper.parseFloat(getText().trim()));
					dendrogramPanel.repaintImage();
				} catch (Exception ee) {
				}
			}
		};
		nodeColorPanel = new JPanel(new FormLayout(UIUtil.createColumnStringForFormLayout(5), "p"));
		nodeColorPanel.add(new JLabel("Color"), cc.xy(1, 1));
		nodeColorPanel.add(nodeColorButton, cc.xy(3, 1));
		nodeColorPanel.add(new JLabel("if significance"), cc.xy(5, 1));
		nodeColorPanel.add(nodeScoreComparisonComboBox, cc.xy(7, 1));
		nodeColorPanel.add(nodeScoreTextField, cc.xy(9, 1));

		nodeColorPanel.setBorder(FormBuilder.createIndentedBorder(1));
		formBuilder.addSpanned(nodeColorPanel);
		// Only a click on the pie chart checkbox updates the dendrogram's pie chart flag; every
		// call refreshes the enabled state.
		nodeRadiusListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == drawNodePieChartCheckBox) {
					dendrogramPanel.setDrawPieChart(drawNodePieChartCheckBox.isSelected());
				}
				updateEnabled();
			}
		};

		colorDendrogramCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateNodeColorPValues();
				updateColorSchemeEnabled();
				dendrogramPanel.repaintImage();
			}
		});
		drawNodePieChartCheckBox.addActionListener(nodeRadiusListener);
		setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
		// Runs once here so the initial enabled state matches the initial checkbox values.
		updateEnabled();
		updateColorSchemeEnabled();
	}


	/**
	 * Acts only while "Color dendrogram" is checked and enabled. In dynamic mode it computes
	 * p-values for the single metadata category chosen in colorByComboBox and keeps the first
	 * score of each node; in static mode it hands the stored scores and the chosen index to the
	 * color scheme.
	 */
	private void updateNodeColorPValues() {
		if (colorDendrogramCheckBox.isSelected() && colorDendrogramCheckBox.isEnabled()) {
			int index = colorByComboBox.getSelectedIndex();
			if (scoreDynamicallyCheckBox.isSelected()) {
				// With no selection (-1) nothing is computed, but the dendrogram is still
				// repainted.
				if (index != -1) {


					// The combo box lists metadata in index order in dynamic mode, so the selected
					// index addresses the same metadata vector here.
					MetadataModel metadata = row ? heatMapPanel.getProject().getOriginalDataset().getRowMetadata() : heatMapPanel.getProject().getOriginalDataset().getColumnMetadata();
					Vector[] categoryGroups = new Vector[1];
					categoryGroups[0] = metadata.get(index);
					final Map<String, Float> nodeIdToScore = new HashMap<String, Float>();
					final NodeScoreCalculator.NodeScoreSetter nodeScoreSetter = new NodeScoreCalculator.NodeScoreSetter() {
						@Override
						public void setScore(Node node, float[] scores) {
							// Only the first entry of scores is kept, since exactly one category
							// group is passed.
							nodeIdToScore.put(node.getId(), scores[0]);
						}
					};
					getPValuesForCategories(categoryGroups, nodeScoreSetter);
					dendrogramPanel.getNodeColorScheme().update(nodeIdToScore);
				}
			} else {
				dendrogramPanel.getNodeColorScheme().update(dendrogramPanel.getNodeIdToScore(scoreDynamicallyCheckBox.isSelected()), index);
			}
			dendrogramPanel.repaintImage();

			return;
		}

	}

	/**
	 * Keeps the dendrogram's color-nodes flag and the color controls in step with the "Color
	 * dendrogram" checkbox.
	 */
	private void updateColorSchemeEnabled() {
		nodeColorPanel.setEnabled(colorDendrogramCheckBox.isSelected());
		dendrogramPanel.setColorNodes(colorDendrogramCheckBox.isSelected());
		colorByComboBox.setEnabled(nodeColorPanel.isEnabled());
		colorByLabel.setEnabled(nodeColorPanel.isEnabled());
	}


	/**
	 * Enables the whole panel when stored score names exist or dynamic mode is on, then narrows
	 * it: the pie chart controls follow the pie chart checkbox and the color-by box follows the
	 * color checkbox. The broad call must come first, or it would undo the narrower ones.
	 */
	private void updateEnabled() {
		UIUtil.setChildrenEnabledRecursively(this, dendrogramPanel.getNodeScoreNames(scoreDynamicallyCheckBox.isSelected()) != null || scoreDynamicallyCheckBox.isSelected());
		boolean enabledRadius = drawNodePieChartCheckBox.isSelected();
		updateScoreChoices();
		UIUtil.setChildrenEnabledRecursively(pieChartFormBuilder.getPanel(), enabledRadius);
		UIUtil.setChildrenEnabledRecursively(scoreColorPanel, enabledRadius);

		// Re-enabled after the broad call so the user can always switch modes, even when the rest
		// of the panel is disabled.
		scoreDynamicallyCheckBox.setEnabled(true);

		colorByComboBox.setEnabled(colorDendrogramCheckBox.isSelected());
		dendrogramPanel.repaintImage();
	}

	/**
	 * Turns the checked entries of the element selector into pie chart data. In dynamic mode the
	 * checked indices address metadata vectors, which holds because updateScoreChoices lists
	 * metadata in index order in that mode; in static mode the indices go straight to the
	 * dendrogram as pie chart columns.
	 */
	private void updatePieChartPValues() {

		int[] selected = pieChartElementsSelector.checkBoxList.getCheckBoxListSelectedIndices();
		if (scoreDynamicallyCheckBox.isSelected()) {
			// No checked entries clears both the dynamic scores and the dynamic names, so no stale
			// pie slices remain.
			if (selected == null || selected.length == 0) {
				dendrogramPanel.setNodeIdToScores(true, null);
				dendrogramPanel.setNodeScoreNames(true, null);
				return;
			}
			String[] names = new String[selected.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = String.valueOf(pieChartElementsSelector.listModel.getElementAt(selected[i]));
			}


			MetadataModel metadata = row ? heatMapPanel.getProject().getOriginalDataset().getRowMetadata() : heatMapPanel.getProject().getOriginalDataset().getColumnMetadata();
			// For example, checked indices {0, 2} give names for list entries 0 and 2 and category
			// groups metadata.get(0) and metadata.get(2); each node then maps to the float[] the
			// calculator reports for those groups.
			Vector[] categoryGroups = new Vector[selected.length];
			for (int i = 0; i < selected.length; i++) {
				categoryGroups[i] = metadata.get(selected[i]);
			}
			final Map<String, float[]> nodeIdToScores = new HashMap<String, float[]>();
			final NodeScoreCalculator.NodeScoreSetter nodeScoreSetter = new NodeScoreCalculator.NodeScoreSetter() {
				@Override
				public void setScore(Node node, float[] scores) {
					nodeIdToScores.put(node.getId(), scores);
				}
			};
			getPValuesForCategories(categoryGroups, nodeScoreSetter);
			dendrogramPanel.setNodeIdToScores(true, nodeIdToScores);
			dendrogramPanel.setNodeScoreNames(true, names);
		} else {
			dendrogramPanel.setPieChartColumnIndices(scoreDynamicallyCheckBox.isSelected(), selected);
		}
	}

	/**
	 * Builds a fresh calculator from the current thresholds on every call, so threshold edits take
	 * effect on the next recomputation. Results arrive through the setter, one call per scored
	 * node, not as a return value.
	 */
	private void getPValuesForCategories(Vector[] categoryGroups, NodeScoreCalculator.NodeScoreSetter nodeScoreSetter) {
		NodeScoreCalculator calculator = new NodeScoreCalculator(minClusterMembers, minClusterMembersForCategory, minPValue, maxNodeCorrelation);
		Dataset dataset = heatMapPanel.getProject().getOriginalDataset();
		// The column case works on a transposed view of the original dataset together with the
		// column dendrogram; the row case uses the dataset as is with the row dendrogram.
		if (!row) {
			dataset = DatasetUtil.transposeView(dataset);
		}
		calculator.setNodePValues(row ? heatMapPanel.getProject().getRowDendrogram() : heatMapPanel.getProject().getColumnDendrogram(), dataset, categoryGroups, nodeScoreSetter);
	}

	/**
	 * Rebuilds one shared list of choices, metadata vectors in dynamic mode and stored score names
	 * otherwise, and loads it into both combo boxes and the element selector, so an index means
	 * the same entry in all three.
	 */
	private void updateScoreChoices() {
		java.util.List<Object> elements = new ArrayList<Object>();
		if (scoreDynamicallyCheckBox.isSelected()) {
			MetadataModel metadata = row ? heatMapPanel.getProject().getOriginalDataset().getRowMetadata() : heatMapPanel.getProject().getOriginalDataset().getColumnMetadata();
			for (int i = 0, size = metadata.getMetadataCount(); i < size; i++) {
				elements.add(metadata.get(i));
			}
		} else {
			String[] names = dendrogramPanel.getNodeScoreNames(scoreDynamicallyCheckBox.isSelected());
			// With no stored names the list stays empty and all three widgets are cleared.
			if (names != null) {
				for (String name : names) {
					elements.add(name);
				}
			}
		}

		UIUtil.setElements(colorByComboBox, elements);
		UIUtil.setElements(colorSelectorComboBox, elements);
		pieChartElementsSelector.setElements(elements);
	}

	/**
	 * Completion candidates for the selector's filter field; setElements replaces the list, and
	 * getMatches reads it.
	 */
	public List<String> completionList = Collections.emptyList();

	/**
	 * Dialog with a filterable checkbox list of the current choices. Its OK action recomputes pie
	 * chart scores, so checked entries take effect only on OK.
	 */
	private class PieChartElementsSelector {
		private CheckBoxList checkBoxList;


		private FilterableListModel listModel;
		private GENEEWindow window;

		private ListDataIntelliHints<String> textFieldHints;

		public PieChartElementsSelector() {
			window = Application.createDialog(DendrogramOptionsPanel.this, "Choose Elements");
			listModel = new FilterableListModel();

			JPanel quickSearchPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

			QuickListFilter filterField;
			checkBoxList = new CheckBoxList(listModel);
			filterField = new QuickListFilter(checkBoxList.getCheckBoxListSelectionModel(), listModel) {

				@Override
				protected String getSavedSearchKey() {
					return null;
				}
			};
			quickSearchPanel.add(filterField);

			textFieldHints = new DelimListDataIntelliHints(filterField.getTextField()) {
				@Override
				public Collection<String> getMatches(String text) {
					// Each candidate that starts with the typed text is returned, sorted
					// case-insensitively. When case sensitivity is off, the candidate is
					// lower-cased before the prefix test.
					List<String> matches = new ArrayList<String>();
					boolean caseSensitive = isCaseSensitive();
					for (String id : completionList) {
						String _id = id;
						if (!caseSensitive) {
							_id = _id.toLowerCase();
						}
						if (_id.startsWith(text)) {
							matches.add(id);
						}
					}
					Collections.sort(matches, String.CASE_INSENSITIVE_ORDER);
					return matches;
				}
			};

			checkBoxList.getCheckBoxListSelectionModel().addSelectionInterval(0, checkBoxList.getModel().getSize() - 1);


			JScrollPane sp = new JScrollPane(checkBoxList);
			JPanel topPanel = new JPanel(new FormLayout("pref", "pref, pref"));
			CellConstraints cc = new CellConstraints();
			topPanel.add(quickSearchPanel, cc.xy(1, 1));
			Dimension size = checkBoxList.getPreferredSize();
			// The cell width is fixed to the search panel's preferred width so the list lines up
			// with the filter field in the column header.
			size.width = topPanel.getPreferredSize().width;
			checkBoxList.setFixedCellWidth(size.width);

			sp.setColumnHeaderView(topPanel);

			window.getContentPane().add(sp);
			window.getContentPane().add(UIUtil.buildOKCancelBar(window, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Recomputes the pie chart from the checked entries, then reselects the first
					// color entry so the color button matches a current choice.
					updatePieChartPValues();
					if (colorSelectorComboBox.getItemCount() > 0) {
						colorSelectorComboBox.setSelectedIndex(0);
					}
					dendrogramPanel.repaintImage();
					window.setVisible(false);
				}
			}), BorderLayout.SOUTH);
			window.pack();
			// Keeps the packed size but enforces at least 300 by 400 pixels.
			window.setSize(Math.max(300, window.getWidth()), Math.max(400, window.getHeight()));

		}


		/**
		 * Replaces the list contents. completionList gets the string form of each element,
		 * deduplicated and sorted by the TreeSet: elements "b", "a", "b" yield ["a", "b"]. A null
		 * list leaves both empty.
		 */
		public void setElements(List<Object> elements) {
			listModel.removeAllElements();

			Set<String> set = new TreeSet<String>();
			if (elements != null) {
				for (Object obj : elements) {
					listModel.addElement(obj);
					set.add(String.valueOf(obj));
				}
			}
			completionList = new ArrayList<String>(set);

		}

		public void show() {
			window.setVisible(true);
		}
	}

}
