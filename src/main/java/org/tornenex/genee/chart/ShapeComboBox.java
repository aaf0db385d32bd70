package org.tornenex.genee.chart;

import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.JComboBox;

import org.tornenex.genee.gui.ShapeIcon;

/**
 * Chooses one of the shapes of {@link ShapeUtil#getShape(int, float)}; a combo index equals a
 * shape index.
 */
public class ShapeComboBox extends JComboBox<Icon> {
	private static final long serialVersionUID = 1L;

	/** The size of the shapes that getSelectedShape returns. */
	private static final float SHAPE_SIZE = 12;

	public ShapeComboBox() {
		for (int i = 0; i < 7; i++) {
			addItem(new ShapeIcon(ShapeUtil.getShape(i, 8)));
		}
	}

	public void setSelectedItem(int shapeIndex) {
		setSelectedIndex(shapeIndex);
	}

	public Shape getSelectedShape() {
		return ShapeUtil.getShape(getSelectedIndex(), SHAPE_SIZE);
	}
}
