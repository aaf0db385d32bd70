package org.tornenex.genee.movie;

import org.tornenex.genee.heatmap.Project;

public interface MovieGenerator {
  /**
   * Returns true if the rows in the Dataset are the thing that will vary
   * from frame to frame. Returns false if the columns will change.
   */
  public boolean isByRow();
  public MovieFrame[] generate(Project fullProject);
}
