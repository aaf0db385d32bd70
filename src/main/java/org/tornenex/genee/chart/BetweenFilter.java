/*
 * Accepts a number only when both its GT filter and its LT filter accept the value as a float.
 */
package org.tornenex.genee.chart;

import com.google.common.base.Predicate;

import org.tornenex.genee.filter.AbstractFloatFilter;
import org.tornenex.genee.filter.GT;
import org.tornenex.genee.filter.LT;

public class BetweenFilter implements Predicate<Number>
{
    AbstractFloatFilter f1 = new GT();
    AbstractFloatFilter f2 = new LT();

    public boolean apply(Number value)
    {
        float val = value.floatValue();
        return f1.apply(val) && f2.apply(val);
    }

    /**
     * The copy holds the copy() results of both inner filters rather than the same filter objects.
     */
    public BetweenFilter copy()
    {
        BetweenFilter newFilter = new BetweenFilter();
        newFilter.f1 = f1.copy();
        newFilter.f2 = f2.copy();
        return newFilter;
    }
}
