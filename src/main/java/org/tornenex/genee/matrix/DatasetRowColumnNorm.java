/*
 * Normalizes a RowMajorArray2DDataset in place by passing each row view and then each column view
 * to MeanCenter, then to a DivideByFloatListFunction built on StandardDeviation. The views write
 * back into the dataset. Each pass returns the average absolute value that MeanCenter.evaluate
 * reported. allNormalize repeats row-then-column passes until both averages are at most epsilon or
 * the try limit is reached.
 */
package org.tornenex.genee.matrix;

import org.tornenex.genee.math.adjust.DivideByFloatListFunction;
import org.tornenex.genee.math.adjust.MeanCenter;
import org.tornenex.genee.math.stat.function.StandardDeviation;

public class DatasetRowColumnNorm {

    public static void allNormalize(RowMajorArray2DDataset dataset) {
        allNormalize(dataset, 0.0001f, 40);
    }

    public static void allNormalize(RowMajorArray2DDataset dataset, float epsilon, int maxTries) {

        // Starting both at MAX_VALUE forces at least one pass, unless maxTries is zero or less.
        float rowChange = Float.MAX_VALUE;
        float colChange = Float.MAX_VALUE;
        int iterations = 0;
        // With the defaults, at most 40 row-then-column passes run, and the loop ends early once
        // both averages are at or below 0.0001.
        while ((rowChange > epsilon || colChange > epsilon) && iterations < maxTries) {
            iterations++;
            rowChange = rowNormalize(dataset);
            colChange = columnNormalize(dataset);
        }

    }

    public static float columnNormalize(RowMajorArray2DDataset dataset) {

        final int columns = dataset.getColumnCount();
        float totMean = 0;
        // One view and one pair of functions are reused; setIndex moves the view to each column in
        // turn.
        DatasetColumnView view = new DatasetColumnView(dataset);
        MeanCenter meanCenter = new MeanCenter();

        DivideByFloatListFunction divideByStandardDeviation = new DivideByFloatListFunction(new StandardDeviation());

        for (int j = 0; j < columns; j++) {
            view.setIndex(j);
            float mean = meanCenter.evaluate(view);
            divideByStandardDeviation.evaluate(view);
            totMean += Math.abs(mean);

        }
        // With no columns the result is 0f/0, which is NaN, and NaN > epsilon is false in the loop
        // test.
        return totMean / columns;
    }

    public static float rowNormalize(RowMajorArray2DDataset dataset) {

        final int rows = dataset.getRowCount();

        MeanCenter meanCenter = new MeanCenter();
        DivideByFloatListFunction divideByStandardDeviation =
                new DivideByFloatListFunction(new StandardDeviation());

        DatasetRowView view = new DatasetRowView(dataset);
        float totMean = 0;

        for (int i = 0; i < rows; i++) {
            view.setIndex(i);
            float mean = meanCenter.evaluate(view);
            divideByStandardDeviation.evaluate(view);
            totMean += Math.abs(mean);
        }
        // Averaging absolute values keeps positive and negative results from cancelling out.
        return totMean / dataset.getRowCount();
    }

}
