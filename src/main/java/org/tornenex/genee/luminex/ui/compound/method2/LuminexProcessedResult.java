/*
 * A plain holder with public fields and no methods: whatever fills it sets the fields directly and
 * readers take them as they are, so any field may still be null.
 */
package org.tornenex.genee.luminex.ui.compound.method2;

import gnu.trove.list.array.TIntArrayList;

import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class LuminexProcessedResult {

	public Dataset mergedCollapsedDataset;
	public RowMajorArray2DDataset averageZScore;
	public RowMajorArray2DDataset untreatedMediansPerPlateAndCellLine;
	public RowMajorArray2DDataset drugPValues;
	public float[] untreatedCellLineMeans;
	public float[] untreatedCellLineStdevs;
	public float[][] nullDistributionForEachCellLine;
	public RowMajorArray2DDataset zScoreAtEachConcentration;
	public TIntArrayList untreatedIndices;

}
