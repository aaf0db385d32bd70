/*
 * Holds the summary statistics drawn for one box: mean, median, standard deviation, quartiles,
 * extremes, adjacent values and outlier lists. The constructor widens min and max so that the
 * range always covers mean plus and minus one standard deviation; the other values are stored as
 * given. The name is set apart from construction and stays null until setName is called.
 */
package org.tornenex.genee.chart;

import org.tornenex.genee.matrix.FloatList;

public class BoxAndWhiskerItem
{
    private float lowerAdjacentValue;

    private FloatList lowerOutliers;

    private float max;

    private float mean;

    private float median;

    private float min;

    private String name;

    private float q1;

    private float q3;

    private float standardDeviation;

    private float upperAdjacentValue;

    private FloatList upperOutliers;

    public BoxAndWhiskerItem(float mean, float median, float standardDeviation, float q1, float q3, float min, float max, float lowerAdjacentValue, float upperAdjacentValue, FloatList lowerOutliers, FloatList upperOutliers)
    {
        this.mean = mean;
        this.median = median;
        this.standardDeviation = standardDeviation;
        this.q1 = q1;
        this.q3 = q3;

        // Widens the range to cover one standard deviation around the mean; mean 5, sd 3, min 4
        // and max 7 are stored as min 2 and max 8.
        if (mean - standardDeviation < min)
            min = mean - standardDeviation;
        if (mean + standardDeviation > max)
            max = mean + standardDeviation;

        this.min = min;
        this.max = max;
        this.lowerAdjacentValue = lowerAdjacentValue;
        this.upperAdjacentValue = upperAdjacentValue;
        // Outlier lists are kept as the references passed in.
        this.lowerOutliers = lowerOutliers;
        this.upperOutliers = upperOutliers;
    }

    public float getLowerAdjacentValue()
    {
        return lowerAdjacentValue;
    }

    public FloatList getLowerOutliers()
    {
        return lowerOutliers;
    }

    public float getMax()
    {
        return max;
    }

    public float getMean()
    {
        return mean;
    }

    public float getMedian()
    {
        return median;
    }

    public float getMin()
    {
        return min;
    }

    public String getName()
    {
        return name;
    }

    public float getQ1()
    {
        return q1;
    }

    public float getQ3()
    {
        return q3;
    }

    public float getStandardDeviation()
    {
        return standardDeviation;
    }

    public float getUpperAdjacentValue()
    {
        return upperAdjacentValue;
    }

    public FloatList getUpperOutliers()
    {
        return upperOutliers;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
