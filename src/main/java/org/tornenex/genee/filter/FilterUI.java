package org.tornenex.genee.filter;

import java.awt.Component;

/**
 * A filter editor: its component, plus applying or cancelling the user's choice.
 */
public interface FilterUI {

	/** 
	 * Apply the filter selected by the user through 
	 * the UI component
	 */
	public IndexedFilter apply();

	/** Returns the user interface component */
	public Component getUserInterfaceComponent();

	/** Returns a filter name for the display purposes */
	public String getFilterName();

	public void cancel();
}
