/*
 * Builds the Swing options panel for a ChartGrid and wires every control straight into that grid.
 * Each listener writes its setting into the grid, or into the grid's converter as a named
 * property, and then asks the grid to redraw. Data-adjusting controls, the bin count and the
 * centroid mean/median choice call updateCharts(true); the box-plot, marks and show-centroid
 * controls call updateCharts(false); the Y scaling panels only rescale and repaint. The
 * no-argument setVisibility shows or hides option rows and drag-and-drop panels from the chart
 * type selected in the combo box, so it needs the fully built constructor state. Callers embed the
 * result through getComponent.
 */
package org.tornenex.genee.chart.grid;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.pane.CollapsiblePane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.genee.gui.EditColorButton;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.SliderPanel;
import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.CurveElementList;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.DatasetUtil;

/**
 * Holds no chart data of its own: every value shown is read from chartGrid when the constructor
 * runs, and every user change is written back to it at once.
 */
class ChartGridOptionsComponent {

	/**
	 * The single grid shared by all anonymous listeners below; they reach it as
	 * ChartGridOptionsComponent.this.chartGrid or through the plain field name.
	 */
	private ChartGrid chartGrid;

	private JLabel numberOfBinsLabel;
	private TimerTextField numberOfBinsTextField;
	private ShowCentroidOptionsPanel showCentroidOptionsPanel;
	/**
	 * For the two XY chart types this box is created empty and never added to the form, and
	 * setVisibility relies on that by treating an item count of zero as the XY case.
	 */
	private JComboBox chartTypeComboBox;
	private JComboBox marksComboBox;
	private JCheckBox ceilingCheckBox;
	private  TimerTextField ceilingTextField;
	private  JCheckBox floorCheckBox;
	private  TimerTextField floorTextField;
	private JLabel marksLabel;
	private JLabel chartWidthLabel;
	private SliderPanel chartWidthPanel;
	private JLabel chartHeightLabel;
	private SliderPanel chartHeightPanel;
	private JPanel mainComponent;
	private  JCheckBox synchronizeCheckBox;
	
	// Constants to define the position of a panel in the AttributesDragAndDropComponent
	private static final int LABEL_BY_DRAG_DROP_PANEL_INDEX = 0;
	/**
	 * The four indices from 0 to 3 are fixed positions in the drag-and-drop component, so
	 * reordering them changes which panel each setVisibility rule controls.
	 */
	private static final int COLOR_DRAG_DROP_PANEL_INDEX = 1;
	private static final int SIZE_DRAG_DROP_PANEL_INDEX = 2;
	private static final int SHAPE_DRAG_DROP_PANEL_INDEX = 3;

	/**
	 * These check boxes start selected, but their converter properties are only written when the
	 * user toggles them, so the converter's own defaults apply until then.
	 */
	private JCheckBox boxPlotShowMeanCheckBox = new JCheckBox("Show Mean", true);
	private JCheckBox boxPlotShowMedianCheckBox = new JCheckBox("Show Median", true);
	private JCheckBox boxPlotShowQuantilesCheckBox = new JCheckBox("Show Quantiles", true);
	private JCheckBox boxPlotShowStandardDeviationCheckBox = new JCheckBox("Show Standard Deviation", true);
	/**
	 * The combo box and its label are kept as fields so setVisibility can hide both together for
	 * non-box-plot charts.
	 */
	private JComboBox boxPlotPointsComboBox;
	private JLabel boxPlotPointsLabel;

	// ======================================================================================================
	// ChartGridOptionsComponent
	// ======================================================================================================

