/*
 * Clamps every value above a ceiling down to it, changing the given dataset in place. NaN values
 * are skipped, so a ceiling of 100 turns 150 into 100 while 80 and NaN are kept.
 */
package org.tornenex.genee.luminex;

import org.tornenex.genee.matrix.Dataset;

/**
 * Smash any values over some ceiling value down to the ceiling value.
 */
public class Ceiling
{
    private Dataset dataset;
    private float ceiling;

    public Ceiling(Dataset plates, float ceiling)
    {
        this.dataset = plates;
        this.ceiling = ceiling;
    }

    public void execute()
    {
        int rows = dataset.getRowCount();
        for(int i = 0; i < rows; i++)
        {
            int cols = dataset.getColumnCount();
            for(int j = 0; j < cols; j++)
            {
                float val = dataset.getValue(i,j);
                if(!Float.isNaN(val))
                {
                    // Values equal to the ceiling are left as they are.
                    if(val > ceiling)
                    {
                        dataset.setValue(i,j, ceiling);
                    }
                }
            }
        }
    }

    @Override
    public String toString()
    {
        return "Ceiling values to " + ceiling;
    }

}
