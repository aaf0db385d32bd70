/*
 * Builds the controls for optional data adjustments, then turns the user's choices into ordered
 * lists of FloatListFunction objects that are applied to a dataset. The constructor registers one
 * parameter per option. customizeMap reads the chosen values back from the shared map under the
 * same string constants and stores row and column function lists in it, which execute then
 * consumes, so customizeMap must run on the same map first. Rows are adjusted before columns, and
 * quantile and rank normalization run last on the adjusted array.
 */
package org.tornenex.genee.math.adjust.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;

import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Spearman;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.parameters.CheckBoxInputLabel;
import org.tornenex.genee.gui.parameters.CheckBoxParameter;
import org.tornenex.genee.gui.parameters.HiddenInputLabel;
import org.tornenex.genee.gui.parameters.TextFieldInputParameter;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.math.adjust.Ceiling;
import org.tornenex.genee.math.adjust.DivideByFloatListFunction;
import org.tornenex.genee.math.adjust.Floor;
import org.tornenex.genee.math.adjust.InverseLog2;
import org.tornenex.genee.math.adjust.LogScale;
import org.tornenex.genee.math.adjust.MeanCenter;
import org.tornenex.genee.math.adjust.MedianCenter;
import org.tornenex.genee.math.stat.QuantileNorm;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.math.stat.function.MedianAbsoluteDeviation;
import org.tornenex.genee.math.stat.function.StandardDeviation;
import org.tornenex.genee.matrix.ColumnArrayFloatList;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.RowArrayFloatList;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

/**
 * InputValues graphical interface to apply
 * mathematical transformations to each row and/or column
 * of data in preparation of clustering
 *
 */
public class AdjustDataAlgorithmInput {
    /**
     * Each of these strings serves both as the displayed label and as the key under which
     * customizeMap and execute look up the chosen value, so changing the text changes the map key
     * too.
     */
    public static final String RANK_NORMALIZATION = "Rank rormalization";
    public static final String QUANTILE_NORMALIZATION = "Quantile normalization";

    public static final String DIVIDE_COLUMN_BY_STDEV = "Divide each column by standard deviation";
    public static final String DIVIDE_COLUMN_BY_MAD = "Divide each column by median absolute deviation";
    public static final String MEDIAN_COLUMN_CENTER = "Subtract median from each column";
    public static final String MEAN_COLUMN_CENTER = "Subtract mean from each column";

    public static final String DIVIDE_ROW_BY_STDEV = "Divide each row by standard deviation";
    public static final String DIVIDE_ROW_BY_MAD = "Divide each row by median absolute deviation";
    public static final String MEDIAN_ROW_CENTER = "Subtract median from each row";
    public static final String MEAN_ROW_CENTER = "Subtract mean from each row";
    public static final String LOG2 = "Log\u2082";
    public static final String INVERSE_LOG2 = "Inverse log\u2082";
    public static final String CEILING = "Ceiling";
     public static final String FLOOR = "Floor";

    /**
     * Keys under which customizeMap leaves the built function lists for execute, which removes
     * them again when it finishes.
     */
    private static final String ADJUST_ROW_FUNCTIONS = "adjust rows";
    private static final String ADJUST_COLUMN_FUNCTIONS = "adjust columns";

