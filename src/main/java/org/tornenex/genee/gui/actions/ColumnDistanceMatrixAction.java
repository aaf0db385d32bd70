/*
 * Sets up the inherited distance-matrix action by passing false to its constructor.
 */
package org.tornenex.genee.gui.actions;

public class ColumnDistanceMatrixAction extends DistanceMatrixAction {
    public ColumnDistanceMatrixAction() {
        super(false);
    }
}
