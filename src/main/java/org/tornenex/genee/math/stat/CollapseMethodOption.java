/*
 * Lists the summarization methods CollapseDataset applies to each group, each with a readable
 * label that toString returns.
 */
package org.tornenex.genee.math.stat;

public enum CollapseMethodOption
 {
     MAX("maximum"), MEAN("mean"), MEDIAN("median"), TRIMMED_MEAN("trimmed mean"), MIN("minimum"), MEDIAN_POLISH("median polish"), MAX_AVERAGE_PROBE("maximum average probe"), MAX_MEDIAN_PROBE("maximum median probe"), STANDARD_DEVIATION("standard deviation");
     private String name;

     CollapseMethodOption(String name)
     {
         this.name = name;
     }

     @Override
     public String toString()
     {
         return name;
     }
}
