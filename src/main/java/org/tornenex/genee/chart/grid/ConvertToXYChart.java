/*
 * Turns each cell of a chart grid into an XY scatter plot. Each point is a heat map row, or a
 * column when this is not a column chart. The point's x and y come from the items the user
 * assigned to each axis with the panel buttons, averaged when several were assigned. init must run
 * first: it binds the ChartGrid, registers the function that supplies the selected data, and adds
 * the axis buttons, whose handlers store model indices and ask the grid to redraw. customize then
 * reads those indices for every grid cell and builds the point series, a least squares fit line
 * and its r value.
 */
package org.tornenex.genee.chart.grid;

import com.google.common.base.Function;
import com.jidesoft.swing.StyledLabel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.tornenex.genee.chart.Axis;
import org.tornenex.genee.chart.ChartOverlay;
import org.tornenex.genee.chart.ChartToolTipProvider;
import org.tornenex.genee.chart.DatasetBackedXYChartSeries;
import org.tornenex.genee.chart.DefaultXYChartDataset;
import org.tornenex.genee.chart.DefaultXYChartSeries;
import org.tornenex.genee.chart.GENEEChart;
import org.tornenex.genee.chart.LineAndShapeRenderer;
import org.tornenex.genee.chart.XYChartDataset;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetAdapter;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.FixedSizeAbstractDataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataModelItemView;

/**
 * Shows the grid as XY scatter charts of the selected x and y axis items, with a least squares fit line.
 */
public class ConvertToXYChart implements ConvertToChart 
{
	/**
	 * Set by the first init call only; customize and the button handlers dereference it, so they
	 * need init to have run.
	 */
	private ChartGrid chartGrid;
	/**
	 * True when axis items are columns and each point is a row; false swaps both roles, and
	 * customize transposes the cell slice to match.
	 */
	private boolean columnChart = true;
	/**
	 * Model indices chosen with the x axis button; null or empty until then, which customize
	 * treats as an unset axis.
	 */
	private int[] modelXAxisIndices;
	/**
	 * Same as the x indices, for the y axis; an unset axis suppresses the series entirely.
	 */
	private int[] modelYAxisIndices;
	/**
	 * Show the metadata of the items chosen for each axis, wrapped under its button.
	 */
	private StyledLabel xAxisSelectionLabel;
	private StyledLabel yAxisSelectionLabel;

	// -----------------------------------------------------------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------------------------------------------------------
	
