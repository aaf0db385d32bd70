/*
 * Wraps another dataset and transforms each float on read: it clamps to a ceiling and floor, then
 * optionally applies log2 or 2^x, then a z-score or robust z-score per row. Row statistics are
 * read through a DatasetRowView over the underlying, untransformed values. They are cached for the
 * last row used, so reading a row's cells in sequence computes the statistics once.
 */
package org.tornenex.genee.matrix;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.math.adjust.LogScaleUnivariateFunction;
import org.tornenex.genee.math.stat.function.MedianAbsoluteDeviation;

public class TransformedDataset extends DatasetAdapterProperties {
    private boolean logScale;
    private boolean zScoreTransform;
    /**
     * -1 means no row is cached yet; one cachedRow serves both the standard and the robust
     * statistics.
     */
    private int cachedRow=-1;
    private float cachedRowMean=-1;
    private float cachedRowStdev=-1;
    private float maxValue;
    private float minValue;
    private DatasetRowView rowView;
    private boolean applyCeiling;
    private boolean applyFloor;
    private boolean inverseLogScale;
    private boolean robustZScoreTransform;
    private MedianAbsoluteDeviation madFunction;
    private float cachedRowMAD;
    private float cachedRowMedian;

    public TransformedDataset(Dataset dataset, boolean logScale, boolean zScoreTransform, boolean robustZScoreTransform,
                              float ceiling, float floor, boolean inverseLogScale){
        super(dataset);
        this.logScale = logScale;
        this.inverseLogScale = inverseLogScale;
        this.zScoreTransform = zScoreTransform;
        this.robustZScoreTransform = robustZScoreTransform;
        maxValue = ceiling;
        minValue = floor;
        // Passing Float.NaN for ceiling or floor turns that bound off.
        applyCeiling = !Float.isNaN(ceiling);
        applyFloor = !Float.isNaN(floor);
        rowView = new DatasetRowView(dataset);

        madFunction = new MedianAbsoluteDeviation();

    }

    @Override
    public Object getObjectValue(int rowIndex, int columnIndex, int seriesIndex) {
        Object object = super.getObjectValue(rowIndex, columnIndex, seriesIndex);

        if(object instanceof FloatList){
            FloatList list = (FloatList) object;
            // Each element of a FloatList cell goes through the same transform, using the cell's
            // row for the row statistics.
            return new FloatListAdapter(list){
                public float getValue(int index) {
                    float val = super.getValue(index);
                    return TransformedDataset.this.transform(val, rowIndex);
                }
            };
        }
        return object;
    }

    public float getValue(int rowIndex, int columnIndex) {
        float val = dataset.getValue(rowIndex, columnIndex);
        return transform(val, rowIndex);



    }

    /**
     * The steps run in this order: ceiling, floor, log2, 2^x, z-score, robust z-score. For
     * example, with logScale on, a value of 8 becomes 3; with a row mean of 2 and a standard
     * deviation of 0.5, the z-score is (3-2)/0.5 = 2.
     */
    private float transform(float val, int rowIndex) {
        if(applyCeiling && val>maxValue) val=maxValue;
        if(applyFloor && val<minValue) val = minValue;

        if(logScale){
            val = LogScaleUnivariateFunction.log2(val);

        }

        if(inverseLogScale){
            val = (float) Math.pow(2, val);

        }

        if(zScoreTransform){
            // Statistics are recomputed only when the row changes; they come from the raw row, not
            // from clamped or logged values.
            if(cachedRow != rowIndex){
                rowView.setIndex(rowIndex);
                //only if changed
                cachedRowMean = FloatListStatUtils.mean(rowView);
                cachedRowStdev = FloatListStatUtils.stdev(rowView, cachedRowMean);
                // When both flags are set, the MAD and median are filled here too, so the robust
                // block below finds cachedRow already matching and does not recompute them.
                if(robustZScoreTransform){
                    this.cachedRowMAD = madFunction.evaluate(rowView);
                    this.cachedRowMedian = madFunction.getMedian();
                }
                cachedRow = rowIndex;
            }
            // With float division, a row whose standard deviation is zero yields infinity or NaN.
            val = (val - cachedRowMean) / cachedRowStdev;
        }

        if(robustZScoreTransform){
            if(cachedRow != rowIndex){
                rowView.setIndex(rowIndex);
                 //only if changed
                this.cachedRowMAD = madFunction.evaluate(rowView);
                this.cachedRowMedian = madFunction.getMedian();

                cachedRow = rowIndex;
            }
            // When both flags are set, this is applied to the value already standardised above.
            val = ((val - cachedRowMedian) / cachedRowMAD);
        }
        return val;
    }
}
