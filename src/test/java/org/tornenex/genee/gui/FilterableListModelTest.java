/*
 * Tests how FilterableListModel maps visible positions onto an underlying item list, and which
 * list events it fires when that mapping changes. The list first shrinks from the four items to
 * underlying indexes 3 and 1, then clearing the filter shows all four again.
 */
package org.tornenex.genee.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

public class FilterableListModelTest {

	@Test
	public void indexesFilterAndReorderWhatTheListShows() {
		FilterableListModel model = new FilterableListModel();
		model.setItems(Arrays.asList("a", "b", "c", "d"));
		final List<String> events = new ArrayList<String>();
		model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				events.add("added " + e.getIndex0() + "-" + e.getIndex1());
			}

			public void intervalRemoved(ListDataEvent e) {
				events.add("removed " + e.getIndex0() + "-" + e.getIndex1());
			}

			public void contentsChanged(ListDataEvent e) {
				events.add("changed " + e.getIndex0() + "-" + e.getIndex1());
			}
		});

		// The old mapping is captured before setIndexes, so fireEvents can compare before and
		// after. The two positions kept are reported as changed and the two lost ones as removed.
		int[] oldIndexes = model.getIndexes();
		model.setIndexes(new int[] {3, 1});
		model.fireEvents(oldIndexes, model.getIndexes());

		assertEquals(2, model.getSize());
		assertEquals("d", model.getElementAt(0));
		assertEquals("b", model.getElementAt(1));
		assertEquals(3, model.getActualIndexAt(0));
		// getIndexAt goes the other way, from underlying index to visible position: item 1 ("b")
		// shows at position 1, and item 0 ("a") is hidden, so it gives -1.
		assertEquals(1, model.getIndexAt(1));
		assertEquals(-1, model.getIndexAt(0));
		assertEquals(Arrays.asList("changed 0-1", "removed 2-3"), events);

		// no filter: every item again, in the order of the underlying model
		events.clear();
		model.setFilter(null);
		assertEquals(4, model.getSize());
		assertEquals("a", model.getElementAt(0));
		assertEquals("d", model.getElementAt(3));
		// Going from two visible rows back to four reports positions 0-1 as changed and the new
		// positions 2-3 as added.
		assertEquals(Arrays.asList("changed 0-1", "added 2-3"), events);
	}
}
