package org.tornenex.genee.clustering.hierarchical.algorithm;

/**
 * Linkage method.
 */
public enum LinkageMethod {

  AVERAGE_LINKAGE("Average Linkage"),
  COMPLETE_LINKAGE("Complete Linkage"),
  SINGLE_LINKAGE("Single Linkage");

  /** Display name. */
  private String name;


  /**
   * Constructs a linkage method.
   *
   * @param name the display name
   */
  LinkageMethod(final String name) {
    this.name = name;
  }


  /**
   * Returns the display name of this linkage method.
   *
   * @return the display name
   */
  @Override
  public String toString() {
    // Only toString gives the display name; name() and valueOf still use the constant name, such
    // as AVERAGE_LINKAGE.
    return name;
  }
}
