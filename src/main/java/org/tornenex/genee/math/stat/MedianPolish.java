package org.tornenex.genee.math.stat;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.ArrayFloatList;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetColumnView;
import org.tornenex.genee.matrix.DatasetRowView;

/**
 * Methods related to the median polish method of probe set collapsing.
 */
public class MedianPolish
{
    /**
     * Uses eps 0.01 and at most 10 iterations. The dataset passed in is changed in place.
     */
    public static float[] medianPolish(Dataset z)
    {
        return medianPolish(z, .01f, 10);
    }

    /**
     * Repeatedly removes row medians and column medians from z, accumulating
     * them into row effects, column effects and an overall effect. This is
     * repeated until the relative change in the sum of absolute element values
     * is below eps, the sum becomes zero, or maxiter iterations have been
     * performed.
     *
     * Note: z is modified in place.
     *
     * @return the overall effect plus the column effect for each column
     */
    public static float[] medianPolish(Dataset z, float eps, int maxiter)
    {
        int rows = z.getRowCount();
        int cols = z.getColumnCount();

        // Because oldsum starts at 0, the first convergence test gives 1 - 0 = 1. So with eps
        // below 1, at least two passes run unless the residuals reach zero.
        float oldsum = 0;
        float newsum = 0;
        float t = 0;
        float[] rdelta = new float[rows];
        float[] cdelta = new float[cols];
        float r[] = new float[rows];
        float c[] = new float[cols];
        float[] result = new float[cols];
        float delta;
        int iter;

        for (iter = 1; iter <= maxiter; iter++)
        {
            // get median of each row
            getRowMedian(z, rdelta);

            // subtract row median from each row
            subtractByRow(z, rdelta);

            // add to this the values previously subtracted
            for (int i = 0; i < rows; i++)
            {
                r[i] += rdelta[i];
            }

            // get median of the column effects
            delta = FloatListStatUtils.percentile(new ArrayFloatList(c), 50);

            // subtract it from each column effect
            for (int j = 0; j < cols; j++)
            {
                c[j] -= delta;
            }

            // add the subtracted amount to t
            t += delta;

            // get median of each column
            getColMedian(z, cdelta);

            // subtract column medians and add them to the column effects
            subtractByCol(z, cdelta);
            for (int j = 0; j < cols; j++)
            {
                c[j] = c[j] + cdelta[j];
            }

            // move the median of the row effects into t
            delta = FloatListStatUtils.percentile(new ArrayFloatList(r), 50);
            for (int i = 0; i < rows; i++)
            {
                r[i] = r[i] - delta;
            }
            t += delta;
            newsum = sumAbs(z);
            // The newsum == 0 test comes first, so the ratio is never taken with a zero
            // denominator.
            if (newsum == 0 || Math.abs(1 - oldsum / newsum) < eps)
            {
                break;
            }
            oldsum = newsum;
        }  // end for iter

        // result is t plus each column effect
        for (int j = 0; j < cols; j++)
        {
            result[j] = t + c[j];
        }

        return result;

    } // end medianPolish()

    /**
     * Finds the median for each column and places them in cdelta.
     */
    private static void getColMedian(Dataset z, float[] cdelta)
    {
        DatasetColumnView view = new DatasetColumnView(z);
        final int cols = z.getColumnCount();

        for (int j = 0; j < cols; j++)
        {
            view.setIndex(j);
            cdelta[j] = FloatListStatUtils.percentile(view, 50);
        }
    }

    /**
     * Finds the median for each row and places them in rdelta.
     */
    private static void getRowMedian(Dataset z, float[] rdelta)
    {
        DatasetRowView view = new DatasetRowView(z);
        final int rows = z.getRowCount();

        for (int i = 0; i < rows; i++)
        {
            view.setIndex(i);
            rdelta[i] = FloatListStatUtils.percentile(view, 50);
        }
    }

    private static void subtractByCol(Dataset z, float[] cdelta)
    {
        // subtracts each element of cdelta from each
        // column of z
        int rows = z.getRowCount();
        int cols = z.getColumnCount();

        for (int j = 0; j < cols; j++)
        {
            for (int i = 0; i < rows; i++)
            {
                z.setValue(i, j, z.getValue(i, j) - cdelta[j]);
            }
        }
    }

    private static void subtractByRow(Dataset z, float[] rdelta)
    {
        // subtracts each elements of rdelta from each
        // row of z
        int rows = z.getRowCount();
        int cols = z.getColumnCount();

        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < cols; j++)
            {
                z.setValue(i, j, z.getValue(i, j) - rdelta[i]);
            }
        }
    }

    private static float sumAbs(Dataset z)
    {
        // returns the sum of the absolute value of all elements of z
        float sum = 0;
        int rows = z.getRowCount();
        int cols = z.getColumnCount();
        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < cols; j++)
            {
                sum += Math.abs(z.getValue(i, j));
            }
        }
        return sum;
    }

} // end public class MedianPolish