    public AdjustDataAlgorithmInput(AbstractInputAction abstractInputAction) {
        {
            CheckBoxInputLabel ceilingLabel = new CheckBoxInputLabel(CEILING);
            // The ceiling text field is tied to its checkbox through setDependsOn, and
            // customizeMap adds a Ceiling only when the resulting string is non-null and
            // non-empty.
            abstractInputAction.addParameter(ceilingLabel, new TextFieldInputParameter().setDependsOn((JCheckBox) ceilingLabel.getComponent()), false);
        }
        {
            CheckBoxInputLabel floorLabel = new CheckBoxInputLabel(FLOOR);
            abstractInputAction.addParameter(floorLabel, new TextFieldInputParameter().setDependsOn((JCheckBox) floorLabel.getComponent()), false);
        }
        // The remaining options are plain checkboxes, whose values customizeMap reads as Boolean.
        abstractInputAction.addSpannedParameter(new HiddenInputLabel(LOG2), new CheckBoxParameter(LOG2), false);
        abstractInputAction.addSpannedParameter(new HiddenInputLabel(INVERSE_LOG2), new CheckBoxParameter(INVERSE_LOG2), false);

        abstractInputAction.addSpannedParameter(new HiddenInputLabel(MEAN_ROW_CENTER), new CheckBoxParameter(MEAN_ROW_CENTER), false);
        abstractInputAction.addSpannedParameter(new HiddenInputLabel(MEDIAN_ROW_CENTER), new CheckBoxParameter(MEDIAN_ROW_CENTER), false);


        abstractInputAction.addSpannedParameter(new HiddenInputLabel(DIVIDE_ROW_BY_STDEV), new CheckBoxParameter(DIVIDE_ROW_BY_STDEV), false);
        abstractInputAction.addSpannedParameter(new HiddenInputLabel(DIVIDE_ROW_BY_MAD), new CheckBoxParameter(DIVIDE_ROW_BY_MAD), false);


        abstractInputAction.addSpannedParameter(new HiddenInputLabel(MEAN_COLUMN_CENTER), new CheckBoxParameter(MEAN_COLUMN_CENTER), false);
        abstractInputAction.addSpannedParameter(new HiddenInputLabel(MEDIAN_COLUMN_CENTER), new CheckBoxParameter(MEDIAN_COLUMN_CENTER), false);

        abstractInputAction.addSpannedParameter(new HiddenInputLabel(DIVIDE_COLUMN_BY_STDEV), new CheckBoxParameter(DIVIDE_COLUMN_BY_STDEV), false);
        abstractInputAction.addSpannedParameter(new HiddenInputLabel(DIVIDE_COLUMN_BY_MAD), new CheckBoxParameter(DIVIDE_COLUMN_BY_MAD), false);

        abstractInputAction.addSpannedParameter(new HiddenInputLabel(QUANTILE_NORMALIZATION), new CheckBoxParameter(QUANTILE_NORMALIZATION), false);
        abstractInputAction.addSpannedParameter(new HiddenInputLabel(RANK_NORMALIZATION), new CheckBoxParameter(RANK_NORMALIZATION), false);
    }

    public void customizeMap(Project p, Map<String, Object> map) {
        ArrayList<FloatListFunction> adjustRowFunctions = new ArrayList<>();
        ArrayList<FloatListFunction> adjustColumnFunctions = new ArrayList<>();

        // Each checkbox key must hold a Boolean, because a missing key yields null and unboxing it
        // to boolean throws a NullPointerException.
        boolean divideColumnByStdev = (Boolean) map.get(DIVIDE_COLUMN_BY_STDEV);
        boolean divideColumnByMad = (Boolean) map.get(DIVIDE_COLUMN_BY_MAD);
        boolean medianColumnCenter = (Boolean) map.get(MEDIAN_COLUMN_CENTER);
        boolean meanColumnCenter = (Boolean) map.get(MEAN_COLUMN_CENTER);

        boolean divideRowByStdev = (Boolean) map.get(DIVIDE_ROW_BY_STDEV);
        boolean divideRowByMad = (Boolean) map.get(DIVIDE_ROW_BY_MAD);
        boolean medianRowCenter = (Boolean) map.get(MEDIAN_ROW_CENTER);
        boolean meanRowCenter = (Boolean) map.get(MEAN_ROW_CENTER);

        boolean log2 = (Boolean) map.get(AdjustDataAlgorithmInput.LOG2);
        boolean inverseLog2 = (Boolean) map.get(AdjustDataAlgorithmInput.INVERSE_LOG2);

        String ceilingString = (String) map.get(CEILING);
        String floorString = (String) map.get(FLOOR);


        // Ceiling is queued before Floor, so when both are set and the floor is higher, the floor
        // wins: with ceiling 5 and floor 8, a value of 10 becomes 5 and then 8.
        if (ceilingString != null && !"".equals(ceilingString)) {
            try {
                float ceiling = ParserHelper.parseFloat(ceilingString);
                Ceiling c = new Ceiling();
                c.setCeiling(ceiling);
                adjustRowFunctions.add(c);
            }
            catch (NumberFormatException nfe) {
                // Text that ParserHelper cannot parse is reported as an IllegalArgumentException
                // naming the field, instead of the raw NumberFormatException.
                throw new IllegalArgumentException("Ceiling is not a number.");
            }
        }
        if (floorString != null && !"".equals(floorString)) {
            try {
                float floor = ParserHelper.parseFloat(floorString);
                Floor c = new Floor();
                c.setFloor(floor);
                adjustRowFunctions.add(c);
            }
            catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Floor is not a number.");
            }
        }
        // Log and inverse log are exclusive here: if both are checked, only LogScale is added.
        // Because clipping is queued first, ceiling and floor act on the raw values; with ceiling
        // 10, a value of 20 becomes 10 and then about 3.32.
        if (log2) {
            adjustRowFunctions.add(new LogScale());
        } else if (inverseLog2) {
            adjustRowFunctions.add(new InverseLog2());
        }
        // Mean centering takes precedence over median centering when both are checked.
        if (meanRowCenter) {
            adjustRowFunctions.add(new MeanCenter());
        } else if (medianRowCenter) {
            adjustRowFunctions.add(new MedianCenter());
        }

