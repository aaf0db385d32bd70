/*
 * Draws a column dendrogram for a heat map, taking x from each node's position and y from its
 * height through coordinateMapper, which is set to the tree's distance range. Each internal node
 * is drawn as a bracket from its right child to its own height and over to its left child. A
 * dashed horizontal line marks the cut position, which starts at the maximum distance. Mouse
 * handling maps the pointer to the leaf column under it and climbs that leaf's ancestors to find a
 * node, or checks whether the pointer is within 4 pixels of the cut line.
 */
package org.tornenex.genee.clustering.hierarchical;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Map;

import javax.swing.JComponent;

import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.heatmap.HeatMapElementPanel;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.SizesAndPositions;

/**
 * Panel where the clustering dendrogram on the column dimension of the heat map
 * is drawn.
 */
public class ColumnDendrogramPanel extends AbstractDendrogramPanel {

	private JComponent widthComponent;

	/**
	 * Constructor.
	 * 
	 * @param dendrogram dendrogram to draw.
	 * @param sizeSequence Contains column dimension sizes and
	 *        positions.
	 * @param widthComponent component that we need to get the width from.
	 */
	public ColumnDendrogramPanel(Dendrogram dendrogram,
			SizesAndPositions sizeSequence,
			JComponent widthComponent) {
		this(dendrogram.getLeafNodes(),
				dendrogram.getRootNodes(),
				dendrogram.getLeafNodeIds(),
				dendrogram.getMinDistance(),
				dendrogram.getMaxDistance(),
				sizeSequence, 
				widthComponent,
				dendrogram.getDistanceFunction(),
				dendrogram.getLinkageMethod());
	}

	/**
	 * Constructor.
	 * 
	 * @param leafNodes leaf nodes in the tree.
	 * @param rootNodes root nodes in the tree.
	 * @param leafNodeIds Dendrogram leaf ids.
	 * @param minDistance Minimum distance value in the tree.
	 * @param maxDistance Maximum distance value in the tree.
	 * @param sizesAndPositions contains column dimension sizes and
	 *        positions.
	 * @param widthComponent component that we need to get the width from.
	 * @param distanceFunction distance metric for the column dimension
	 *        clustering.
	 * @param linkageMethod linkage method for the column dimension
	 *        clustering.
	 */
	public ColumnDendrogramPanel(Map<String, Node> leafNodes, 
			Node[] rootNodes, 
			String[] leafNodeIds,
			float minDistance,
			float maxDistance,
			SizesAndPositions sizesAndPositions,
			JComponent widthComponent, 
			DistanceFunction distanceFunction, 
			LinkageMethod linkageMethod) {

		super(leafNodes,
				rootNodes,
				leafNodeIds,
				sizesAndPositions,
				distanceFunction, 
				linkageMethod);
		setMinMaxDistance(minDistance, maxDistance);

		// The y range is read from the fields after setMinMaxDistance has stored them, so the cut
		// line starts at the maximum distance.
		this.coordinateMapper.setYMin(this.minDistance);
		this.coordinateMapper.setYMax(this.maxDistance);
		this.defaultCutTreePosition = this.coordinateMapper.getYMax();
		this.cutTreePosition = this.defaultCutTreePosition;
		this.widthComponent = widthComponent;
	}

	@Override
	public void drawSingleNode(Graphics2D g2, Node node, int minIndex, int maxIndex) {

		Node left = node.getLeft();
		Node right = node.getRight();

		// Draw node vertical line
		float ny = coordinateMapper.yToPix(node.distance);
		drawPieChart(g2, node, node.position, ny);

		g2.setColor(getNodeColor(node));

		float rx, lx;
		float ry, ly;

		rx = right.position;
		ry = coordinateMapper.yToPix(right.distance);
		lx = left.position;
		ly = coordinateMapper.yToPix(left.distance);

		float[] x, y;
		// When leaves are hidden, a bracket leg that ends at a leaf stops at ny + 4 instead of
		// reaching the leaf's own height.
		if(!drawLeafNodes) {
			boolean leftIsLeaf = left.isLeaf();
			boolean rightIsLeaf = right.isLeaf();
			if(leftIsLeaf) {
				ly = ny + 4;
			}
			if(rightIsLeaf) {
				ry = ny + 4;
			}
			x = new float[]{rx, rx, lx, lx};
			y = new float[]{ry, ny, ny, ly};
		} else {
			x = new float[]{rx, rx, lx, lx};
			y = new float[]{ry, ny, ny, ly};
		}

		// The path starts at the first point and then visits all four, giving the right leg, the
		// crossbar at the node's height and the left leg.
		generalPath.reset();
		generalPath.moveTo(x[0], y[0]);
		for (int i = 0; i < x.length; i++) {
			generalPath.lineTo(x[i], y[i]);
		}
		g2.draw(generalPath);
	}

