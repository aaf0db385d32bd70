/*
 * Static helpers that convert a pointer position on a scroll bar into position units and find a
 * marker within a tolerance of it. The horizontal helper passes the lower conversion as the key
 * and the gap to the upper one as the tolerance, then searches column indices and dendrogram
 * nodes.
 */
package org.tornenex.genee.gui.scroll;

import java.awt.event.MouseEvent;
import java.util.List;

import org.tornenex.genee.clustering.hierarchical.Node;
import org.tornenex.genee.heatmap.SizesAndPositions;

public class ScrollMouseHelper {

    private ScrollMouseHelper() {
    }


    /**
     * Binary search over node positions that treats any node within tolerance of the key as a
     * match, so it relies on nodes ascending by position. Returns the match index, -1 for a null
     * list, or -(insertion point + 1), so every miss is negative.
     */
    public static int binarySearch(List<Node> highlightedNodes, float key, float tolerance) {

        int low = 0;
        if (highlightedNodes == null) return -1;

        int high = highlightedNodes.size() - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            float midVal = highlightedNodes.get(mid).getPosition();

            int cmp = 0;
            if (Math.abs(midVal - key) <= tolerance) {
                cmp = 0;
            } else if (midVal < key) {
                cmp = -1;   // midVal is smaller
            } else if (midVal > key) {
                cmp = 1;   // midVal is larger
            }

            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid; // key found
        }
        return -(low + 1);  // key not found.
    }


    /**
     * Same search, reading each position through the index array; an empty array gives -1 through
     * -(0 + 1).
     */
    public static int binarySearch(SizesAndPositions sizesAndPositions, int[] indices, float key, float tolerance) {

        int low = 0;
        if (indices == null) return -1;

        int high = indices.length - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            float midVal = sizesAndPositions.getPosition(indices[mid]);

            int cmp = 0;
            if (Math.abs(midVal - key) <= tolerance) {
                cmp = 0;
            } else if (midVal < key) {
                cmp = -1;   // midVal is smaller
            } else if (midVal > key) {
                cmp = 1;   // midVal is larger
            }

            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid; // key found
        }
        return -(low + 1);  // key not found.
    }


    /**
     * Lower and upper give the bounds one pixel before and after the pointer, divided by scale
     * into position units; scale must be non-zero for a finite result.
     */
    public static float getLowerPositionForHorizontalScroll(MouseEvent e, float scale, float offset) {
        return (e.getX() - offset - 1) / scale;
    }

    public static float getPositionForHorizontalScroll(MouseEvent e, float scale, float offset) {
        return (e.getX() - offset) / scale;
    }

    public static float getUpperPositionForHorizontalScroll(MouseEvent e, float scale, float offset) {
        return (e.getX() - offset + 1) / scale;
    }


    /**
     * Vertical counterparts that use the pointer's y instead of x.
     */
    public static float getLowerPositionForVerticalScroll(MouseEvent e, float scale, float offset) {
        return (e.getY() - offset - 1) / scale;
    }

    public static float getPositionForVerticalScroll(MouseEvent e, float scale, float offset) {
        return (e.getY() - offset) / scale;
    }

    public static float getUpperPositionForVerticalScroll(MouseEvent e, float scale, float offset) {
        return (e.getY() - offset + 1) / scale;
    }

}
