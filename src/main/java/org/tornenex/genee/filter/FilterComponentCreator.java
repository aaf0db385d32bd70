/*
 * Creates a filter component together with its filter.
 */
package org.tornenex.genee.filter;

public interface FilterComponentCreator {

  FilterComponent createFilterComponent();

}
