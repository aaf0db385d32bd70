/*
 * DistanceMatrixAction configured by passing true to its constructor; it adds no other behavior.
 */
package org.tornenex.genee.gui.actions;

public class RowDistanceMatrixAction extends DistanceMatrixAction
{
	public RowDistanceMatrixAction()
	{
		super(true);
	}
}