	@Override
	public Dimension getDrawableSize() {
		Dimension d = getPreferredSize();
		// Before the panel is on screen it has no visible rectangle to measure, so a fixed height
		// of 150 is used.
		d.height = isShowing() ? getVisibleRect().height : 150;
		return d;
	}

	@Override
	public void getNodePosition(Node node, Point2D.Float p) {

		float x, y;
		x = node.position;
		y = coordinateMapper.yToPix(node.getDistance());
		p.x = x;
		p.y = y;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// The width follows widthComponent so the columns line up with it, or otherwise the total
		// size from sizesAndPositions; the height is fixed at 150.
		d.width = widthComponent != null
				? widthComponent.getPreferredSize().width
						: HeatMapPanel.getSize(sizesAndPositions);
				d.height = 150;
				return d;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(Color.BLACK);
		//draw the cut tree slider
		Line2D.Float cutTreeSlider = new Line2D.Float();
		// The dashed stroke is for the cut line only, and the previous stroke is restored so later
		// painting is unaffected.
		Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke(1f,
				BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_BEVEL,
				1f,
				new float[]{2f},
				0f));
		float ypix = coordinateMapper.yToPix(cutTreePosition);
		cutTreeSlider.setLine(0, ypix, getWidth(), ypix);
		g2.draw(cutTreeSlider);
		g2.setStroke(stroke);
	}

	@Override
	public void setMax(float max) {
		// NaN resets the bound to the tree's own distance range.
		coordinateMapper.setYMax(Float.isNaN(max) ? maxDistance : max);
	}

	@Override
	public void setMin(float min) {
		coordinateMapper.setYMin(Float.isNaN(min) ? minDistance : min);
	}

	@Override
	protected boolean containsCutTreeSlider(MouseEvent e) {
		// The line counts as hit when the pointer is within 4 pixels vertically, at any x.
		return Math.abs(e.getY() - coordinateMapper.yToPix(cutTreePosition)) < 4;
	}

	@Override
	protected void drawHoverNode(Graphics2D g2, Node node) {
		float ty = coordinateMapper.yToPix(node.distance);
		g2.setColor(getNodeColor(node));
		Node left = node.getLeft();
		Node right = node.getRight();
		float rx = 0;
		float lx = 0;
		if(right != null) {
			rx = right.position;
		}
		if(left != null) {
			lx = left.position;
		}
		Ellipse2D.Float ellipse = new Ellipse2D.Float();
		// Draws a 4-by-4 circle centred between the children's x positions at the node's height; a
		// missing child counts as x 0.
		ellipse.setFrame((rx + lx) / 2 - 2, ty - 2, 4, 4);
		g2.draw(ellipse);
	}

	@Override
	protected int getMaxIndex(Rectangle rect) {
		// Both bounds come from HeatMapElementPanel and give the range of columns that fall inside
		// rect.
		return HeatMapElementPanel.getRight(
				leafNodeIds.length,
				rect,
				sizesAndPositions);
	}

	@Override
	protected int getMinIndex(Rectangle rect) {
		return HeatMapElementPanel.getLeft(
				rect,
				sizesAndPositions);
	}

	@Override
	protected Node getNode(MouseEvent e) {

		float x = e.getX();
		float y = e.getY();

		// Only ancestors of the leaf column under the pointer are tested, so a node is found only
		// when the pointer is over one of its leaves' columns.
		int leafIndex = sizesAndPositions.getIndex((int)x, true);
		if (leafIndex < 0 || leafIndex >= leafNodeIds.length) return null;

		String leafid = leafNodeIds[leafIndex];
		Point2D.Float p = new Point2D.Float();

		Node n = leafNodes.get(leafid);
		if (n != null) {
			while (true) {
				// The climb stops at the root, which is still tested when it is reached as a
				// parent.
				if (n.isRoot()) return null;
				Node parent = n.getParent();
				this.getNodePosition(parent, p);
				if( Math.abs(p.x - x) < 4 &&
						Math.abs(p.y - y) < 4) {
					return parent;
				}
				n = parent;
			}
		}
		return null;
	}

	@Override
	protected boolean isShowingRows() {
		// Marks this panel as the column orientation.
		return false;
	}
}
