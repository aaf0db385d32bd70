/*
 * Base for filters that read the object passed to init as a Dataset.
 */
package org.tornenex.genee.filter;

import org.tornenex.genee.matrix.Dataset;

public abstract class AbstractDatasetFilter extends AbstractFilter {
  protected Dataset dataset;

  public void init(Object object) {
    dataset = (Dataset) object;
  }
}