        // Centering is queued before scaling, and DivideByFloatListFunction computes its divisor
        // from the list as it stands, so the standard deviation or MAD is taken of the centered
        // values.
        if (divideRowByStdev) {
            adjustRowFunctions.add(new DivideByFloatListFunction(new StandardDeviation()));
        }
        // When both divisions are checked, the MAD is computed on values already divided by the
        // standard deviation.
        if (divideRowByMad) {
            adjustRowFunctions.add(new DivideByFloatListFunction(new MedianAbsoluteDeviation()));
        }


        // Column functions follow the same center-then-divide order as row functions.
        if (meanColumnCenter) {
            adjustColumnFunctions.add(new MeanCenter());
        } else if (medianColumnCenter) {
            adjustColumnFunctions.add(new MedianCenter());
        }
        if (divideColumnByStdev) {
            adjustColumnFunctions.add(new DivideByFloatListFunction(new StandardDeviation()));
        }
        if (divideColumnByMad) {
            adjustColumnFunctions.add(new DivideByFloatListFunction(new MedianAbsoluteDeviation()));
        }



        map.put(ADJUST_ROW_FUNCTIONS, adjustRowFunctions);
        map.put(ADJUST_COLUMN_FUNCTIONS, adjustColumnFunctions);
    }

    /**
     * Reads the dataset from the "dataset" key, plus the lists stored by customizeMap; if those
     * lists are absent, the loops below fail on null.
     */
    public Dataset execute(Map<String, Object> map) {
        Dataset dataset = (Dataset) map.get("dataset");
        List<FloatListFunction> adjustRowFunctions = (List<FloatListFunction>) map.get(ADJUST_ROW_FUNCTIONS);
        List<FloatListFunction> adjustColumnFunctions = (List<FloatListFunction>) map.get(ADJUST_COLUMN_FUNCTIONS);


        // rows are adjusted first, then columns
        RowArrayFloatList rowList = new RowArrayFloatList(dataset);
        // Each function runs across every row before the next function starts, so the list order
        // from customizeMap is the order of application. The values returned by evaluate are
        // ignored.
        for (FloatListFunction adj : adjustRowFunctions) {
            int rows = dataset.getRowCount();
            for (int i = 0; i < rows; i++) {
                rowList.setRowIndex(i);
                adj.evaluate(rowList);
            }
        }

        // The column view is built on the array from the row view, so column functions see the
        // row-adjusted values.
        ColumnArrayFloatList columnList = new ColumnArrayFloatList(rowList.getArray());
        for (FloatListFunction adj : adjustColumnFunctions) {
            int cols = dataset.getColumnCount();
            for (int i = 0; i < cols; i++) {
                columnList.setColumnIndex(i);
                adj.evaluate(columnList);
            }
        }
        float[][] array = columnList.getArray();

        // Like the other checkboxes, these keys must hold Booleans.
        boolean performColumnRankNormalization = (Boolean) map.get(RANK_NORMALIZATION);
        boolean performQuantileNormalization = (Boolean) map.get(QUANTILE_NORMALIZATION);

        // When both are checked, quantile normalization runs before column rank normalization, and
        // both use the same adjusted array.
        if (performQuantileNormalization) {
            QuantileNorm.qnorm(new RowMajorArray2DDataset("", array));
        }
        if (performColumnRankNormalization) {
            Spearman.columnRankNormalize(array);
        }

        // The function lists are taken out of the map so they do not remain once the adjustment is
        // done.
        map.remove(ADJUST_ROW_FUNCTIONS);
        map.remove(ADJUST_COLUMN_FUNCTIONS);

        // The result is a deep copy of the input dataset with its values replaced by the adjusted
        // array.
        RowMajorArray2DDataset returnValue = DatasetUtil.deepCopy(dataset);
        returnValue.setArray(array);

        return returnValue;
    }
}
