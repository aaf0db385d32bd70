/*
 * Quantile-normalizes a Dataset in place so that every column ends up holding the same set of
 * values. Each column is sorted on its own, and the mean across columns is taken at each sorted
 * position. Each cell is then replaced by the mean for its rank, and tied values with a
 * half-integer rank get the average of two neighbouring means. dataitem pairs each value with its
 * original row so that results can be written back there.
 */
package org.tornenex.genee.math.stat;

import java.util.Arrays;
import java.util.Comparator;

import org.tornenex.genee.matrix.Dataset;

/**
 * Implements the quantile normalization algorithm, modifying the dataset in place.
 */
public class QuantileNorm
{
    private static final DataItemComparator dataItemComparator = new DataItemComparator();

    public static void qnorm(Dataset data)
    {
        int rows = data.getRowCount();
        int cols = data.getColumnCount();

        float[] row_mean = new float[rows];
        float[] ranks = new float[rows];

        dataitem[][] dimat = get_di_matrix(data);
        int i, j;

        for (j=0; j<cols; j++)
        {
            Arrays.sort(dimat[j], dataItemComparator); // sort column vectors of dimat
        }

        for (i=0; i<rows; i++)
        { // get row means
            int numNonMissing = 0;
            float sum = 0;
            for (j=0; j<cols; j++)
            {
                float f = dimat[j][i].data;
                if (!Float.isNaN(f))
                {
                    sum += f;
                    numNonMissing++;
                } 
            }
            // This is the mean across columns at sorted position i, skipping NaN; if every column
            // holds NaN at this position, 0/0 yields NaN.
            row_mean[i] = sum / (float)numNonMissing;
        }

        for (j=0; j<cols; j++)
        { // get the ranks of each col of dimat
            get_ranks(ranks, dimat[j], rows);
            for (i=0; i<rows; i++)
            {
                int ind = dimat[j][i].rank;
                // A fractional part above .4 comes from a tie run of even length, which has a .5
                // rank; the cell then gets the mean of the two positions around it. Example:
                // values tied at sorted positions 0 and 1 get rank 1.5 and the average of
                // row_mean[0] and row_mean[1].
                if (ranks[i] - Math.floor(ranks[i]) > .4)
                {
                    data.setValue(ind, j, .5f * (row_mean[(int)Math.floor(ranks[i])-1] +
                                        row_mean[(int)Math.floor(ranks[i])]));
                } else
                {
                    data.setValue(ind, j, row_mean[(int)Math.floor(ranks[i])-1]);
                }
            }
        }
    }

    private static dataitem[][] get_di_matrix(Dataset data)
    {
        int rows = data.getRowCount();
        int cols = data.getColumnCount();

        dataitem[][] dimat = new dataitem[cols][rows];

        for (int j = 0; j < cols; j++)
        {
            for (int i=0; i < rows; i++)
            {
                dimat[j][i] = new dataitem();
                dimat[j][i].data = data.getValue(i, j);
                // rank holds the original row index here; qnorm uses it to write the normalized
                // value back to that row.
                dimat[j][i].rank = i;
            }
        }
        return dimat;
    }

    private static void get_ranks(float[] rank, dataitem[] x, int n)
    {
        int i, j, k;
        for (i=0; i<n; )
        {
            // advance j over a run of tied values
            for (j=i; j<(n-1) && x[j].data == x[j+1].data; j++)
            {
                 ;
            }

            if (i != j)
            {
                for (k = i; k <= j; k++)
                {
                    // A tied run from i to j shares its average 1-based rank. Example: ties at
                    // positions 2 to 4 all get (2+4+2)/2 = 4. NaN never equals itself, so NaN
                    // values are never treated as tied.
                    rank[k] = (i + j + 2)/ 2f;
                }
            } else
            {
                rank[i] = i + 1;
            }

            i = j + 1;
        }

    }

    private static class dataitem
    {
        float data;
        int   rank;
    }

    private static class DataItemComparator implements Comparator<dataitem>
    {
        @Override
        public int compare(dataitem s1, dataitem s2)
        {
            if (s1.data < s2.data)
            {
                return -1;
            } else if (s1.data > s2.data)
            {
                return 1;
            } else
            {
                // Equal values, and any comparison involving NaN, reach this line: NaN orders
                // after numbers and two NaNs compare equal, so NaN values sort to the end of each
                // column.
                return Boolean.compare(Float.isNaN(s1.data), Float.isNaN(s2.data));
            }
        }
    }
}