	ChartGridOptionsComponent(ChartGrid chartGrid) {

		this.chartGrid = chartGrid;
		
		// Outer form; the Adjust Data, Display and Animate panes are built with their own builders
		// and then added to it as spanned rows.
		final FormBuilder basicFormBuilder = new FormBuilder();
		basicFormBuilder.nextRowNoSpace();
		
		// The same XY test is repeated before the Animate pane is added, so both places must agree
		// on the two type strings.
		if ("Row XY Chart".equals(this.chartGrid.getChartType()) || "Column XY Chart".equals(this.chartGrid.getChartType())) {
			chartTypeComboBox = UIUtil.createComboBox();	// will not be visible
		} else {
			// The item order is a contract with setVisibility, which maps indices 0 and 1 to
			// profile charts, 2 to histogram and 3 to box plot; for example, inserting an item
			// before "Histogram" would make index 2 show the wrong options.
			final List<String> items = new ArrayList<String>(Arrays.asList(new String[] {
					"Row Profile", "Column Profile",
					"Histogram", "Boxplot"
			}));
			
			chartTypeComboBox = UIUtil.createComboBox(items.toArray(new String[0]));
			// Selecting the grid's current type happens before the listener is attached at the
			// next step, so building the panel does not push the type back into the grid.
			chartTypeComboBox.setSelectedItem(this.chartGrid.getChartType());
			basicFormBuilder.addLabel("Chart Type:");
			basicFormBuilder.add(chartTypeComboBox);
		}
		
		chartTypeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chart type goes to the grid first, and only then is setVisibility run, so
				// option rows match the new type.
				ChartGridOptionsComponent.this.chartGrid.setChartType((String) chartTypeComboBox.getSelectedItem());
				final String chartType = (String) chartTypeComboBox.getSelectedItem();
				ChartGridOptionsComponent.this.chartGrid.setChartType(chartType);
				setVisibility();
			}
		});
		
		basicFormBuilder.nextRowNoSpace();
		synchronizeCheckBox = new JCheckBox("Synchronize chart with heat map selection", this.chartGrid.isSynchronizeChartWithSelection());
		synchronizeCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChartGridOptionsComponent.this.chartGrid.setSynchronizeChartWithSelection(synchronizeCheckBox.isSelected());
				// Switching synchronization off leaves the current dataset as it is; only
				// switching it on pulls the heat map selection in again.
				if (ChartGridOptionsComponent.this.chartGrid.isSynchronizeChartWithSelection()) {
					ChartGridOptionsComponent.this.chartGrid.updateSelectedDataset();
				}
			}
		});
		basicFormBuilder.addSpanned(synchronizeCheckBox);
		
		final FormBuilder adjustBuilder = new FormBuilder();

		adjustBuilder.nextRowNoSpace();

		floorCheckBox = new JCheckBox("Floor");
		// On each update the trimmed text is parsed, and any text that fails to parse becomes NaN.
		// Because NaN never equals itself, such text stores NaN and redraws every time update
		// runs, even when the floor is already NaN.
		floorTextField = new TimerTextField() {
			public void update() {
				float newValue;
				try {
					newValue = ParserHelper.parseFloat(getText().trim());
				} catch (final NumberFormatException nfe) {
					newValue = Float.NaN;
				}
				if (ChartGridOptionsComponent.this.chartGrid.getFloor() != newValue) {
					ChartGridOptionsComponent.this.chartGrid.setFloor(newValue);
					ChartGridOptionsComponent.this.chartGrid.updateCharts(true);
				}
			}
		};
		// The field stays disabled until Floor is checked. Toggling the box only enables the field
		// and redraws; it does not clear the stored floor value, and isFloor reports the check box
		// state.
		floorTextField.setEnabled(false);
		floorCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				floorTextField.setEnabled(floorCheckBox.isSelected());
				ChartGridOptionsComponent.this.chartGrid.updateCharts(true);
			}
		});
		adjustBuilder.addFirstColumn(floorCheckBox);
		adjustBuilder.add(floorTextField);

		adjustBuilder.nextRowNoSpace();

		ceilingCheckBox = new JCheckBox("Ceiling");
		// Follows the same parse, NaN and compare-then-redraw steps as the floor field, but
		// against the grid's ceiling.
		ceilingTextField = new TimerTextField() {
			public void update() {
				float newValue;
				try {
					newValue = ParserHelper.parseFloat(getText().trim());
				} catch (final NumberFormatException nfe) {
					newValue = Float.NaN;
				}
				if (ChartGridOptionsComponent.this.chartGrid.getCeiling() != newValue) {
					ChartGridOptionsComponent.this.chartGrid.setCeiling(newValue);
					ChartGridOptionsComponent.this.chartGrid.updateCharts(true);
				}
			}
		};
		// Same enable rule as the floor: typing is possible only while Ceiling is checked, and
		// isCeiling reports that box.
		ceilingTextField.setEnabled(false);
		ceilingCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ceilingTextField.setEnabled(ceilingCheckBox.isSelected());
				ChartGridOptionsComponent.this.chartGrid.updateCharts(true);
			}
		});
		adjustBuilder.addFirstColumn(ceilingCheckBox);
		adjustBuilder.add(ceilingTextField);

		adjustBuilder.nextRowNoSpace();
		// The label uses the Unicode subscript-two character to read as a base-two log.
		final JCheckBox logTransformCheckBox = new JCheckBox("Log\u2082", this.chartGrid.isLogScale());
		logTransformCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChartGridOptionsComponent.this.chartGrid.setLogScale(logTransformCheckBox.isSelected());
				ChartGridOptionsComponent.this.chartGrid.updateCharts(true);
			}
		});

		adjustBuilder.addSpanned(logTransformCheckBox);

		adjustBuilder.nextRowNoSpace();
		final JCheckBox inverseLogCheckBox = new JCheckBox("Inverse Log\u2082", this.chartGrid.isInverseLogScale());
		inverseLogCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChartGridOptionsComponent.this.chartGrid.setInverseLogScale(inverseLogCheckBox.isSelected());
				ChartGridOptionsComponent.this.chartGrid.updateCharts(true);
			}
		});
		
		adjustBuilder.addSpanned(inverseLogCheckBox);

		adjustBuilder.nextRowNoSpace();
		
		final JCheckBox zScoreTransformCheckBox = new JCheckBox("Z-Score", this.chartGrid.iszScoreTransform());
		zScoreTransformCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChartGridOptionsComponent.this.chartGrid.setzScoreTransform(zScoreTransformCheckBox.isSelected());
				ChartGridOptionsComponent.this.chartGrid.updateCharts(true);
			}
		});

		adjustBuilder.addSpanned(zScoreTransformCheckBox);

		// The check box is created here, but its row is started only after the listener, because
		// rows come from the order of builder calls, not from the order components are created.
		final JCheckBox robustZScoreTransformCheckBox = new JCheckBox("Robust Z-Score", this.chartGrid.isRobustZScoreTransform());
		robustZScoreTransformCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChartGridOptionsComponent.this.chartGrid.setRobustZScoreTransform(robustZScoreTransformCheckBox.isSelected());
				ChartGridOptionsComponent.this.chartGrid.updateCharts(true);
			}
		});
		adjustBuilder.nextRowNoSpace();

		adjustBuilder.addSpanned(robustZScoreTransformCheckBox);
		
		basicFormBuilder.nextRowNoSpace();
		// The pane starts collapsed; a vetoed collapse is only printed, and the pane is still
		// added in its expanded state.
		final CollapsiblePane adjustPane = new CollapsiblePane("Adjust Data");
		adjustPane.setName("Adjust Data");
		try {
			adjustPane.setCollapsed(true);
		} catch(final PropertyVetoException e1) {
			e1.printStackTrace();
		}
		adjustPane.setContentPane(adjustBuilder.getPanel());
		basicFormBuilder.addSpanned(adjustPane);
		
		final FormBuilder displayFormBuilder = new FormBuilder();

		displayFormBuilder.nextRowNoSpace();
		displayFormBuilder.addSpanned(boxPlotShowMeanCheckBox);
		displayFormBuilder.nextRowNoSpace();
		displayFormBuilder.addSpanned(boxPlotShowMedianCheckBox);
		displayFormBuilder.nextRowNoSpace();
		displayFormBuilder.addSpanned(boxPlotShowQuantilesCheckBox);
		displayFormBuilder.nextRowNoSpace();
		displayFormBuilder.addSpanned(boxPlotShowStandardDeviationCheckBox);
		displayFormBuilder.nextRowNoSpace();
		// Index 1, "Outliers only", is selected before any listener exists, so the converter's
		// "points" property is not written until the user changes the box.
		boxPlotPointsComboBox = new JComboBox<String>(new String[]{"All points", "Outliers only", "None"});
		boxPlotPointsComboBox.setSelectedIndex(1);	// default: outliers
		boxPlotPointsLabel = displayFormBuilder.addLabel("Points:");
		displayFormBuilder.add(boxPlotPointsComboBox);

		boxPlotShowMeanCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each box-plot check box writes a boolean converter property under its own key
				// and redraws with updateCharts(false).
				chartGrid.getConverter().setProperty("mean", boxPlotShowMeanCheckBox.isSelected());
				chartGrid.updateCharts(false);
			}
		});
		boxPlotShowMedianCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chartGrid.getConverter().setProperty("median", boxPlotShowMedianCheckBox.isSelected());
				chartGrid.updateCharts(false);
			}
		});
		boxPlotShowQuantilesCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chartGrid.getConverter().setProperty("quantiles", boxPlotShowQuantilesCheckBox.isSelected());
				chartGrid.updateCharts(false);
			}
		});
		boxPlotShowStandardDeviationCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chartGrid.getConverter().setProperty("standard.deviation", boxPlotShowStandardDeviationCheckBox.isSelected());
				chartGrid.updateCharts(false);
			}
		});
		boxPlotPointsComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected item string is stored under "points", the same key the marks combo
				// writes as a boolean, so whichever control changed last decides that property.
				chartGrid.getConverter().setProperty("points", boxPlotPointsComboBox.getSelectedItem());
				chartGrid.updateCharts(false);
			}
		});

		displayFormBuilder.nextRowNoSpace();
		marksLabel = displayFormBuilder.addLabel("Marks:");
		marksComboBox = UIUtil.createComboBox(
				new String[] {"Lines And Points", "Lines Only", "Points Only", "Area"}
		);
		marksComboBox.setSelectedIndex(0);
		marksComboBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Index-to-flags table: 0 gives points and lines, 1 gives lines only, 2 gives
				// points only, 3 ("Area") gives polygons only; for example, choosing "Points Only"
				// writes points=true, lines=false, polygons=false.
				if (marksComboBox.getSelectedIndex() == 0) {
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("points", true);
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("lines", true);
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("polygons", false);
				} else if (marksComboBox.getSelectedIndex() == 1) {
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("points", false);
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("lines", true);
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("polygons", false);
				} else if (marksComboBox.getSelectedIndex() == 2) {
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("points", true);
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("lines", false);
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("polygons", false);
				} else if (marksComboBox.getSelectedIndex() == 3) {
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("points", false);
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("lines", false);
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("polygons", true);
				}
				// Visibility is refreshed before redrawing so the panel matches the new marks
				// choice.
				setVisibility();
				ChartGridOptionsComponent.this.chartGrid.updateCharts(false);
			}
		});
		displayFormBuilder.add(marksComboBox);

		displayFormBuilder.nextRowNoSpace();

		displayFormBuilder.nextRowNoSpace();
		// The panel starts from the grid's current centroid and mean flags; its callbacks store
		// the flag in the grid and then copy the grid's value, not the raw argument, into the
		// converter.
		showCentroidOptionsPanel = new ShowCentroidOptionsPanel(
				this.chartGrid.isCentroidChart(), this.chartGrid.isUseMeanForCentroid()) {
			protected void setShowCentroid(boolean showCentroid) {
				ChartGridOptionsComponent.this.chartGrid.setCentroidChart(showCentroid);
				ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("Centroid", ChartGridOptionsComponent.this.chartGrid.isCentroidChart());
				ChartGridOptionsComponent.this.chartGrid.updateCharts(false);
			}
			
			protected void setUseMeanForCentroid(boolean useMean) {
				ChartGridOptionsComponent.this.chartGrid.setUseMeanForCentroid(useMean);
				ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("Centroid Mean", ChartGridOptionsComponent.this.chartGrid.isUseMeanForCentroid());
				// Unlike the show/hide callback, changing mean versus median redraws with
				// updateCharts(true).
				ChartGridOptionsComponent.this.chartGrid.updateCharts(true);
			}
		};

		displayFormBuilder.addSpanned(showCentroidOptionsPanel);

		displayFormBuilder.nextRowNoSpace();
		numberOfBinsLabel = displayFormBuilder.addLabel("Number of bins:");
		// Starts with the text "100", but nothing reaches the converter until update runs. The
		// text is parsed without trimming, and a parse failure is ignored, leaving the previous
		// "numberOfBins" value in place.
		numberOfBinsTextField = new TimerTextField("100") {
			public void update() {
				try {
					final int numberOfBins = ParserHelper.parseInt(getText());
					ChartGridOptionsComponent.this.chartGrid.getConverter().setProperty("numberOfBins", numberOfBins);
					ChartGridOptionsComponent.this.chartGrid.updateCharts(true);
				} catch (final NumberFormatException nfe) {
					// ignore
				}
			}
		};
		
		displayFormBuilder.add(numberOfBinsTextField);

		
		displayFormBuilder.nextRowNoSpace();
		displayFormBuilder.addLabel("Y Minimum:");
		// Passes true for this minimum panel and false for the maximum panel below, along with the
		// grid's current mode and custom value. Both overrides store the value and then rescale
		// the Y axis and repaint without calling updateCharts.
		displayFormBuilder.add(new ScalingPanel(true, this.chartGrid.getyMinScaling(), this.chartGrid.getCustomYMin()) {
			protected void setCustomValue(float value) {
				ChartGridOptionsComponent.this.chartGrid.setCustomYMin(value);
				ChartGridOptionsComponent.this.chartGrid.setYAxisScale();
				ChartGridOptionsComponent.this.chartGrid.repaintCharts();
			}
			
			protected void setScalingMode(ChartGrid.ScalingMode scalingMode) {
				ChartGridOptionsComponent.this.chartGrid.setyMinScaling(scalingMode);
				ChartGridOptionsComponent.this.chartGrid.setYAxisScale();
				ChartGridOptionsComponent.this.chartGrid.repaintCharts();
			}
		});

		displayFormBuilder.nextRowNoSpace();
		displayFormBuilder.addLabel("Y Maximum:");
		displayFormBuilder.add(new ScalingPanel(false, this.chartGrid.getyMaxScaling(), this.chartGrid.getCustomYMax()) {
			protected void setCustomValue(float value) {
				ChartGridOptionsComponent.this.chartGrid.setCustomYMax(value);
				ChartGridOptionsComponent.this.chartGrid.setYAxisScale();
				ChartGridOptionsComponent.this.chartGrid.repaintCharts();
			}
			
			protected void setScalingMode(ChartGrid.ScalingMode scalingMode) {
				// The maximum side stores its mode through setYMaxScalingMode, while the minimum
				// side uses setyMinScaling.
				ChartGridOptionsComponent.this.chartGrid.setYMaxScalingMode(scalingMode);
				ChartGridOptionsComponent.this.chartGrid.setYAxisScale();
				ChartGridOptionsComponent.this.chartGrid.repaintCharts();
			}
		});

		displayFormBuilder.nextRowNoSpace();
		chartWidthLabel = displayFormBuilder.addLabel("Chart Width:");
		// Built from the grid's current width; the listener casts the slider value to int before
		// storing it in the grid.
		chartWidthPanel = new SliderPanel(this.chartGrid.getChartWidth(), 10, 1000, 1);
		chartWidthPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				ChartGridOptionsComponent.this.chartGrid.setChartWidth((int) chartWidthPanel.getValue());
				ChartGridOptionsComponent.this.chartGrid.setChartWidth(ChartGridOptionsComponent.this.chartGrid.getChartWidth());
			}
		});

		displayFormBuilder.add(chartWidthPanel);

		displayFormBuilder.nextRowNoSpace();
		chartHeightLabel = displayFormBuilder.addLabel("Chart Height:");
		// Mirrors the width slider for the chart height.
		chartHeightPanel = new SliderPanel(this.chartGrid.getChartHeight(), 10, 1000, 1);
		chartHeightPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				ChartGridOptionsComponent.this.chartGrid.setChartHeight((int) chartHeightPanel.getValue());
				ChartGridOptionsComponent.this.chartGrid.setChartHeight(ChartGridOptionsComponent.this.chartGrid.getChartHeight());
			}
		});

		displayFormBuilder.add(chartHeightPanel);

		// This row uses nextRow rather than nextRowNoSpace, unlike the rows above it.
		displayFormBuilder.nextRow();
		displayFormBuilder.addLabel("Default Color:");
		final EditColorButton editColorButton = new EditColorButton(this.chartGrid.getDefaultChartColor());
		editColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The color is read from the button when its action fires and passed to the grid
				// without a redraw call here.
				final Color color = editColorButton.getColor();
				ChartGridOptionsComponent.this.chartGrid.setDefaultChartColor(color);
			}
		});
		displayFormBuilder.add(editColorButton);

		// The Display pane is not collapsed explicitly, unlike the Adjust Data and Animate panes.
		final CollapsiblePane displayPane = new CollapsiblePane("Display");
		displayPane.setName("Display");
		displayPane.setContentPane(displayFormBuilder.getPanel());
		basicFormBuilder.nextRowNoSpace();
		basicFormBuilder.addSpanned(displayPane);

		// The Animate pane is added only for non-XY types, holding the grid's movie control panel;
		// a vetoed collapse is silently ignored.
		if (!("Row XY Chart".equals(this.chartGrid.getChartType()) || "Column XY Chart".equals(this.chartGrid.getChartType()))) {
			final CollapsiblePane moviePane = new CollapsiblePane("Animate");
			try {
				moviePane.setCollapsed(true);
			} catch(final PropertyVetoException e1) {
				// ignore
			}
			moviePane.setName("Animate");
			moviePane.setContentPane(this.chartGrid.getChartMovieControlPanel());
			basicFormBuilder.nextRowNoSpace();
			basicFormBuilder.addSpanned(moviePane);
		}
		
		// A zero minimum size lets an enclosing container shrink the panel below its preferred
		// size.
		basicFormBuilder.getPanel().setMinimumSize(new Dimension());

		// The same outer panel is returned by getComponent, so this assignment must come after
		// every row has been added.
		mainComponent = basicFormBuilder.getPanel();
	}

	public Component getComponent() {
		return mainComponent;
	}

	public boolean isCeiling() {
		return ceilingCheckBox.isSelected();
	}

	public boolean isFloor() {
		return floorCheckBox.isSelected();
	}

	public void setVisibility(final int rowCount, final int columnCount) {
		// Size sliders appear only when the grid holds more than one chart: 1 by 1 hides them,
		// while 2 by 1 or 1 by 3 shows them. The width controls copy the height panel's
		// visibility.
		chartHeightPanel.setVisible(rowCount > 1 || columnCount > 1);
		chartHeightLabel.setVisible(chartHeightPanel.isVisible());

		chartWidthLabel.setVisible(chartHeightPanel.isVisible());
		chartWidthPanel.setVisible(chartHeightPanel.isVisible());
	}

	/**
	 * Must run after the constructor, since it reads the combo box, labels and panels created
	 * there.
	 */
	void setVisibility() {
		final int selectedIndex = chartTypeComboBox.getSelectedIndex();
		final boolean isProfileChart = selectedIndex == 0 || selectedIndex == 1;
		final boolean isHistogram = selectedIndex == 2;
		// An empty combo box reports selected index -1, so in the XY case the profile, histogram
		// and box-plot flags are all false and only isXYChart is true.
		final boolean isXYChart = chartTypeComboBox.getItemCount() == 0;
		final boolean isBoxPlot = selectedIndex == 3;
		
		boxPlotShowMeanCheckBox.setVisible(isBoxPlot);
		boxPlotShowMedianCheckBox.setVisible(isBoxPlot);
		boxPlotShowQuantilesCheckBox.setVisible(isBoxPlot);
		boxPlotShowStandardDeviationCheckBox.setVisible(isBoxPlot);
		boxPlotPointsComboBox.setVisible(isBoxPlot);
		boxPlotPointsLabel.setVisible(isBoxPlot);
		
		numberOfBinsLabel.setVisible(isHistogram);
		numberOfBinsTextField.setVisible(isHistogram);
		
		showCentroidOptionsPanel.setVisible(isProfileChart);
		marksLabel.setVisible(isProfileChart);
		marksComboBox.setVisible(isProfileChart);
		
		// Size and shape support are asked of the converter each time, so they follow whichever
		// converter the grid currently holds.
		final boolean size = chartGrid.getConverter().isSizeBySupported();
		final boolean shape = chartGrid.getConverter().isShapeBySupported();
		
		// Note: the index order in setAdditionalDropListPanelVisible(int, boolean) needs to match up to the order specified
		// in the panels addition. Follow the index numbers to make sure it matches up.
		chartGrid.getAttributesDragAndDropComponent().setAdditionalDropListPanelVisible(LABEL_BY_DRAG_DROP_PANEL_INDEX, isProfileChart);
		// The color panel is the only drop panel shown for every chart type.
		chartGrid.getAttributesDragAndDropComponent().setAdditionalDropListPanelVisible(COLOR_DRAG_DROP_PANEL_INDEX, true);
		// Size-by needs converter support for both profile and XY charts; for example, an XY chart
		// whose converter lacks size support hides the panel.
		chartGrid.getAttributesDragAndDropComponent().setAdditionalDropListPanelVisible(SIZE_DRAG_DROP_PANEL_INDEX, (isProfileChart || isXYChart) && size);
		// Shape-by needs converter support only for profile charts; for XY charts it is always
		// shown, and for histograms and box plots it is hidden.
		chartGrid.getAttributesDragAndDropComponent().setAdditionalDropListPanelVisible(SHAPE_DRAG_DROP_PANEL_INDEX, (isProfileChart && shape) || isXYChart);
	}
	
	// ======================================================================================================
	// ShowCentroidOptionsPanel
	// ======================================================================================================
	
	abstract static class ShowCentroidOptionsPanel extends JPanel {
		private JCheckBox showCentroidCheckBox;

		/**
		 * The private constructor is still reachable from the anonymous subclass in the enclosing
		 * class, because nested classes share private access.
		 */
		private ShowCentroidOptionsPanel(boolean centroid, boolean mean) {
			setLayout(new FormLayout("p, 6px, p, 6px, p", "p"));
			showCentroidCheckBox = new JCheckBox("Show", centroid);
			final CellConstraints cc = new CellConstraints();
			final JComboBox meanOrMedianComboBox = UIUtil.createComboBox(new String[]{"mean", "median"});
			// Index 0 stands for mean and 1 for median, and the listener turns the index back into
			// that boolean.
			meanOrMedianComboBox.setSelectedIndex(mean ? 0 : 1);
			meanOrMedianComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setUseMeanForCentroid(meanOrMedianComboBox.getSelectedIndex() == 0);
				}
			});
			showCentroidCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setShowCentroid(showCentroidCheckBox.isSelected());
				}
			});
			// Columns 1, 3 and 5 hold the components, and the 6px columns between them act as
			// fixed gaps.
			add(showCentroidCheckBox, cc.xy(1, 1));
			add(meanOrMedianComboBox, cc.xy(3, 1));
			add(new JLabel("profile"), cc.xy(5, 1));
		}

		protected abstract void setShowCentroid(boolean showCentroid);

		protected abstract void setUseMeanForCentroid(boolean useMean);
	}
}
