package org.tornenex.genee.math.adjust;

import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.FloatList;

/**
 * used to truncate all values
 * smaller than the floor
 * to that value
 *
 */
public class Floor implements FloatListFunction {
    /**
     * Package-visible, defaults to 0 until setFloor is called.
     */
    float floor;

    /**
     * evaluate the list using this univariateFunction
     *
     * @param floatListInput a list of values
     * @return 0 (which is a placeholder)
     */
    public float evaluate(final FloatList floatListInput) {

        final int length = floatListInput.size();
        for (int j = 0; j < length; j++) {
            float d = floatListInput.getValue(j);

            // A NaN compares false, so missing values are left unchanged.
            if (d < floor) {
                floatListInput.setValue(j, floor);
            }
        }
        return 0;
    }

    /**
     * get a string description of this function
     *
     * @return a descriptive string.
     */
    public String toString() {
        return "Floor values to " + Formatter.format(floor);
    }


    public float getFloor() {
        return floor;
    }

    public void setFloor(float d) {
        floor = d;
    }
}