	public ConvertToXYChart(boolean isColumnChart)
	{
		this.columnChart = isColumnChart;
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	// ConvertToChart interface
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public ConvertToChart copy()
	{
		// Copies only the orientation; the grid, axis choices and labels start empty, so the copy
		// needs its own init.
		return new ConvertToXYChart(this.columnChart);
	}

	@Override
	public void customize(
		GENEEChart chartPanel, Dataset modelDataset, int[] gridRowIndices, int[] gridColumnIndices,
		int rowIndex, int columnIndex)
	{
		// Restricts the model data to this cell's rows and columns; after the optional transpose,
		// rows are always points and columns are always axis items.
		Dataset dataset = DatasetUtil.sliceView(modelDataset, gridRowIndices, gridColumnIndices);

		if (!columnChart)
		{
			dataset = DatasetUtil.transposeView(dataset);
		}

		// With no x items chosen, a placeholder whose value is the row index keeps the point
		// count, and its type marks the axis as unset further down.
		Dataset d1 =
			(this.modelXAxisIndices == null) || (this.modelXAxisIndices.length == 0)
			? new NullDataset("", dataset.getRowCount(), 1)
			: DatasetUtil.sliceView(dataset, null, this.modelXAxisIndices); 
		// Several chosen items are reduced to one value per point, the mean of that row; e.g.
		// values 2, 4 and 9 give x = 5.
		if (d1.getColumnCount() > 1)
		{
			d1 = new MeanDataset(d1);
		}

		Dataset d2 =
			(this.modelYAxisIndices == null) || (this.modelYAxisIndices.length == 0)
			? new NullDataset("", dataset.getRowCount(), 1)
			: DatasetUtil.sliceView(dataset, null, this.modelYAxisIndices); 
		if (d2.getColumnCount() > 1)
		{
			d2 = new MeanDataset(d2);
		}

		final Dataset _dataset = dataset;
		
		boolean addSeries = true;
		// With either axis unset, the grid prompts for axis items and the cell gets an empty
		// dataset with no series, fit line or overlay; otherwise the empty-data prompt asks for
		// points to be selected.
		if ((d1 instanceof NullDataset) || (d2 instanceof NullDataset))
		{
			chartGrid.setNoDataMessage
			(
				"Please set the " + (columnChart ? "columns" : "rows") + " on the x and y axes"
			);
			addSeries = false;
		}
		else
		{
			chartGrid.setNoDataMessage("Select " + (columnChart ? "rows" : "columns") + " in the heat map");
		}
		
		// Points only, without connecting lines; this renderer is index 0 and also receives the
		// grid's shared properties and the tooltips.
		LineAndShapeRenderer renderer = new LineAndShapeRenderer();
		renderer.setProperty("lines", false);
		chartPanel.setChartRenderer(renderer);
		
		this.chartGrid.setProperties(chartPanel, renderer);

		List<XYChartDataset> chartDatasets = new ArrayList<XYChartDataset>();

		// First dataset has the data, and which are the x values and which are the y values.
		
		DefaultXYChartDataset chartDataset = new DefaultXYChartDataset();
		chartDatasets.add(chartDataset);
		
		if (addSeries)
		{
			DatasetBackedXYChartSeries series = new DatasetBackedXYChartSeries(d1, d2, "");
			chartDataset.addSeries(series);
			
			// Second dataset has the least squares fit line.
			
			SimpleRegression regression = new SimpleRegression();
			int nrows = d2.getRowCount();
			for (int i = 0; i < nrows; i++)
			{
				regression.addData(d1.getValue(i, 0), d2.getValue(i, 0));
			}
			
			float intercept = (float)regression.getIntercept();
			float slope = (float)regression.getSlope();
			
			// The fit is drawn as 100 points starting at xmin, spaced (xmax - xmin) / 100 apart;
			// e.g. xmin 0 and xmax 10 give step 0.1 and x values 0, 0.1, up to 9.9.
			int npoints = 100;
			float xmin = series.getXMin();
			float xmax = series.getXMax();
			float step = (xmax - xmin) / npoints;
			float x = xmin;
			
			DefaultXYChartSeries regressionSeries = new DefaultXYChartSeries("Fit", npoints);
			for (int i = 0; i < npoints; i++)
			{
				float y = slope * x + intercept;
				regressionSeries.add(x, y);
				x += step;
			}
			
			// The fit line is the second chart dataset, drawn by renderer 1 as a black line
			// without point markers.
			chartDatasets.add(new DefaultXYChartDataset(regressionSeries));

			// Show the least squares fit line.
			
			LineAndShapeRenderer regressionRenderer = new LineAndShapeRenderer();
			regressionRenderer.setProperty("lines", true);
			regressionRenderer.setProperty("points", false);
			regressionRenderer.getChartPropertiesSupplier().setDefaultColor(Color.BLACK);
			chartPanel.setChartRenderer(1, regressionRenderer);
			
			// White space for the chart overlay shown below.
			
			chartPanel.getCoordinateMapper().setRightGutter(250f);

			final float _x = x - step;
			// Clearing first keeps a single r overlay on the panel when customize runs again for
			// the same chart.
			chartPanel.clearChartOverlays();
			chartPanel.addChartOverlay(new ChartOverlay()
			{
				@Override
				public void paint(Graphics2D g2, GENEEChart chart, CoordinateMapper coordinateMapper)
				{
					// Paints the correlation coefficient r of the same regression, centred
					// horizontally at y = 12, on every repaint of the chart.
					String text = "r = " + Formatter.format(regression.getR());
					int w = g2.getFontMetrics().stringWidth(text);
					g2.drawString(text, coordinateMapper.getWidth()/2f - w/2, 12f);
				}
			});
		}
		
        ChartUtil.setChartProperties(chartPanel, chartGrid, rowIndex, columnIndex, true, false, renderer);
        renderer.setChartToolTipProvider(new ChartToolTipProvider()
        {
			@Override
			public String getToolTipText(XYChartDataset chartDataset, int seriesIndex, int itemIndex)
			{
				// The item index is the point's row in the cell slice, transposed when rows are
				// the axis items, so the tooltip describes that row; -1 is passed for the column.
				return DatasetUtil.getToolTipText(_dataset, itemIndex, -1, null, null);
			}
        });

		// Datasets are handed over last, after the renderers and the overlay are in place.
		chartPanel.setChartDatasets(chartDatasets);
	}

	@Override
	public void customizeXAxis(Axis xAxis, GENEEChart[][] charts, int columnIndex)
	{
		xAxis.setHorizontalLabelsRotated(false);
		xAxis.setTickLabels(null, null);
	}

	@Override
	public void customizeYAxis(Axis yAxis, GENEEChart[][] charts, int rowIndex)
	{
		yAxis.setIntegerTicks(false);
	}

	@Override
	public void dispose()
	{}

	@Override
	public void init(ChartGrid _chartGrid)
	{
		// Only the first call binds a grid and builds the panel controls; without this guard,
		// repeated calls would add the axis buttons again.
		if (this.chartGrid != null) return;
		
		this.chartGrid = _chartGrid;

		// Tells the grid what to chart: the selected model rows when each point is a row,
		// otherwise the selected model columns, in both cases against the original dataset.
		this.chartGrid.setUpdateSelectedDatasetFunction(new Function<Void, ChartGrid.UpdateSelection>()
		{
			@Override
			public ChartGrid.UpdateSelection apply(Void v)
			{
				int[] selectedModelRowIndices = null;
				int[] selectedModelColumnIndices = null;
				
				if (columnChart)
				{
					selectedModelRowIndices = ConvertToXYChart.this.chartGrid.getProject().getModelRowIndices(true,  false);
				}
				else
				{
					selectedModelColumnIndices = ConvertToXYChart.this.chartGrid.getProject().getModelColumnIndices(true,  false);
				}
				
				Dataset dataset = ConvertToXYChart.this.chartGrid.getProject().getOriginalDataset();
				return new ChartGrid.UpdateSelection(dataset, selectedModelRowIndices, selectedModelColumnIndices);
			}
		});
		
		xAxisSelectionLabel = new StyledLabel();
		xAxisSelectionLabel.setLineWrap(true);

		yAxisSelectionLabel = new StyledLabel();
		yAxisSelectionLabel.setLineWrap(true);


        JButton xAxisSelectioButton = new JButton("Set to selected " + (this.columnChart ? "columns" : "rows"));
        xAxisSelectioButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            	// Takes the current heat map selection along the axis dimension (columns for a
            	// column chart) as the x items, replacing any earlier choice.
            	modelXAxisIndices = columnChart ?
            		chartGrid.getProject().getModelColumnIndices(true, false) :
            		chartGrid.getProject().getModelRowIndices(true, false);

            	MetadataModel m = columnChart ?
                	ConvertToXYChart.this.chartGrid.getProject().getOriginalDataset().getColumnMetadata() :
                	ConvertToXYChart.this.chartGrid.getProject().getOriginalDataset().getRowMetadata();
            	// The label lists the metadata of only the chosen items.
            	m = new MetadataModelItemView(m, modelXAxisIndices);
            	xAxisSelectionLabel.setText(ToStringUtil.toString(m));
            	
            	// Redraws so that customize sees the new indices.
            	repaintChart(true);
            }
        });

        JButton yAxisSelectioButton = new JButton("Set to selected " + (this.columnChart ? "columns" : "rows"));
        yAxisSelectioButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            	// Same steps as the x button handler, for the y axis.
            	modelYAxisIndices = columnChart ?
            		chartGrid.getProject().getModelColumnIndices(true, false) :
            		chartGrid.getProject().getModelRowIndices(true, false);

            	MetadataModel m = columnChart ?
						ConvertToXYChart.this.chartGrid.getProject().getOriginalDataset().getColumnMetadata() :
						ConvertToXYChart.this.chartGrid.getProject().getOriginalDataset().getRowMetadata();

				m = new MetadataModelItemView(m, modelYAxisIndices);
            	yAxisSelectionLabel.setText(ToStringUtil.toString(m));
            	
            	repaintChart(true);
            }
        });

        // Adds four rows to the grid's drop list panel: each axis button with its caption, then
        // that axis's wrapped selection text beneath it.
        FormBuilder formBuilder = chartGrid.getAttributesDragAndDropComponent().getDropListPanelFormBuilder();
        
		formBuilder.nextRowNoSpace();
		formBuilder.addLabel("X Axis:");
		formBuilder.add(xAxisSelectioButton);

        formBuilder.nextRowNoSpace();
		formBuilder.addSpanned(xAxisSelectionLabel);

        formBuilder.nextRowNoSpace();
		formBuilder.addLabel("Y Axis:");
		formBuilder.add(yAxisSelectioButton);

		formBuilder.nextRowNoSpace();
		formBuilder.addSpanned(yAxisSelectionLabel);

		
		// Shows the initial prompt until both axes are set, hides the row and column drop lists,
		// and lets only annotations of the point dimension be dragged in.
		this.chartGrid.setNoDataMessage("Please set the " + (columnChart ? "columns" : "rows") + " on the x and y axes");
		this.chartGrid.getAttributesDragAndDropComponent().setColumnsDropListPanelVisible(false);
		this.chartGrid.getAttributesDragAndDropComponent().setRowsDropListPanelVisible(false);
		this.chartGrid.getAttributesDragAndDropComponent().setColumnAnnotationsDragPanelVisible(!this.columnChart);
		this.chartGrid.getAttributesDragAndDropComponent().setRowAnnotationsDragPanelVisible(this.columnChart);
	}

	@Override
	public boolean isShapeBySupported()
	{
		return true;
	}

	@Override
	public boolean isSizeBySupported()
	{
		return true;
	}

	@Override
	public boolean isXAxisVisible()
	{
		return true;
	}

	@Override
	public void setProperty(String property, Object value)
	{}

	// -----------------------------------------------------------------------------------------------------------------
	// Private
	// -----------------------------------------------------------------------------------------------------------------

	private void repaintChart(boolean transition)
	{
		// Both axis buttons call this with transition set to true.
		this.chartGrid.updateSelectedDataset(transition);
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	// Inner classes
	// -----------------------------------------------------------------------------------------------------------------

	private static class MeanDataset extends DatasetAdapter
	{
		/**
		 * Averages the wrapped dataset's columns per row and returns that mean for any column
		 * index; the last row's mean is cached, so repeated reads of one row compute it once, and
		 * -1 matches no row.
		 */
		private int cachedRow = -1;
		private float cachedRowMean;
		private FloatListFunction f = new Mean();
		private DatasetRowView rowView;

		private MeanDataset(Dataset dataset)
		{
			super(dataset);

			this.rowView = new DatasetRowView(dataset);
		}
		
		@Override
		public float getValue(int rowIndex, int columnIndex)
		{
			// On a new row, points the shared row view at it before evaluating the mean over all
			// of its columns.
			if (this.cachedRow != rowIndex)
			{
				this.rowView.setIndex(rowIndex);
				this.cachedRowMean = this.f.evaluate(this.rowView);
				this.cachedRow = rowIndex;
			}

			return this.cachedRowMean;
		}
	}

	private static class NullDataset extends FixedSizeAbstractDataset
	{
		/**
		 * Placeholder for an unset axis: each cell reads as its row index, writes are ignored, and
		 * customize recognises it by its type.
		 */
		protected NullDataset(String name, int rows, int columns)
		{
			super(name, rows, columns);
		}

		@Override
		public float getValue(int rowIndex, int columnIndex)
		{
			return rowIndex;
		}

		@Override
		public void setValue(int rowIndex, int columnIndex, float value)
		{}
	}
}
