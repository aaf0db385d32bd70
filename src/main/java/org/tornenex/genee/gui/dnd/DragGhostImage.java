/*
 * Lets a dragged component supply its own ghost image.
 */
package org.tornenex.genee.gui.dnd;

import java.awt.image.BufferedImage;

public interface DragGhostImage {
	BufferedImage getDragImage();
}
