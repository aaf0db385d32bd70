/*
 * Holds the shared settings and helper estimators for statistics that compare two classes of
 * values. Subclasses read the protected fields inside evaluate to choose the mean or the median as
 * each class's center, and to decide whether to apply a minimum standard deviation.
 */
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.math.stat.function.Percentile;
import org.tornenex.genee.math.stat.function.StandardDeviation;
import org.tornenex.genee.matrix.FloatList;

public abstract class AbstractTwoClassStatistic implements BivariateFloatListFunction {
	protected boolean useMedian;
	/**
	 * Used only when minStandardDeviation has been turned on through
	 * setEnableMinStandardDeviationPercent.
	 */
	protected float minStandardDeviationPercent = 0.2f;
	protected Mean mean = new Mean();
	protected Percentile percentile = new Percentile();
	protected StandardDeviation standardDeviation = new StandardDeviation();
	protected boolean minStandardDeviation = false;

    /**
     * The percentile helper is fixed at the 50th percentile, so subclasses get the median from it
     * whenever useMedian is set.
     */
    public AbstractTwoClassStatistic() {
        // the median is the 50th percentile
        percentile.setQuantile(50.0f);
    }

    @Override
	abstract public float evaluate(FloatList listOne, FloatList listTwo);
	
	
	public boolean isUseMedian() {
		return useMedian;
	}

    public void setEnableMinStandardDeviationPercent(boolean enabled) {
        minStandardDeviation = enabled;
    }

    public void setMinStandardDeviationPercent(float minStandardDeviationPercent) {
        this.minStandardDeviationPercent = minStandardDeviationPercent;
    }

    public void setUseMedian(boolean useMedian) {
		this.useMedian = useMedian;
	}
}
