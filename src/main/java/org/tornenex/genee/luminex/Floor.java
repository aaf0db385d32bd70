/*
 * Raises every value below a floor up to it, changing the given dataset in place. NaN values are
 * skipped, so a floor of 0 turns -3 into 0 while 5 and NaN are kept.
 */
package org.tornenex.genee.luminex;

import org.tornenex.genee.matrix.Dataset;

/**
 * Smash any values below some floor value up to the floor value.
 */
public class Floor
{
    private Dataset dataset;
    private float floor;

    public Floor(Dataset plates, float floor)
    {
        this.dataset = plates;
        this.floor = floor;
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
                    // Values equal to the floor are left as they are.
                    if(val < floor)
                    {
                        dataset.setValue(i,j, floor);
                    }
                }
            }
        }
    }

    @Override
    public String toString()
    {
        return "Thresholded values to " + floor;
    }

}
