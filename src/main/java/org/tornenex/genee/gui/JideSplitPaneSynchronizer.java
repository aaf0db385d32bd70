/*
 * Keeps several JideSplitPanes showing the same divider positions. Panes added with addSplitPane
 * both drive and follow: a dividerLocation change on any of them copies its locations to the
 * others. Panes added with addSplitPaneNoListen only follow. Removing this listener from every
 * driving pane during the copy stops the programmatic updates from firing back into
 * propertyChange.
 */
package org.tornenex.genee.gui;

import com.jidesoft.swing.JideSplitPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Synchronizes a set of JideSplitPanes.
 *
 */
public class JideSplitPaneSynchronizer implements PropertyChangeListener {

	private static final String DIVIDER_LOCATION = "dividerLocation";
	private static final String proportionsProperty = "proportions";
	private ArrayList<JideSplitPane> splitPanes = new ArrayList();
	/**
	 * These panes get no listener, so moving their dividers changes nothing elsewhere.
	 */
	private ArrayList<JideSplitPane> noListenSplitPanes = new ArrayList();
	private List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();



	public JideSplitPaneSynchronizer(JideSplitPane ...splitPanes) {
		for (JideSplitPane splitPane : splitPanes) {
			addSplitPane(splitPane);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.add(l);
	}


	public void addSplitPane(JideSplitPane splitPane) {
		splitPane.addPropertyChangeListener(DIVIDER_LOCATION, this);
		splitPanes.add(splitPane);
	}

	public void addSplitPaneNoListen(JideSplitPane splitPane) {
		noListenSplitPanes.add(splitPane);

	}

	public void propertyChange(PropertyChangeEvent e) {


		// Only panes registered through addSplitPane carry this listener, so the source is always
		// one of them.
		JideSplitPane source = (JideSplitPane) e.getSource();

		// Remove all property change listeners to prevent cycles
		for (JideSplitPane splitPane : splitPanes) {
			splitPane.removePropertyChangeListener(DIVIDER_LOCATION, this);
		}

		int[] locations = source.getDividerLocations();

		// Apply the source's divider locations to the others
		for (JideSplitPane splitPane : splitPanes) {
			if (splitPane != source) {
				// Each set would fire this pane's dividerLocation event. Without the removal
				// above, that would re-enter propertyChange and loop.
				splitPane.setDividerLocations(locations);
			}
		}

		for(JideSplitPane splitPane : noListenSplitPanes) {
			splitPane.setDividerLocations(locations);
		}

		// Add PropertyChange listeners back.
		for (JideSplitPane splitPane : splitPanes) {
			splitPane.addPropertyChangeListener(DIVIDER_LOCATION, this);
		}

	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.remove(l);
	}


	/**
	 * Covers only driving panes; follower panes have no removal here.
	 */
	public void removeSplitPane(JideSplitPane splitPane) {
		splitPane.removePropertyChangeListener(DIVIDER_LOCATION, this);
		splitPanes.remove(splitPane);
	}
}
