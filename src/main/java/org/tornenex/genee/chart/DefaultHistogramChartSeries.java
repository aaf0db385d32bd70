/*
 * Counts float values into equal-width bins between a minimum and a maximum, and serves them as a
 * series of bars that run from 0 up to each bin's count. add ignores NaN and clamps values that
 * fall outside the range into the first or last bin, tracking the tallest bin in ymax.
 * createInstance fills a series from every cell of a Dataset and takes missing bounds from its
 * data. setNormalizedToOne must run after the last add, because it totals the counts once and getY
 * divides by that stored total. Two static helpers estimate a bin count from a dataset.
 */
package org.tornenex.genee.chart;

import gnu.trove.list.array.TFloatArrayList;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.math.adjust.LogScaleUnivariateFunction;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.TroveFloatList;

public class DefaultHistogramChartSeries implements HistogramChartSeries {
	
	/**
	 * Start value of ymax, so the first add replaces it; until then getYMax returns this large
	 * negative number.
	 */
	public final static int NaN_BIN = Integer.MIN_VALUE + 1;
	
	private int[] binNumberToOccurences;
	
	private float binSize = 1;
	
	private String name;

	private float xmax;

	private float xmin;

	private int ymax;

	private boolean normalizedToOne = false;
	
	private long totalNumberOfOccurences;
	
	public DefaultHistogramChartSeries(String name, int numberOfBins, float histogramMin, float histogramMax) {
		this.name = name;
		this.ymax = NaN_BIN;
		
		// A zero-width range would make binSize 0, so it is widened by 0.5 each side, e.g. 5
		// becomes 4.5..5.5.
		if(histogramMax == histogramMin) {
			histogramMin -= 0.5f;
			histogramMax += 0.5f;
		}
		

		this.xmax = histogramMax;
		this.xmin = histogramMin;
		
		// At least one bin, e.g. 10 bins over 0..100 gives binSize 10.
		numberOfBins = Math.max(numberOfBins, 1);
		
		binSize = (xmax - xmin) / numberOfBins;
		binNumberToOccurences = new int[numberOfBins];

	}

	@Override
	public float getBinSize() {
		return binSize;
	}

	@Override
	public int getItemCount() {
		return binNumberToOccurences.length;
	}


	@Override
	public String getName() {
		return name;
	}

	@Override
	public float getX(int index) {
		return xmin + index * binSize;
	}

	@Override
	public float getXEnd(int index) {
		return xmin + index * binSize + binSize;
	}
	@Override
	public float getXMax() {
		// The last bin already ends at xmax, so this reaches one bin width further, e.g. 0..100
		// with 10 bins gives 110.
		return xmax + binSize;
	}

	@Override
	public float getXMin() {
		return xmin;
	}

	@Override
	public float getXStart(int index) {
		return xmin + index * binSize;
	}

	@Override
	public float getY(int index) {
		final float val = this.binNumberToOccurences[index];
		// Normalised heights are fractions of the total count, e.g. 3 of 12 gives 0.25; ymax stays
		// a raw count.
		return normalizedToOne ? 
				val/this.totalNumberOfOccurences : val;
	}
	
	@Override
	public float getYEnd(int index) {
		return getY(index);
	}

	@Override
	public float getYMax() {
		return ymax;
	}

	@Override
	public float getYMin() {
		return 0;
	}

	@Override
	public float getYStart(int index) {
		return 0;
	}

	public void setNormalizedToOne(boolean normalized) {
		this.normalizedToOne = normalized;
		if (normalized) {
			this.totalNumberOfOccurences = 0;
			final int length = this.binNumberToOccurences.length;
			for (int i = 0; i < length; i++) {
				this.totalNumberOfOccurences += this.binNumberToOccurences[i];
			}
		}
	}

	
	public int getBinForValue(float value) {
		// The cast truncates toward zero; with 0..100 and binSize 10, 37 falls in bin 3, 100 gives
		// 10 and is clamped to 9, and any value below xmin goes to 0.
		int bin = (int) ((value - xmin) / binSize);
		if(bin < 0) {
			bin = 0;
		} else if(bin >= binNumberToOccurences.length) {
			bin = binNumberToOccurences.length - 1;
		}
		return bin;
	}
	
	public static DefaultHistogramChartSeries createInstance(Dataset dataset, int numberOfBins, float histogramMin, float max) {
		
		// A NaN bound means the bound is taken from the dataset's own data.
		if(Float.isNaN(histogramMin)) {
			histogramMin = DatasetUtil.min(dataset);
		}
		
		if(Float.isNaN(max)) {
			max = DatasetUtil.max(dataset);
		}
		
		DefaultHistogramChartSeries series = new DefaultHistogramChartSeries(dataset.getName(), numberOfBins, histogramMin, max);
		
		for(int i = 0, rows = dataset.getRowCount(); i < rows; i ++) {
			for(int j = 0, columns = dataset.getColumnCount(); j < columns; j++) {
				float value = dataset.getValue(i,j);
				series.add(value);
			}
		}
		
		return series;
	}
	
	public void add(float value) {
		if(!Float.isNaN(value)) {
			int bin = getBinForValue(value);

			binNumberToOccurences[bin]++;
			ymax = Math.max(ymax, binNumberToOccurences[bin]);
		}
		
	}
	
	public static int getNumberOfBinsScotts(Dataset dataset) {
		final TFloatArrayList bin = new TFloatArrayList();
		for(int i = 0, rows = dataset.getRowCount(); i < rows; i ++) {
			for(int j = 0, cols = dataset.getColumnCount(); j < cols; j++) {
				float d = dataset.getValue(i,j);
				if(! Float.isNaN(d)) {
					bin.add(d);
				}
			}
		}
		
		final float stdev = FloatListStatUtils.stdev(new TroveFloatList(bin));
		// Bin width h = 3.5 * stdev / n^(1/3), and the count is ceil(range / h); e.g. stdev 2 and
		// n 8 give h 3.5, and a range of 14 gives 4 bins.
		final float h = (float) (3.5f * stdev / (Math.pow(bin.size(), 1.0/3.0)));
		return (int) Math.ceil((bin.max() - bin.min())/h);
	}
	
	public static int getNumberOfBinsSturges(Dataset dataset) {
		// ceil(log2(n) + 1) with n counting all cells, NaN included, e.g. 100 cells give 8.
		return (int) Math.ceil(LogScaleUnivariateFunction.log2(dataset.getRowCount()*dataset.getColumnCount())+1);
	}
	
	
}
