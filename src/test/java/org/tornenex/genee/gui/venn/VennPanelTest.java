/*
 * Presses the mouse over a grid of points on a VennPanel holding three overlapping id sets and
 * records every set a listener hears of. The recorded map must hold exactly the seven regions,
 * each with the ids found in just those sets. A final press in the corner must report a null set.
 */
package org.tornenex.genee.gui.venn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class VennPanelTest {

    private static Set<String> set(String... ids) {
        return new HashSet<String>(Arrays.asList(ids));
    }

    /**
     * Clicks all over the panel and records what each click selects.
     */
    @Test
    public void clickingEachRegionReportsTheIdsInExactlyThoseSets() {
        VennPanel panel = new VennPanel();
        // The panel is never shown, so it is sized by hand; otherwise its width and height would
        // be zero and the loops would send no presses.
        panel.setSize(panel.getPreferredSize());
        final Map<String, Set<String>> reported = new HashMap<String, Set<String>>();
        // A one-element array lets the anonymous listener store the latest reported set, including
        // null.
        final Set<String>[] last = new Set[1];
        panel.addSetSelectionListener(new VennPanel.SetSelectionListener() {
            @Override
            public void selectionChanged(VennPanel.SetSelectionEvent e) {
                last[0] = e.getSet();
                if (e.getSet() != null) {
                    // The key is the set's toString, which the expected map matches against region
                    // labels such as "A only"; the TreeSet copy compares equal to a HashSet
                    // because Set equality ignores order.
                    reported.put(e.getSet().toString(), new TreeSet<String>(e.getSet()));
                }
            }
        });
        // Each id names the sets it belongs to, for example "ab" is in A and B but not C; "b2"
        // gives the B-only region a second id.
        panel.setABC(set("a", "ab", "ac", "abc"), set("b", "ab", "bc", "abc", "b2"), set("c", "ac", "bc", "abc"));

        // A step of 5 pixels covers the whole panel; repeated presses in one region overwrite the
        // same key with the same set.
        for (int x = 0; x < panel.getWidth(); x += 5) {
            for (int y = 0; y < panel.getHeight(); y += 5) {
                panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        }
        Map<String, Set<String>> expected = new HashMap<String, Set<String>>();
        expected.put("A only", set("a"));
        expected.put("B only", set("b", "b2"));
        expected.put("C only", set("c"));
        expected.put("A \u2229 B only", set("ab"));
        expected.put("A \u2229 C only", set("ac"));
        expected.put("B \u2229 C only", set("bc"));
        expected.put("A \u2229 B \u2229 C", set("abc"));
        assertEquals(expected, reported);

        // The corner (0, 0) is expected to lie outside every region, so the latest event carries a
        // null set.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
        assertNull(last[0]);
    }
}
