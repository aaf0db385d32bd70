/*
 * Adapts the generic drop list to ranked-list attributes: it accepts dropped RankedListAttribute
 * objects or existing DragDropComponents and wraps new attributes in a DragDropButton. The class
 * is abstract, and RankedListDropComponent subclasses it anonymously to route notifyChanged to its
 * dragDropChanged.
 */
package org.tornenex.genee.cmap.rankedlist;

import javax.swing.JComponent;

import org.tornenex.genee.gui.grid.DragDropButton;
import org.tornenex.genee.gui.grid.DragDropComponent;
import org.tornenex.genee.gui.grid.DragOwner;
import org.tornenex.genee.gui.grid.DropListPanel;

/**
 *  {@link DropListPanel} that expects {@link RankedListMetadataDragComponent.RankedListAttribute} objects.
 */
public abstract class RankedListDropListPanel extends DropListPanel {
	@SuppressWarnings("unchecked")
	public RankedListDropListPanel(JComponent emptyComponent, boolean allowMultiple, String name) {
		super(new Class[] { RankedListMetadataDragComponent.RankedListAttribute.class, DragDropComponent.class }, false,
				allowMultiple, emptyComponent, name);
	}

	/**
	 * @see DropListPanel#setOwner(DragDropComponent, DragOwner)
	 */
	public void setOwner(DragDropComponent dragDropButton, DragOwner owner) {
		// Resets the owner using the button's own data and menu customizer, so only the owner
		// changes.
		dragDropButton.setOwner(dragDropButton.getData(), owner, dragDropButton.getMenuCustomizer());
	}

	/**
	 * @see DropListPanel#createDragDropComponent(Object, DragOwner,
	 *      boolean)
	 */
	@Override
	protected DragDropComponent createDragDropComponent(Object transferData, DragOwner dragOwner, boolean interactive) {
		// Any other data is rejected with a RuntimeException; buttons are made with no menu
		// customizer.
		if (transferData instanceof RankedListMetadataDragComponent.RankedListAttribute) {
			return new DragDropButton(transferData, dragOwner, null);
		} else {
			throw new RuntimeException("transferData is not instanceof RankedListAttribute");
		}
	}
}
