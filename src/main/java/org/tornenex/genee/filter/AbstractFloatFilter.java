/*
 * Base for float predicates holding a threshold that starts as NaN; ignore reports NaN or infinite
 * inputs.
 */
package org.tornenex.genee.filter;

public abstract class AbstractFloatFilter {

  protected float value = Float.NaN;

  public abstract boolean apply(float value);

  public abstract AbstractFloatFilter copy();

  public float getValue() {
    return value;
  }

  public void setValue(float value) {
    this.value = value;
  }

  protected boolean ignore(float value) {
    return Float.isNaN(value) || Float.isInfinite(value);
  }
}
