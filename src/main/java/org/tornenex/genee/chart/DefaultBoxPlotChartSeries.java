/*
 * Turns named lists of numbers into box-and-whisker items placed at integer x positions. addItem
 * computes each item's statistics once through createBoxAndWhiskerItem and widens the series' y
 * range to that item's min and max. The XYChartSeries getters then map item i to x = i, y = its
 * median, and a box from Q1 to Q3 spanning i - 0.5 to i + 0.5.
 */
package org.tornenex.genee.chart;

import gnu.trove.list.array.TFloatArrayList;

import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.FloatList;
import org.tornenex.genee.matrix.TroveFloatList;

public class DefaultBoxPlotChartSeries implements XYChartSeries {

    private List<BoxAndWhiskerItem> dataItems;
    private String seriesName;
    private float yMin;
    private float yMax;

    /**
     * nitems only sizes the list. The y bounds start inverted so the first addItem replaces both,
     * and a series with no items reports yMin greater than yMax.
     */
    public DefaultBoxPlotChartSeries(String seriesName, int nitems) {
        this.yMin = Float.MAX_VALUE;
        this.yMax = -Float.MAX_VALUE;
        this.seriesName = seriesName;
        this.dataItems = new ArrayList<>(nitems);
    }

    public void addItem(String name, FloatList values) {
        BoxAndWhiskerItem item = createBoxAndWhiskerItem(values);
        item.setName(name);
        this.yMin = Math.min(this.yMin, item.getMin());
        this.yMax = Math.max(this.yMax, item.getMax());
        this.dataItems.add(item);
    }

    public BoxAndWhiskerItem getBoxAndWhiskerItem(int index) {
        return this.dataItems.get(index);
    }

    public int getItemCount() {
        return this.dataItems.size();
    }

    public String getItemName(int index) {
        return this.dataItems.get(index).getName();
    }

    public String getName() {
        return this.seriesName;
    }

    public float getX(int index) {
        return (float) index;
    }

    public float getXEnd(int index) {
        return (float) index + 0.5F;
    }

    /**
     * Half a unit past the last center: three items give an x range of -0.5 to 2.5, and no items
     * give -0.5 to -0.5.
     */
    public float getXMax() {
        return (float) this.getItemCount() - 1.0F + 0.5F;
    }

    public float getXMin() {
        return -0.5F;
    }

    public float getXStart(int index) {
        return (float) index - 0.5F;
    }

    public float getY(int index) {
        return this.dataItems.get(index).getMedian();
    }

    public float getYEnd(int index) {
        return this.dataItems.get(index).getQ3();
    }

    public float getYMax() {
        return this.yMax;
    }

    public float getYMin() {
        return this.yMin;
    }

    public float getYStart(int index) {
        return this.dataItems.get(index).getQ1();
    }

    /**
     * Values above Q3 + 1.5 × IQR or below Q1 - 1.5 × IQR are outliers, and each whisker ends at
     * the most extreme value inside its fence. With Q1 = 2 and Q3 = 6 the IQR is 4 and the fences
     * are -4 and 12, so 15 is an upper outlier and the upper whisker is the largest value not
     * above 12.
     */
    private static BoxAndWhiskerItem createBoxAndWhiskerItem(FloatList values) {
        float mean = FloatListStatUtils.mean(values);
        float median = FloatListStatUtils.median(values);
        float q1 = FloatListStatUtils.percentile(values, 25);
        float q3 = FloatListStatUtils.percentile(values, 75);
        float w = 1.5F;
        // These start at the most negative and most positive finite float, so the first value
        // inside a fence replaces them.
        float upperAdjacentValue = -3.4028235E38F;
        float lowerAdjacentValue = 3.4028235E38F;
        TFloatArrayList upperOutliers = new TFloatArrayList();
        TFloatArrayList lowerOutliers = new TFloatArrayList();
        // Upper fence, built in steps as 1.5 × (q3 - q1) + q3.
        float upperOutlier = w;
        upperOutlier *= q3 - q1;
        upperOutlier += q3;
        // Lower fence, q1 - 1.5 × (q3 - q1).
        float lowerOutlier = w;
        lowerOutlier *= q3 - q1;
        lowerOutlier = q1 - lowerOutlier;
        int size = values.size();

        for (int i = 0; i < size; ++i) {
            float value = values.getValue(i);
            // NaN values are skipped, so they are never whisker ends or outliers.
            if (!Float.isNaN(value)) {
                if (value <= upperOutlier) {
                    upperAdjacentValue = Math.max(upperAdjacentValue, value);
                }

                if (value >= lowerOutlier) {
                    lowerAdjacentValue = Math.min(lowerAdjacentValue, value);
                }

                if (value > upperOutlier) {
                    upperOutliers.add(value);
                }

                if (value < lowerOutlier) {
                    lowerOutliers.add(value);
                }
            }
        }

        float min = FloatListStatUtils.min(values);
        float max = FloatListStatUtils.max(values);
        float standardDeviation = FloatListStatUtils.stdev(values);
        // Clamping keeps a whisker from ending inside the box. It also replaces a starting extreme
        // when no value fell inside that fence, as long as Q1 and Q3 are numbers.
        if (lowerAdjacentValue > q1) {
            lowerAdjacentValue = q1;
        }

        if (upperAdjacentValue < q3) {
            upperAdjacentValue = q3;
        }

        return new BoxAndWhiskerItem(mean, median, standardDeviation, q1, q3,
                min, max, lowerAdjacentValue, upperAdjacentValue,
                new TroveFloatList(lowerOutliers), new TroveFloatList(upperOutliers));
    }

}
