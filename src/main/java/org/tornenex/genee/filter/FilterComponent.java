/*
 * Pairs a Swing component with the filter it edits.
 */
package org.tornenex.genee.filter;

import java.awt.Component;

public interface FilterComponent {

  Component getComponent();

  Filter getFilter();
}
