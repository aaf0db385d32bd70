/*
 * Adds controls to a caller's FormBuilder that edit the heat map's column and row color bars. Two
 * sliders set the size per class of the column and row category panels, and two checkboxes turn
 * their grids on or off. Each control writes straight to its panel through a listener, so edits
 * take effect at once. configureValues works the other way, copying each panel's current size and
 * grid flag back into the controls.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.SliderPanel;

/**
 * Options for column and row color bar display.
 */
public class ColorBarDisplayOptions {
	/**
	 * Sets the column category panel's size per class.
	 */
	private SliderPanel columnCategoriesSliderPanel;

	private HeatMapPanel heatMapPanel;
	private SliderPanel rowCategoriesSliderPanel;

	private JCheckBox showColumnCategoriesGrid;

	private JCheckBox showRowCategoriesGrid;

	public ColorBarDisplayOptions(final HeatMapPanel heatMapPanel, FormBuilder formBuilder) {
		this.heatMapPanel = heatMapPanel;
		formBuilder.addLabel("Column color bar height:");
		// The slider runs from 1 to 60 in steps of 1 and starts at the panel's current size per
		// class.
		this.columnCategoriesSliderPanel = new SliderPanel(heatMapPanel.getColumnCategoryPanel().getSizePerClass(), 1.0F, 60.0F, 1.0F);
		this.columnCategoriesSliderPanel.setLabels(new int[] { 1, 10, 20, 30, 40, 50, 60 }, 1);
		this.columnCategoriesSliderPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The float slider value is cast to int, which drops any fraction.
				heatMapPanel.getColumnCategoryPanel().setSizePerClass((int) ColorBarDisplayOptions.this.columnCategoriesSliderPanel.getValue());
			}
		});
		formBuilder.add(this.columnCategoriesSliderPanel);
		// The slider is enabled only when the original dataset has at least one column metadata
		// entry. With a count of 0 it stays disabled, because there is no column color bar to
		// size.
		this.columnCategoriesSliderPanel.setEnabled(heatMapPanel.getProject().getOriginalDataset().getColumnMetadata().getMetadataCount() > 0);

		formBuilder.nextSmallRow();
		formBuilder.addLabel("Row color bar width:");
		this.rowCategoriesSliderPanel = new SliderPanel(heatMapPanel.getRowCategoryPanel().getSizePerClass(), 1.0F, 60.0F, 1.0F);
		this.rowCategoriesSliderPanel.setLabels(new int[] { 1, 10, 20, 30, 40, 50, 60 }, 1);
		this.rowCategoriesSliderPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				heatMapPanel.getRowCategoryPanel().setSizePerClass((int) ColorBarDisplayOptions.this.rowCategoriesSliderPanel.getValue());
			}
		});
		formBuilder.add(this.rowCategoriesSliderPanel);
		// Same rule for rows: with no row metadata, the width slider is disabled.
		this.rowCategoriesSliderPanel.setEnabled(heatMapPanel.getProject().getOriginalDataset().getRowMetadata().getMetadataCount() > 0);

		formBuilder.nextSmallRow();
		this.showColumnCategoriesGrid = new JCheckBox("Show column color bar grid", heatMapPanel.getColumnCategoryPanel().isGridVisible());
		formBuilder.addSpanned(this.showColumnCategoriesGrid);
		formBuilder.nextSmallRow();
		this.showRowCategoriesGrid = new JCheckBox("Show row color bar grid", heatMapPanel.getRowCategoryPanel().isGridVisible());
		formBuilder.addSpanned(this.showRowCategoriesGrid);

		this.showColumnCategoriesGrid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				heatMapPanel.getColumnCategoryPanel().setGridVisible(ColorBarDisplayOptions.this.showColumnCategoriesGrid.isSelected());
				// The panel is repainted right after the flag changes so that the grid appears or
				// disappears without waiting for another redraw.
				heatMapPanel.getColumnCategoryPanel().repaint();
			}
		});

		this.showRowCategoriesGrid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				heatMapPanel.getRowCategoryPanel().setGridVisible(ColorBarDisplayOptions.this.showRowCategoriesGrid.isSelected());
				heatMapPanel.getRowCategoryPanel().repaint();
			}
		});
	}

	/**
	 * Refreshes the controls from the panels' current state. JCheckBox.setSelected fires no
	 * ActionEvent, so the grid listeners are not run by this refresh.
	 */
	void configureValues() {
		this.columnCategoriesSliderPanel.setValue(this.heatMapPanel.getColumnCategoryPanel().getSizePerClass(), false);
		this.rowCategoriesSliderPanel.setValue(this.heatMapPanel.getRowCategoryPanel().getSizePerClass(), false);
		this.showColumnCategoriesGrid.setSelected(this.heatMapPanel.getColumnCategoryPanel().isGridVisible());
		this.showRowCategoriesGrid.setSelected(this.heatMapPanel.getRowCategoryPanel().isGridVisible());
	}
}
